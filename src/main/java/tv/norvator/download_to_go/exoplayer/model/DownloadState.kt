/*
 * The app's download states, mapped from media3's in Download.state().
 */
package tv.norvator.download_to_go.exoplayer.model

/**
 * Where a download stands. EXPIRED is a completed download whose licence no longer plays it
 * until it is renewed through the server.
 */
enum class DownloadState {
    QUEUED,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED,
    REMOVING,
    EXPIRED
}
