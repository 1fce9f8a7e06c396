/*
 * Snapshots a download for display: DownloadItem reads its id, content, state and progress once
 * into a DownloadInfo, and these values do not follow later changes of the download.
 */
package tv.norvator.download_to_go.exoplayer.model

/**
 * A download's state and how much of it is done, in percent.
 */
data class DownloadStatus(val state: DownloadState, val progress: Int)

/**
 * What the lists show of one download: its id, its content and its state.
 */
data class DownloadInfo(
    val downloadId: String,
    val content: DownloadContent,
    val downloadState: DownloadStatus,
) {
    /**
     * Shortcut to the asset of the stored content.
     */
    val asset
        get() = content.asset
}

/**
 * One download of the downloads list and of the details page.
 */
class DownloadItem(private val download: Download) {

    /**
     * Built at construction, so whether it shows EXPIRED or COMPLETED is fixed as of that moment.
     */
    val info: DownloadInfo = DownloadInfo(
        download.id(),
        download.content,
        DownloadStatus(download.state(), download.progress()),
    )

    fun download(): Download = download
}

/**
 * An entry of the downloads list is a download item.
 */
typealias DownloadEntry = DownloadItem

/**
 * The download a notification shows.
 */
typealias DownloadRecord = Download
