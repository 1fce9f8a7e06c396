/*
 * Contract for showing and cancelling per-download notifications and for their channel, ID and
 * pending intent. It also covers the allowed and connected checks, and toErrorResult wraps a
 * Throwable as a typed Result.
 */
package app.download.core

import android.app.PendingIntent
import android.content.Context
import tv.norvator.download_to_go.exoplayer.model.DownloadRecord

interface DownloadNotifier {
    fun showDownloadNotification(download: DownloadRecord)
    fun createPendingIntent(context: Context, channelName: String): PendingIntent
    fun buildNotificationTitle(downloadTitle: String): String
    fun cancelDownloadNotification(download: DownloadRecord)
    fun getChannelId(): String
    fun getNotificationId(): Int
    fun isDownloadAllowed(): Boolean
    fun isConnected(): Boolean
    fun <T> toErrorResult(throwable: Throwable): app.norvator.tv.norvator.model.tvapi.Result<T>
}
