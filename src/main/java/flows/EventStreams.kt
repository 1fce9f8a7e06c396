package flows

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Events without a lasting value, such as "the app came back to the foreground", read from [source]. */
class EventStream<T>(source: Flow<T>) : Flow<T> by source

/** Events that any part of the app may emit into [source] and others collect from it. */
class MutableEventStream<T>(source: MutableSharedFlow<T>) : MutableSharedFlow<T> by source
