package app.di.members

import androidx.lifecycle.ViewModel
import app.core.PermissionManager
import app.core.TranslationService
import app.members.RemovedMemberUseCase
import app.settings.store.UserPreferences

/**
 * The dependencies that the member-aware view models share.
 */
open class BaseViewModel(
    protected val removedMemberUseCase: RemovedMemberUseCase,
    val translator: TranslationService,
    protected val permissionManager: PermissionManager,
    protected val sharedPrefs: UserPreferences
) : ViewModel()
