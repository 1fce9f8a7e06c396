/*
 * Feeds the download list into the screen once its view is resumed. A lazily started child job
 * collects the flow and narrows each list to the selected channel when one is set. It hands the
 * list to the screen's updateItems, keeping the selection only while the adapter has one, and
 * leaves the screen when a filtered list comes up empty.
 */
package app.download

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import tv.norvator.download_to_go.exoplayer.model.DownloadEntry

// Collection starts lazily, once the owner has reached the resumed state.
suspend fun CoroutineScope.collectDownloadsWhenResumed(owner: LifecycleOwner, flow: Flow<List<DownloadEntry>>, settings: DownloadSettings) {
    val job = launch(start = CoroutineStart.LAZY) {
        flow.collect {
            // Matching is by exact equality of the asset's channel id with the argument, so
            // entries from any other channel, or with no channel id, are dropped.
            val data = if (settings.selectedChannel != null) {
                it.filter { it.info.asset.channelId == settings.selectedChannel }
            } else it

            // Must run first: the check below reads the adapter's refreshed item count.
            settings.updateItems(data, settings.adapter?.hasSelection ?: false)

            // With a channel filter and nothing left to show, the screen goes back; a null adapter
            // never triggers this.
            if (settings.selectedChannel != null && settings.adapter?.itemCount == 0) {
                settings.requireActivity().onBackPressed()
            }
        }
    }
    // Suspends the caller until resumed; the job is started only once.
    owner.withResumed<Unit> {
        job.start()
    }
}
