package flows

import kotlinx.coroutines.flow.StateFlow

/**
 * A value that changes over time and can be read at any moment.
 */
interface StateStream<T> : StateFlow<T>
