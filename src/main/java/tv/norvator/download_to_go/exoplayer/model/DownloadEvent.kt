package tv.norvator.download_to_go.exoplayer.model

/**
 * A download that failed: [done] when nothing more will happen to it, [errorKey] the translation
 * key of the reason when one is known.
 */
data class DownloadEvent(
    val item: DownloadItem,
    val done: Boolean,
    val errorKey: String? = null,
)
