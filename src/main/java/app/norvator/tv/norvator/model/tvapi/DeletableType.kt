/*
 * Lists deletable content kinds with the string keys passed in extras, and decides which kinds
 * must refresh after a deletion.
 */
package app.norvator.tv.norvator.model.tvapi

enum class DeletableType(val deletable: String) {
    BOOKMARK("bookmarks"),
    RECORDINGS("recordings"),
    MARKERS("markers"),
    SCHEDULED_SERIES("scheduledSeries"),
    REMINDERS("reminders"),
    FAVORITES("favourites");

    /**
     * Not symmetric: RECORDINGS.isUpdateRequired(MARKERS) is true, but
     * MARKERS.isUpdateRequired(RECORDINGS) is false.
     */
    fun isUpdateRequired(emittedDeletableType: DeletableType): Boolean {
        if (this == emittedDeletableType) {
            return true
        }
        return when (this) {
            BOOKMARK, RECORDINGS -> {
                return emittedDeletableType == MARKERS
            }
            else -> false
        }
    }

    companion object {
        const val DELETABLE = "deletable"
    }
}
