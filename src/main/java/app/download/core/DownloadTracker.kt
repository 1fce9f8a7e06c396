/*
 * Keeps an id-keyed map of known downloads. The map is filled from the download index when the
 * manager is initialized and updated by manager callbacks, and every change republishes the whole
 * list and the id-to-percent map. A poll rereads running downloads and stops itself once none is
 * running; each change or index load restarts it. Notification events are emitted from the given
 * scope.
 */
package app.download.core

import android.os.Handler
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.offline.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import androidx.media3.exoplayer.offline.Download as Media3Download

/**
 * Follows the download manager and publishes what the screens show: the list of downloads, each
 * state change as a (download id, state) event, each download's progress in percent, and the
 * state of each download that completed or failed. While a download runs, its progress is read
 * again every second. All of it runs on the download manager's thread.
 */
@UnstableApi
class DownloadTracker(
    private val downloadManager: DownloadManager,
    private val downloadStateEvent: DownloadPairStateFlow,
    private val downloadProgressEvent: ProgressMapStateFlow,
    private val downloadNotificationEvent: DownloadStateSharedFlow,
    private val scope: CoroutineScope,
) {
    /**
     * Insertion order is kept, so the published list follows load order with new downloads at the
     * end, and updating an existing id keeps its place.
     */
    private val known = LinkedHashMap<String, Download>()
    private val _downloads = MutableStateFlow<List<DownloadItem>>(emptyList())
    /**
     * Runs the progress poll on the manager's looper, the same thread as the listener callbacks,
     * so the map is only touched there.
     */
    private val handler = Handler(downloadManager.applicationLooper)
    private val readProgress = object : Runnable {
        override fun run() {
            // Only downloading entries are read again; queued or stopped ones keep the last
            // progress stored for them.
            val running = downloadManager.currentDownloads.filter { it.state == Media3Download.STATE_DOWNLOADING }
            // With nothing running, the poll ends without rescheduling itself; the next change or
            // index load starts it again.
            if (running.isEmpty()) return
            running.forEach { Download(it).let { download -> known[download.id()] = download } }
            publish()
            // Reschedules itself, so it ticks every PROGRESS_INTERVAL_MS while anything is
            // downloading.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    val downloads: StateFlow<List<DownloadItem>> = _downloads.asStateFlow()

    init {
        downloadManager.addListener(object : DownloadManager.Listener {
            override fun onInitialized(downloadManager: DownloadManager) = loadIndex()

            override fun onDownloadChanged(manager: DownloadManager, download: Media3Download, finalException: Exception?) =
                onDownloadChanged(Download(download))

            override fun onDownloadRemoved(manager: DownloadManager, download: Media3Download) {
                // Removed downloads leave the list and the progress map, and no state event is
                // sent for them.
                known.remove(download.request.id)
                publish()
            }
        })
        // Loads the index here if the manager was already initialized by the time this posted task
        // runs; if onInitialized also fires, the map is simply filled twice with the same entries.
        handler.post { if (downloadManager.isInitialized) loadIndex() }
    }

    private fun loadIndex() {
        // use closes the cursor even if reading throws; every stored download is loaded, whatever
        // its state.
        downloadManager.downloadIndex.getDownloads().use { cursor ->
            while (cursor.moveToNext()) Download(cursor.download).let { known[it.id()] = it }
        }
        publish()
        followProgress()
    }

    private fun onDownloadChanged(download: Download) {
        known[download.id()] = download
        val state = download.state()
        downloadStateEvent.value = download.id() to state
        if (state == DownloadState.COMPLETED || state == DownloadState.FAILED) {
            // emit may suspend, so it runs in a coroutine of the given scope; only COMPLETED and
            // FAILED are sent.
            scope.launch { downloadNotificationEvent.emit(state) }
        }
        publish()
        // Restarting the poll on every change means a newly running download is read again within
        // a second.
        followProgress()
    }

    private fun publish() {
        // The whole list and map are rebuilt each time; for example, known entries a at 40% and b
        // at 100% publish the map {a=40, b=100}.
        _downloads.value = known.values.map(::DownloadItem)
        downloadProgressEvent.value = known.mapValues { it.value.progress() }
    }

    private fun followProgress() {
        // Removing first leaves a single pending poll however often this is called.
        handler.removeCallbacks(readProgress)
        handler.postDelayed(readProgress, PROGRESS_INTERVAL_MS)
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 1000L
    }
}
