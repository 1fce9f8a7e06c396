/*
 * Passes the download service to the given context, which must implement
 * DownloadComponentProvider. For any other context attachService throws IllegalStateException, and
 * nothing is attached.
 */
package app.download.core

import android.content.Context
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

object DownloadServiceAttacher {
    fun attachService(applicationContext: Context, downloadService: NorvatorDownloadService) {
        if (applicationContext is DownloadComponentProvider) {
            applicationContext.attachDownloadService(downloadService)
        } else {
            throw IllegalStateException("Provide the application context which implements DownloadComponentProvider")
        }
    }
}
