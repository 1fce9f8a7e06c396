/*
 * Lets the downloads screen start, resume or renew a download through the view model's start,
 * which chooses by the download's state.
 */
package app.download

import tv.norvator.download_to_go.exoplayer.model.DownloadItem

/**
 * Delegates to viewModel.start; declared suspend, so callers need a coroutine.
 */
suspend fun DownloadSettings.startDownload(downloadItem: DownloadItem) {
    viewModel.start(downloadItem)
}
