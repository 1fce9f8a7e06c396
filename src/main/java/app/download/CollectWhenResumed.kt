/*
 * Routes download events into one ErrorMessageCollector bound to the screen, and only starts
 * collecting once the view's lifecycle owner is resumed. The deferred job is a child of the
 * calling scope, so cancelling that scope stops the collection.
 */
package app.download

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import tv.norvator.download_to_go.exoplayer.model.DownloadEvent

// Collection is created lazily and only started once the owner reaches RESUMED.
suspend fun CoroutineScope.collectWhenResumed(owner: LifecycleOwner, flow: Flow<DownloadEvent>, settings: DownloadSettings) {
    // Lazy start keeps the flow uncollected until the owner is resumed.
    val flowCollectionJob = async(start = CoroutineStart.LAZY) {
        // The collector is made when the job first runs and receives every event of the flow after
        // that.
        flow.collect(ErrorMessageCollector(settings))
    }
    owner.withResumed {
        // Collection runs as a child of this scope, so it outlives this call.
        flowCollectionJob.start()
    }
}
