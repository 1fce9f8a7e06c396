/*
 * Implements DownloadNotifier for the app. It posts one completed or failed notification per
 * download, using the download id as the tag together with a fixed id, and cancels it through the
 * same pair. The channel is created again on each getChannelId call, so its name follows the
 * current translation. isDownloadAllowed combines the connection check with the user's Wi-Fi-only
 * preference, and toErrorResult maps exceptions through the app's shared ResultFactory. The
 * top-level downloadNotification builds the notification that showDownloadNotification fills in.
 */
package app.download.core

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.R
import app.core.TranslationService
import app.di.members.ResultFactory
import app.network.NetworkReceiver
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.model.tvapi.Result
import app.settings.store.UserPreferences
import tv.norvator.download_to_go.exoplayer.model.DownloadRecord
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.title

/**
 * The app's download notifications, on their own channel, and its download rules: downloads need
 * a connection, and no mobile one while the user downloads on Wi-Fi only.
 */
@UnstableApi
class AppDownloadNotifier(
    private val context: Context,
    private val translator: TranslationService,
    private val networkReceiver: NetworkReceiver,
    private val sharedPrefs: UserPreferences,
) : DownloadNotifier {

    private val notificationManager = NotificationManagerCompat.from(context)

    override fun showDownloadNotification(download: DownloadRecord) {
        // Only FAILED gets the error icon and text; every other state is shown as completed.
        val failed = download.state() == DownloadState.FAILED
        val notification = downloadNotification(
            context,
            getChannelId(),
            if (failed) android.R.drawable.stat_notify_error else android.R.drawable.stat_sys_download_done,
            context.getString(if (failed) R.string.exo_download_failed else R.string.exo_download_completed),
        ).setContentText(buildNotificationTitle(download.title().orEmpty())).build()
        // Checked on every call, so the notification is built but not posted while the user has
        // notifications turned off.
        if (notificationManager.areNotificationsEnabled()) {
            // Tag plus fixed id gives each download one notification slot, so a later notification
            // for the same download replaces the earlier one.
            notificationManager.notify(download.id(), getNotificationId(), notification)
        }
    }

    /**
     * Opens the app where the user left it.
     */
    override fun createPendingIntent(context: Context, channelName: String): PendingIntent {
        val packageManager = context.packageManager
        // Tries the launcher intent first, then the TV (leanback) launcher intent, then a bare
        // intent for the package.
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
            ?: packageManager.getLeanbackLaunchIntentForPackage(context.packageName)
            ?: Intent().setPackage(context.packageName)
        // With request code 0 and FLAG_UPDATE_CURRENT, every call refers to the same
        // PendingIntent; Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun buildNotificationTitle(downloadTitle: String): String = downloadTitle

    override fun cancelDownloadNotification(download: DownloadRecord) {
        notificationManager.cancel(download.id(), getNotificationId())
    }

    /**
     * The channel is made, or renamed in the current language, whenever it is asked for.
     */
    override fun getChannelId(): String {
        // Creating a channel that already exists only updates its name; the importance set the
        // first time stays.
        notificationManager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(translator.translate("sg.ui.settings.downloads"))
                .build()
        )
        return CHANNEL_ID
    }

    override fun getNotificationId(): Int = NOTIFICATION_ID

    /**
     * Example: Wi-Fi-only on with a mobile connection gives false, Wi-Fi-only off with mobile
     * gives true, and being offline gives false whatever the setting.
     */
    override fun isDownloadAllowed(): Boolean = isConnected() &&
        !(sharedPrefs.isDownloadOnWifiOnly() && networkReceiver.getConnectionType() == ConnectionType.MOBILE)

    override fun isConnected(): Boolean = networkReceiver.isConnected()

    /**
     * The server's error answers keep the reason it gives, as the app's other TV API calls do.
     */
    override fun <T> toErrorResult(throwable: Throwable): Result<T> = ResultFactory.fromException(throwable)

    private companion object {
        const val CHANNEL_ID = "downloads"
        const val NOTIFICATION_ID = 0x0d0b
    }
}

/**
 * A download notification of the app: [title] on [channelId], opening the app. Built here rather
 * than with media3's DownloadNotificationHelper, which needs a newer androidx.core than the app has.
 */
internal fun DownloadNotifier.downloadNotification(context: Context, channelId: String, smallIcon: Int, title: String) =
    NotificationCompat.Builder(context, channelId)
        .setSmallIcon(smallIcon)
        .setContentIntent(createPendingIntent(context, channelId))
        .setContentTitle(title)
