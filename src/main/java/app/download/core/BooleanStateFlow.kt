/*
 * Gives a Boolean mutable state flow its own type; every member delegates to the wrapped flow.
 */
package app.download.core

import kotlinx.coroutines.flow.MutableStateFlow

internal class BooleanStateFlow(flow: MutableStateFlow<Boolean>) : MutableStateFlow<Boolean> by flow
