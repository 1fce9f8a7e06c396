/*
 * Drives a download from the details page against TvApiServer. On mobile data the tap shows an
 * error message and nothing reaches the download service. On Wi-Fi the app fetches a media URL
 * from the server, hands the download to NorvatorDownloadService, and a notification titled after
 * the asset appears once the service has run it.
 */
package app.download.core

import android.app.Notification
import android.app.NotificationManager
import android.net.NetworkCapabilities
import app.download.component
import app.download.osd.downloadAction
import app.download.osd.openDetails
import app.download.showsText
import app.download.downloadServiceIntents
import app.download.useNetwork
import app.norvator.tv.norvator.tvapi.requestTo
import app.norvator.tv.norvator.tvapi.waitUntil
import app.norvator.tv.norvator.model.tvapi.ShortVod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.TvApiServer
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

@RunWith(RobolectricTestRunner::class)
class AppDownloadNotifierTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val asset = ShortVod("a1", "Title a1", downloadAvailable = true)

    /**
     * The button and the message are found by their shown text, so both labels are translated
     * before each test.
     */
    @Before
    fun translations() = component.getUserPreferences().setTranslations(
        mapOf("sg.ui.action.download" to "Download", "sg.ui.error.something.wrong" to "Something went wrong")
    )

    @Test
    fun onMobileDataADownloadWaitsForWiFi() {
        useNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
        val page = openDetails(tvApi, asset)

        page.downloadAction("Download").performClick()

        waitUntil { page.requireActivity().showsText("Something went wrong") }
        // No intent reached the download service, so the refusal came before any download started.
        assertTrue(downloadServiceIntents().isEmpty())
    }

    @Test
    fun aDownloadFromTheDetailsPageIsFetchedFromTheServerRunByTheServiceAndAnnouncedWhenComplete() {
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        // The server answers the download request with a media URL on itself, and that URL serves
        // 1000 bytes, so the download can complete.
        tvApi.answer("POST", "assets/a1/download", """{"url":"${tvApi.url}media/a1","mediaType":"mp4"}""")
        tvApi.answer("GET", "media/a1", "x".repeat(1000))

        openDetails(tvApi, asset).downloadAction("Download").performClick()

        waitUntil { downloadServiceIntents().isNotEmpty() }
        assertEquals("POST", tvApi.requestTo("assets/a1/download").method)
        // Robolectric does not run started services on its own, so the service is built from the
        // single recorded intent and given the start command.
        Robolectric.buildService(NorvatorDownloadService::class.java, downloadServiceIntents().single()).create().startCommand(0, 1)
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // A notification whose text is the asset title announces the finished download.
        waitUntil { notifications.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Title a1" } }
    }
}
