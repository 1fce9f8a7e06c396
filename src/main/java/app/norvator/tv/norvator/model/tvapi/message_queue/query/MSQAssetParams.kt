package app.norvator.tv.norvator.model.tvapi.message_queue.query

/**
 * The asset an error report or message is about, with the stream's statistics blob.
 */
data class MSQAssetParams(
    val id: String,
    val title: String,
    val statsBlob: String?
)
