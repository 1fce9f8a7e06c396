package recordings

/**
 * Where an asset stands with the user's recordings: recorded, removable, or scheduled to record.
 */
data class RecordingState(
    val isRecorded: Boolean,
    val isDeletable: Boolean,
    val isScheduled: Boolean,
)
