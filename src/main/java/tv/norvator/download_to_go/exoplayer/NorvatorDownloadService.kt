/*
 * A media3 download service that runs the shared download manager in the foreground. On creation
 * it has the application inject its fields. It then registers a listener that posts a notification
 * when a download completes or fails, and cancels that notification when the download is removed;
 * onDestroy takes the listener off again. The base class asks for the ongoing notification, which
 * shows the average progress of running downloads.
 */
package tv.norvator.download_to_go.exoplayer

import android.app.Notification
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.R
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Scheduler
import app.download.core.DownloadNotifier
import app.download.core.DownloadServiceAttacher
import app.download.core.downloadNotification
import javax.inject.Inject
import tv.norvator.download_to_go.exoplayer.model.Download
import androidx.media3.exoplayer.offline.Download as Media3Download

/**
 * Runs the app's downloads in the foreground, with a progress notification while they run and a
 * notification when one completes or fails. The application injects the download manager and
 * the notifier when the service attaches to it.
 */
@UnstableApi
class NorvatorDownloadService : DownloadService(FOREGROUND_NOTIFICATION_ID) {

    @Inject
    lateinit var downloadManagerInstance: DownloadManager

    @Inject
    lateinit var notifier: DownloadNotifier

    /**
     * Kept in a field so that onDestroy can remove this same instance.
     */
    private val terminalStateListener = object : DownloadManager.Listener {
        override fun onDownloadChanged(manager: DownloadManager, download: Media3Download, finalException: Exception?) {
            // Only terminal states notify; ongoing progress is shown by the foreground
            // notification instead.
            if (download.state == Media3Download.STATE_COMPLETED || download.state == Media3Download.STATE_FAILED) {
                notifier.showDownloadNotification(Download(download))
            }
        }

        override fun onDownloadRemoved(manager: DownloadManager, download: Media3Download) {
            notifier.cancelDownloadNotification(Download(download))
        }
    }

    override fun onCreate() {
        // The manager must be injected before the base class asks for it.
        DownloadServiceAttacher.attachService(applicationContext, this)
        // Added once per service instance and removed in onDestroy, so a recreated service does
        // not stack listeners.
        downloadManagerInstance.addListener(terminalStateListener)
        super.onCreate()
    }

    override fun onDestroy() {
        downloadManagerInstance.removeListener(terminalStateListener)
        super.onDestroy()
    }

    override fun getDownloadManager(): DownloadManager = downloadManagerInstance

    /**
     * Downloads resume when the app runs again; no job restarts them while it is stopped.
     */
    override fun getScheduler(): Scheduler? = null

    override fun getForegroundNotification(downloads: MutableList<Media3Download>, notMetRequirements: Int): Notification {
        // Only running downloads with a known percentage count; an unknown one is reported as a
        // negative value and left out.
        val percents = downloads.filter { it.state == Media3Download.STATE_DOWNLOADING }.map { it.percentDownloaded }.filter { it >= 0f }
        // Averages of 40 and 61 give 50, as toInt truncates 50.5; when no value is known the
        // result is null, which shows an indeterminate bar.
        val percent = percents.takeIf { it.isNotEmpty() }?.average()?.toInt()
        // Any nonzero set of unmet requirements selects the paused title.
        val title = getString(if (notMetRequirements != 0) R.string.exo_download_paused_for_network else R.string.exo_download_downloading)
        return notifier.downloadNotification(this, notifier.getChannelId(), android.R.drawable.stat_sys_download, title)
            .setProgress(100, percent ?: 0, percent == null)
            .setOngoing(true)
            .setShowWhen(false)
            .build()
    }

    private companion object {
        /**
         * Nonzero, since DownloadService treats id 0 as running without a foreground notification.
         */
        const val FOREGROUND_NOTIFICATION_ID = 0x0d0a
    }
}
