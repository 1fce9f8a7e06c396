/*
 * Wraps the string tags that the manager adds to or removes from inbox messages.
 */
package app.zenvoto

/**
 * A tag put on an inbox message.
 */
data class EventTag(val tag: String) {
    companion object {
        /**
         * Marks a message the user removed from the inbox; it no longer counts for the badge.
         */
        val HIDDEN = EventTag("hidden")
    }
}
