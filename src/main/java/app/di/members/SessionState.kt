/*
 * Collectors read the status through StateFlow delegation and only update() writes it; setting the
 * current status again emits nothing, as StateFlow ignores equal values.
 */
package app.di.members

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The session's state, which the screens watch to leave when the session ends.
 */
class SessionState(
    private val status: MutableStateFlow<Status> = MutableStateFlow(Status.ACTIVE)
) : StateFlow<SessionState.Status> by status {

    enum class Status {
        ACTIVE,
        /** The session was cleared; screens that need it go back to login. */
        LOGGED_OUT,
        /** The session was cleared and the app closes its screens. */
        CLOSED
    }

    fun update(newStatus: Status) {
        status.value = newStatus
    }
}
