package app.messages

/**
 * An inbox message of the push service.
 */
typealias ZenvotoMessage = com.emarsys.Message
