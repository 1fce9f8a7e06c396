package di.members

import app.core.Members
import app.core.PermissionManager
import app.core.TranslationService
import app.di.members.BaseViewModel
import app.members.RemovedMemberUseCase
import app.playerstats.PlayerStatsRepository
import app.provision.ProvisionRepository
import app.settings.store.UserPreferences

/**
 * The view model of the member editor, built by MemberPresenterFactory.
 */
class MemberPresenter(
    removedMemberUseCase: RemovedMemberUseCase,
    translator: TranslationService,
    permissionManager: PermissionManager,
    sharedPrefs: UserPreferences,
    members: Members,
    provisionRepository: ProvisionRepository,
    playerStatsRepository: PlayerStatsRepository
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs)
