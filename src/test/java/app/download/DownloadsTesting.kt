/*
 * Helpers shared by the download tests. They fake connectivity, collect the intents sent to
 * NorvatorDownloadService, open the settings and downloads screens in a HostScreen logged in as
 * USER with a settings-only profile, find a list row by title, and seed the media3 download index
 * directly. storeDownload and row agree on the title "Title <assetId>", and download ids are the
 * asset id followed by the user id, which the tests rely on when they address a download.
 */
package app.download

import app.norvator.tv.norvator.tvapi.waitUntil
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.exoplayer.offline.DefaultDownloadIndex
import androidx.media3.exoplayer.offline.DownloadRequest
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.res.AppComponentImpl
import app.settings.ui.TvApiSettingsFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import testing.TvApiServer
import testing.loggedIn
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.DownloadContent
import androidx.media3.exoplayer.offline.Download as Media3Download

/** The signed-in user's id, which the app appends to the ids of the user's downloads. */
const val USER = "user-1"

/** A device profile whose only page is the settings. */
const val SETTINGS_PROFILE =
    """{"ui":{"ui":[{"id":"settings","fallbackTitle":"Settings","location":"TOP","mainComponent":{"id":"settings","type":"SETTINGS"}}]}}"""

/** The app's component, whose download flows the download manager feeds. */
val component: AppComponentImpl
    get() = ExApplication.appComponent() as AppComponentImpl

/** Connects the device to the internet over [transport], or leaves it offline when null. */
fun useNetwork(transport: Int?) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // With no transport the capabilities stay empty, so the active network lacks internet access
    // and counts as offline.
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (transport != null) {
        shadowOf(capabilities).addTransportType(transport)
        // Both INTERNET and VALIDATED are set, so the network looks usable rather than merely
        // connected.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    // Replaces the capabilities of whichever network is active at the time of the call.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** Whether [text] shows anywhere in the activity's window, as a message does. */
fun Activity.showsText(text: String): Boolean {
    val found = ArrayList<View>()
    // FIND_VIEWS_WITH_TEXT matches shown text by case-insensitive containment, so a longer message
    // that includes the text also counts.
    window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    return found.isNotEmpty()
}

/** The requests the app sent to its download service, oldest first. */
fun downloadServiceIntents(): List<Intent> = shadowOf(RuntimeEnvironment.getApplication()).allStartedServices
    .filter { it.component?.className == NorvatorDownloadService::class.java.name }

/** Starts the app logged in as [USER], with the settings page open, as the main screen opens it. */
fun openSettings(tvApi: TvApiServer): TvApiSettingsFragment {
    // Login and the user GUID are set before the activity starts, so screens built later see USER.
    loggedIn()
    ExApplication.appComponent().getUserPreferences().setUserGUID(USER)
    tvApi.answer("GET", "profile", SETTINGS_PROFILE)
    val host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
    // The settings page is created asynchronously after the profile is fetched, hence the wait.
    waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) is TvApiSettingsFragment }
    return host.supportFragmentManager.findFragmentById(R.id.host_content) as TvApiSettingsFragment
}

/** Opens the downloads list from the settings, as the user does. */
fun openDownloads(tvApi: TvApiServer): DownloadSettings {
    val settings = openSettings(tvApi)
    // getStorage yields the settings entry that leads to the downloads list, which then replaces
    // the settings in the same container.
    TvApiSettingsFragment.getStorage(settings)!!.performClick()
    val screens = settings.parentFragmentManager
    waitUntil { screens.findFragmentById(settings.id) is DownloadSettings }
    return screens.findFragmentById(settings.id) as DownloadSettings
}

/** The list's row of the download of [assetId], once it shows. */
fun DownloadSettings.row(assetId: String): DownloadsAdapter.RowHolder {
    // The screen may have just been committed, and its view may not exist yet.
    waitUntil { view != null }
    // Assumes the list is the second child of the screen's root view.
    val list = (requireView() as ViewGroup).getChildAt(1) as RecyclerView
    var row: DownloadsAdapter.RowHolder? = null
    // Only attached children are searched, so a row must be laid out before it can be found. The
    // loop keeps polling until it appears.
    waitUntil {
        row = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as DownloadsAdapter.RowHolder }
            .firstOrNull { it.title.text == "Title $assetId" }
        row != null
    }
    return row!!
}

/**
 * Puts a download of the asset [assetId] into the index the app's download manager keeps, as a
 * download of [user] that reached [state], with the licence expiry the server gave it.
 */
fun storeDownload(
    assetId: String,
    state: Int,
    stopReason: Int = 0,
    licenseExpiresAt: Long? = null,
    user: String = USER,
    channelId: String? = null,
) {
    // A channelId makes the asset an EPG entry of that channel; without one it is a VOD.
    val asset = channelId?.let { ShortEpg(assetId, "Title $assetId", channelId = it) } ?: ShortVod(assetId, "Title $assetId")
    val content = DownloadContent(asset, licenseExpiresAt)
    // The id is the asset id plus the user, the form the tests use to address this download. The
    // serialised DownloadContent travels as the request data.
    val request = DownloadRequest.Builder(assetId + user, Uri.parse("http://localhost/$assetId"))
        .setData(content.toBytes()).build()
    // A fresh DefaultDownloadIndex on the app's standalone database writes into the same store the
    // app's download manager reads.
    val index = DefaultDownloadIndex(StandaloneDatabaseProvider(RuntimeEnvironment.getApplication()))
    // A failed state gets an unknown failure reason; every other state gets none.
    val failure = if (state == Media3Download.STATE_FAILED) Media3Download.FAILURE_REASON_UNKNOWN else Media3Download.FAILURE_REASON_NONE
    // Start and update times are 0 and the content length is 1000, followed by the stop reason and
    // the failure reason.
    index.putDownload(Media3Download(request, state, 0, 0, 1000, stopReason, failure))
}
