/*
 * Exercises the downloads list, DownloadSettings, opened from settings with downloads written
 * straight into the download index. The tests check that only the signed-in user's downloads
 * appear and that tapping a failed one re-adds it through the download service. They also check
 * that a later failure shows in the status line with a message, that a list limited to one channel
 * closes once that channel has no downloads, and that qualities fed to the list reach the
 * entitlements controller.
 */
package app.download

import app.norvator.tv.norvator.tvapi.waitUntil
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import app.settings.ui.TvApiSettingsFragment
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import androidx.media3.exoplayer.offline.Download as Media3Download

@RunWith(RobolectricTestRunner::class)
class DownloadSettingsTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun theListShowsTheDownloadsOfTheSignedInUserOnly() {
        storeDownload("a1", Media3Download.STATE_COMPLETED)
        storeDownload("a2", Media3Download.STATE_STOPPED, stopReason = 1)
        // This download is stored under another user's suffix, so it must stay out of the list.
        storeDownload("a3", Media3Download.STATE_COMPLETED, user = "someone-else")

        val screen = openDownloads(tvApi)

        // Waiting for both rows first ensures the count below sees a loaded list.
        screen.row("a1")
        screen.row("a2")
        assertEquals(2, screen.adapter!!.itemCount)
    }

    @Test
    fun aFailedDownloadStartsAgainWhenChosen() {
        storeDownload("a1", Media3Download.STATE_FAILED)
        val screen = openDownloads(tvApi)

        screen.row("a1").itemView.performClick()

        val intent = downloadServiceIntents().last()
        assertEquals(DownloadService.ACTION_ADD_DOWNLOAD, intent.action)
        // The re-added request keeps the stored id, which is the asset id with the user id
        // appended.
        assertEquals("a1$USER", intent.getParcelableExtra<DownloadRequest>(DownloadService.KEY_DOWNLOAD_REQUEST)!!.id)
    }

    @Test
    fun aDownloadThatFailsShowsInTheStatusLineWithAMessage() {
        component.getUserPreferences().setTranslations(mapOf("sg.ui.error.something.wrong" to "Something went wrong"))
        storeDownload("a1", Media3Download.STATE_STOPPED, stopReason = 1)
        val screen = openDownloads(tvApi)
        screen.row("a1")

        // A FAILED state for this download's id is pushed on the component's flow, which should
        // bring up the status line and the message.
        component.downloadPairStateFlow.value = "a1$USER" to DownloadState.FAILED

        waitUntil { screen.statusView.visibility == View.VISIBLE }
        waitUntil { screen.requireActivity().showsText("Something went wrong") }
    }

    @Test
    fun aChannelsListShowsThatChannelOnlyAndClosesOnceItHasNoDownloads() {
        storeDownload("a1", Media3Download.STATE_STOPPED, stopReason = 1, channelId = "ch1")
        storeDownload("a2", Media3Download.STATE_STOPPED, stopReason = 1, channelId = "ch2")
        val settings = openSettings(tvApi)
        // KEY_CHANNEL limits the list to downloads of ch1, so a2 is left out.
        val screen = DownloadSettings().apply { arguments = bundleOf(DownloadSettings.KEY_CHANNEL to "ch1") }
        settings.parentFragmentManager.beginTransaction().replace(settings.id, screen).addToBackStack(null).commit()
        screen.row("a1")
        assertEquals(1, screen.adapter!!.itemCount)

        // Removing the only ch1 download empties the list, which should pop it back to the
        // settings.
        component.downloadToGo.downloadManager.removeDownload("a1$USER")

        waitUntil { settings.parentFragmentManager.findFragmentById(settings.id) is TvApiSettingsFragment }
    }

    @Test
    fun qualitiesHandedToTheListReachTheEntitlements() {
        val screen = openDownloads(tvApi)
        val qualities = mapOf("HD" to "sg.ui.quality.hd")

        // Collecting in the view's lifecycle scope lets collectQualitiesWhenResumed act while the
        // screen is resumed.
        screen.viewLifecycleOwner.lifecycleScope.launch {
            collectQualitiesWhenResumed(screen.viewLifecycleOwner, flowOf(qualities), screen)
        }

        waitUntil { component.entitlementsController.qualities.value == qualities }
    }
}
