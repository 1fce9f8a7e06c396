/*
 * Implemented by the application so DownloadServiceAttacher can hand it the download service.
 */
package app.download.core

import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

interface DownloadComponentProvider {
    fun attachDownloadService(downloadService: NorvatorDownloadService)
}
