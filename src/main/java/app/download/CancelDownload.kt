/*
 * Passes the item straight to the receiver's viewModel, adding no checks and returning no result.
 */
package app.download

import tv.norvator.download_to_go.exoplayer.model.DownloadItem

/**
 * Not suspend, so callable outside a coroutine; delegates to viewModel.cancel.
 */
fun DownloadSettings.cancelDownload(downloadItem: DownloadItem) {
    viewModel.cancel(downloadItem)
}
