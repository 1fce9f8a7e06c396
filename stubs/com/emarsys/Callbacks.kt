// Stand-in for the marketing and push SDK's callback and result types (see Emarsys.kt).
package com.emarsys

import android.content.Context
import org.json.JSONObject

/**
 * Told the outcome of an SDK call: null on success, else the error.
 */
fun interface CompletionListener {
    fun onCompleted(errorCause: Throwable?)
}

/**
 * Receives the events of in-app messages and push notifications.
 */
interface EventHandler {
    fun handleEvent(context: Context, eventName: String, payload: JSONObject?)
}

/**
 * A result or the error that stands in its place.
 */
class Try<T>(val result: T?, val errorCause: Throwable?)

class InboxResult(val messages: List<Message>)

/**
 * One message of the inbox.
 */
data class Message(
    val id: String,
    val title: String,
    val body: String,
    val receivedAt: Long,
    val tags: List<String> = emptyList(),
)
