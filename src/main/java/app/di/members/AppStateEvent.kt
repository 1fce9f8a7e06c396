/*
 * Collectors read the flag through StateFlow delegation to a private MutableStateFlow; only the
 * two callbacks write it, driven by a counter of started activities.
 */
package app.di.members

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Whether the app is in the foreground: true while any of its activities is started.
 */
class AppStateEvent(
    private val foreground: MutableStateFlow<Boolean> = MutableStateFlow(false)
) : StateFlow<Boolean> by foreground {

    private var startedActivities = 0

    fun onActivityStarted() {
        startedActivities++
        foreground.value = true
    }

    fun onActivityStopped() {
        // Clamped at zero, so an extra stop cannot drive the count negative: start, stop, stop
        // leaves 0 and false.
        startedActivities = (startedActivities - 1).coerceAtLeast(0)
        foreground.value = startedActivities > 0
    }
}
