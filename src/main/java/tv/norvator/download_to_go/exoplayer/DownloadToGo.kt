/*
 * Builds the offline-download stack once. One database provider is shared by a cache in the app's
 * files directory, which never evicts, and by a download manager. The manager fetches media
 * through the given data source factory on a two-thread pool and writes it into that same cache.
 */
package tv.norvator.download_to_go.exoplayer

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.DownloadManager
import java.io.File
import java.util.concurrent.Executors

/**
 * The download module: one download manager for the app, which keeps its downloads in [cache]
 * under the app's files and its index in a database. Make one per application.
 */
@UnstableApi
class DownloadToGo(
    context: Context,
    dataSourceFactory: DataSource.Factory = DefaultHttpDataSource.Factory(),
) {
    /**
     * Indexes both the cache and the download manager; SimpleCache refuses a second live instance
     * over the same folder, which is why only one of these may exist per application.
     */
    private val databaseProvider = StandaloneDatabaseProvider(context)

    /**
     * The downloaded media; offline playback reads from it.
     */
    val cache: Cache = SimpleCache(File(context.filesDir, DOWNLOAD_DIRECTORY), NoOpCacheEvictor(), databaseProvider)

    /**
     * Uses the application context, so the manager does not hold on to an activity passed in as
     * context.
     */
    val downloadManager: DownloadManager = DownloadManager(
        context.applicationContext,
        databaseProvider,
        cache,
        dataSourceFactory,
        Executors.newFixedThreadPool(DOWNLOAD_THREADS),
    )

    private companion object {
        const val DOWNLOAD_DIRECTORY = "downloads"
        // Size of the pool the manager runs its download tasks on.
        const val DOWNLOAD_THREADS = 2
    }
}
