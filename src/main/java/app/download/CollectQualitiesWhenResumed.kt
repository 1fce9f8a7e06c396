package app.download

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow

// Collection is created lazily and only started once the owner reaches RESUMED.
suspend fun <T> CoroutineScope.collectQualitiesWhenResumed(owner: LifecycleOwner, flow: Flow<T>, settings: DownloadSettings) {
    // Lazy start defers collection until the owner reaches RESUMED.
    val flowCollectionJob = async(start = CoroutineStart.LAZY) {
        // The collector casts each emitted value to Map<String, String>.
        flow.collect(QualityMapCollector<T>(settings))
    }
    owner.withResumed {
        // The job continues in this scope after the function returns.
        flowCollectionJob.start()
    }
}
