/*
 * Holds the last player error in a state flow that the player view model passes on as debugError.
 */
package app.property

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * What the debug overlay of the player shows: the last player error.
 */
class DebugAdapter {
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    fun setError(error: String) {
        _error.value = error
    }
}
