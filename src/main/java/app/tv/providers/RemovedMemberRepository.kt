/*
 * Declares a class built from five dependencies, among them a permission manager and the
 * preferences.
 */
package app.tv.providers

import app.core.PermissionManager
import app.core.TranslationService
import app.data.AssetTransaction
import app.members.RemovedMemberUseCase
import app.settings.store.UserPreferences

/**
 * The parameters are not properties, so nothing is kept past construction.
 */
class RemovedMemberRepository(
    assetTransaction: AssetTransaction,
    removedMemberUseCase: RemovedMemberUseCase,
    translationService: TranslationService,
    permissionManager: PermissionManager,
    sharedPrefs: UserPreferences
)
