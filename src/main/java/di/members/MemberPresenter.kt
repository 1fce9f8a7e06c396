/*
 * startEditing or getMemberToEdit sets the working member. setSelectedIcon puts the chosen avatar
 * into both the flow and that member. fetchAvatars loads the offered set that hasCustomAvatar
 * compares against. saveMember and removeMember run on viewModelScope and emit on saveEvents only
 * on a SuccessResult. resetEditState clears the member, the avatar and the settings flag between
 * edits.
 */
package di.members

import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsEvents
import app.core.Members
import app.core.PermissionManager
import app.core.TranslationService
import app.di.members.BaseViewModel
import app.dialogs.AnalyticsProvider
import app.members.RemovedMemberUseCase
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.data
import app.playerstats.PlayerStatsRepository
import app.provision.ProvisionRepository
import app.settings.store.UserPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The view model of the member editor, built by MemberPresenterFactory. It holds the member being
 * edited (a new one until [startEditing] picks one) and the avatar chosen for it, and saves or
 * removes the member through [members]; [saveEvents] fires once a save or removal went through.
 */
class MemberPresenter(
    removedMemberUseCase: RemovedMemberUseCase,
    translator: TranslationService,
    permissionManager: PermissionManager,
    sharedPrefs: UserPreferences,
    private val members: Members,
    provisionRepository: ProvisionRepository,
    playerStatsRepository: PlayerStatsRepository
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

    /**
     * Looked up from AnalyticsProvider on every access rather than kept.
     */
    val analytics: AnalyticsEvents get() = AnalyticsProvider.events()

    private var memberToEdit: Member? = null
    private var openedFromSettings = false
    private var avatars: List<MemberIcon> = emptyList()

    /**
     * Null means no avatar is chosen. iconFlow drops null, so collectors see nothing until an
     * avatar is picked and nothing on reset.
     */
    private val selectedIcon = MutableStateFlow<MemberIcon?>(null)

    /** The avatar chosen for the member being edited. */
    val iconFlow: Flow<MemberIcon> = selectedIcon.filterNotNull()

    /**
     * There is no replay, so a save event emitted while no editor collects is lost. The one-slot
     * buffer lets emit return without waiting for a slow collector.
     */
    private val saved = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** Fires when the edited member was saved or removed, so the editor can close. */
    val saveEvents: Flow<Unit> = saved.asSharedFlow()

    fun startEditing(member: Member?) {
        memberToEdit = member?.copy()
    }

    fun markOpenedFromSettings() {
        openedFromSettings = true
    }

    fun isOpenedFromSettings() = openedFromSettings

    /** The member being edited; a new member (blank id) when none was picked. */
    fun getMemberToEdit(): Member =
        memberToEdit ?: Member(id = "", name = "", icon = MemberIcon(""), kids = false).also { memberToEdit = it }

    /** The chosen avatar also goes to the member being edited, so the editor keeps it when it comes back. */
    fun setSelectedIcon(icon: MemberIcon) {
        selectedIcon.value = icon
        // With nothing being edited yet, only the flow gets the icon.
        memberToEdit?.icon = icon
    }

    /** Whether the chosen avatar is the member's own picture rather than one of the offered avatars. */
    fun hasCustomAvatar(): Boolean {
        // False when no avatar is chosen or the avatar list is empty. With offered URLs a and b, a
        // chosen c gives true.
        val url = selectedIcon.value?.url ?: return false
        return avatars.isNotEmpty() && avatars.none { it.url == url }
    }

    /**
     * Kept for hasCustomAvatar; a result without data gives an empty list.
     */
    suspend fun fetchAvatars(): List<MemberIcon> = members.fetchAvatars().data.orEmpty().also { avatars = it }

    fun resetEditState() {
        memberToEdit = null
        selectedIcon.value = null
        openedFromSettings = false
    }

    fun saveMember(member: Member) {
        val toSave = member.copy()
        viewModelScope.launch {
            // A result other than SuccessResult emits nothing.
            if (members.saveMember(toSave) is SuccessResult) saved.emit(Unit)
        }
    }

    /**
     * Starts removing a stored member and returns true; the editor closes through [saveEvents]
     * once it is gone. A member that was never stored can't be removed: false.
     */
    fun removeMember(member: Member): Boolean {
        // A blank id marks the unsaved member that getMemberToEdit creates.
        if (member.id.isBlank()) return false
        viewModelScope.launch {
            if (members.removeMember(member.id) is SuccessResult) {
                // Removing the member stored as current also clears that stored id, before the
                // event.
                if (sharedPrefs.getMemberId() == member.id) sharedPrefs.clearMemberId()
                saved.emit(Unit)
            }
        }
        // True only means removal has started; success shows on saveEvents.
        return true
    }
}
