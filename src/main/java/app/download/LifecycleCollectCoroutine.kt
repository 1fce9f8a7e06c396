/*
 * Feeds lists of download entries into the settings' item list, optionally narrowed to one
 * channel.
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
suspend fun CoroutineScope.LifecycleCollectCoroutine(owner: LifecycleOwner, flow: Flow<List<DownloadEntry>>, settings: DownloadSettings) {
    val job = launch(start = CoroutineStart.LAZY) {
        flow.collect {
            // The selected channel is read on every emission, so changing it affects the next
            // list; with none set, lists pass through unfiltered.
            val data = if (settings.selectedChannel != null) {
                it.filter { it.info.asset.channelId == settings.selectedChannel }
            } else it
            // A missing adapter counts as no selection.
            settings.updateItems(data, settings.adapter?.hasSelection ?: false)
        }
    }
    // The caller stays suspended here until the owner is resumed and the job has been started.
    owner.withResumed<Unit> {
        job.start()
    }
}
