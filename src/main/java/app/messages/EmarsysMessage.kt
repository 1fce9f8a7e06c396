package app.messages

/**
 * An inbox message of the push service.
 */
typealias EmarsysMessage = com.emarsys.Message
