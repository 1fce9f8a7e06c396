/*
 * Screens collect sessionState to react when resetSession ends the session; both operations
 * suspend, so callers need a coroutine.
 */
package app.di.members

/**
 * Owns the TVAPI session: its state, its reset and its refresh.
 */
interface SessionHandler {
    val sessionState: SessionState

    /**
     * Clears the stored session. With closeApp the open screens are closed as well.
     */
    suspend fun resetSession(closeApp: Boolean = false)

    /**
     * Loads the provision again for the current session.
     */
    suspend fun refresh()
}
