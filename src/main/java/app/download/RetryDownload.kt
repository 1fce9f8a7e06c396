/*
 * Lets the downloads screen restart a failed download through its view model, as onEntryClicked
 * does for failed rows.
 */
package app.download

import tv.norvator.download_to_go.exoplayer.model.DownloadItem

/**
 * Not suspend; passes the item to viewModel.retry unchanged.
 */
fun DownloadSettings.retryDownload(downloadItem: DownloadItem) {
    viewModel.retry(downloadItem)
}
