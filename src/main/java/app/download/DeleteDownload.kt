/*
 * Gives the downloads screen a one-line way to remove a download through its view model.
 */
package app.download

import tv.norvator.download_to_go.exoplayer.model.DownloadItem

/**
 * Not suspend; passes the item to viewModel.delete unchanged.
 */
fun DownloadSettings.deleteDownload(downloadItem: DownloadItem) {
    viewModel.delete(downloadItem)
}
