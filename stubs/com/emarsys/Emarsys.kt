// Stand-in for the marketing and push SDK that EmarsysManager drives (set-up, contact, custom
// events, in-app and push event handlers, message inbox). The service itself is not rebuilt: this
// keeps the state the app hands it in memory, sends nothing and receives no messages.
package com.emarsys

import android.app.Application

object Emarsys {

    private var config: EmarsysConfig? = null

    var contact: Pair<Int, String>? = null
        private set

    /**
     * The custom events tracked since set-up, oldest first.
     */
    val trackedEvents = mutableListOf<Pair<String, Map<String, String?>?>>()

    val inApp = InApp()
    val messageInbox = MessageInbox()
    val push = Push()

    fun setup(config: EmarsysConfig) {
        this.config = config
    }

    fun setContact(contactFieldId: Int, contactFieldValue: String, completionListener: CompletionListener?) {
        contact = contactFieldId to contactFieldValue
        completionListener?.onCompleted(null)
    }

    fun clearContact() {
        contact = null
    }

    fun trackCustomEvent(eventName: String, eventAttributes: Map<String, String?>?, completionListener: CompletionListener?) {
        if (config == null) {
            completionListener?.onCompleted(IllegalStateException("The SDK is not set up."))
            return
        }
        trackedEvents += eventName to eventAttributes
        completionListener?.onCompleted(null)
    }

    class InApp {
        var isPaused = false
            private set
        var eventHandler: EventHandler? = null
            private set

        fun pause() {
            isPaused = true
        }

        fun resume() {
            isPaused = false
        }

        fun setEventHandler(handler: EventHandler) {
            eventHandler = handler
        }
    }

    class MessageInbox {
        /**
         * The inbox as delivered to this device; the stand-in receives no messages, so it stays
         * empty unless filled here.
         */
        val messages = mutableListOf<Message>()

        fun fetchMessages(resultListener: (Try<InboxResult>) -> Unit) {
            // This answers at once, on the caller's thread, with a copy of the in-memory list. The
            // Emarsys SDK instead fetches the inbox over the network and answers later.
            resultListener(Try(InboxResult(messages.toList()), null))
        }

        fun addTag(tag: String, messageId: String, completionListener: CompletionListener?) =
            updateTags(messageId, completionListener) { it + tag }

        fun removeTag(tag: String, messageId: String, completionListener: CompletionListener?) =
            updateTags(messageId, completionListener) { it - tag }

        private fun updateTags(messageId: String, completionListener: CompletionListener?, change: (List<String>) -> List<String>) {
            val index = messages.indexOfFirst { it.id == messageId }
            if (index < 0) {
                completionListener?.onCompleted(IllegalArgumentException("No message $messageId"))
                return
            }
            messages[index] = messages[index].copy(tags = change(messages[index].tags).distinct())
            completionListener?.onCompleted(null)
        }
    }

    class Push {
        var pushToken: String? = null
            private set
        var notificationEventHandler: EventHandler? = null
            private set

        fun setNotificationEventHandler(handler: EventHandler) {
            notificationEventHandler = handler
        }

        fun setPushToken(token: String, completionListener: CompletionListener?) {
            pushToken = token
            completionListener?.onCompleted(null)
        }

        fun clearPushToken() {
            pushToken = null
        }
    }
}

/**
 * The SDK's set-up: the application and its application code.
 */
class EmarsysConfig private constructor(val application: Application, val applicationCode: String) {

    class Builder {
        private var application: Application? = null
        private var applicationCode: String? = null

        fun application(application: Application) = apply { this.application = application }

        fun applicationCode(applicationCode: String) = apply { this.applicationCode = applicationCode }

        fun build() = EmarsysConfig(
            requireNotNull(application) { "application is required" },
            requireNotNull(applicationCode) { "applicationCode is required" },
        )
    }
}
