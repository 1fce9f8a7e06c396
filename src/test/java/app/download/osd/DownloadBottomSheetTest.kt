/*
 * Drives the download bottom sheet, opened from the downloads list and from the details page. Each
 * test stores a download in a given Media3 state, sets the network, opens the sheet for that asset
 * and clicks its buttons. Effects are read back from the intents sent to the DownloadService (stop
 * reasons, add and remove requests), from messages shown in the activity and from started
 * activities. State changes are fed in by setting the component's downloadPairStateFlow and
 * progressMapStateFlow, both keyed by the asset id followed by USER.
 */
package app.download.osd

import android.net.NetworkCapabilities
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import app.download.DownloadSettings
import app.download.USER
import app.download.component
import app.download.downloadServiceIntents
import app.download.openDownloads
import app.download.row
import app.download.showsText
import app.download.storeDownload
import app.download.useNetwork
import app.norvator.tv.norvator.tvapi.waitUntil
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.res.ViewIds
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import testing.TvApiServer
import tv.norvator.download_to_go.exoplayer.model.DownloadContent
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import java.util.concurrent.TimeUnit
import androidx.media3.exoplayer.offline.Download as Media3Download

@RunWith(RobolectricTestRunner::class)
class DownloadBottomSheetTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * Holds the downloads list screen. The first openSheet opens it and later calls in the same
     * test reuse it, so a second sheet opens over the same list.
     */
    private lateinit var list: DownloadSettings

    @Before
    fun translations() {
        // Maps translation keys to the exact texts the asserts compare against. With "{0}%", a
        // progress of 42 reads "42%" in the subtitle.
        component.getUserPreferences().setTranslations(
            mapOf(
                "sg.ui.action.pause" to "Pause",
                "sg.ui.action.resume" to "Resume",
                "sg.ui.download.status" to "{0}%",
                "sg.ui.download.connectivity_waiting" to "Waiting for a connection",
                "sg.ui.error.something.wrong" to "Something went wrong",
                "sg.ui.error.download.refused" to "Not allowed to download",
                "sg.ui.action.watch" to "Watch",
            )
        )
    }

    private fun openSheet(assetId: String): DownloadBottomSheet {
        if (!::list.isInitialized) list = openDownloads(tvApi)
        // Idling the main looper lets the list bind its rows before the row for assetId is looked
        // up and clicked.
        ShadowLooper.idleMainLooper()
        list.row(assetId).itemView.performClick()
        // The sheet is added to the list's child fragment manager under SHEET. Polling for its
        // view makes sure the view exists before any button is read.
        waitUntil { list.childFragmentManager.findFragmentByTag(SHEET)?.view != null }
        return list.childFragmentManager.findFragmentByTag(SHEET) as DownloadBottomSheet
    }

    private fun DownloadBottomSheet.button(id: Int): MaterialButton = requireView().findViewById(id)

    private fun DownloadBottomSheet.subtitle(): CharSequence = requireView().findViewById<TextView>(ViewIds.osdSubtitle).text

    /**
     * Polls until the text appears anywhere in the list's activity.
     */
    private fun message(text: String) = waitUntil { list.requireActivity().showsText(text) }

    /**
     * Collects, in sending order, the stop reasons of the ACTION_SET_STOP_REASON intents. An
     * intent without the extra yields -1.
     */
    private fun stopReasons(): List<Int> = downloadServiceIntents().filter { it.action == DownloadService.ACTION_SET_STOP_REASON }
        .map { it.getIntExtra(DownloadService.KEY_STOP_REASON, -1) }

    @Test
    fun theStatusSheetResumesAndPausesTheDownloadAsItsStateGoes() {
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        // A stopped download with stop reason 1 is the paused case, so the primary button reads
        // Resume. Resuming sends STOP_REASON_NONE, which is 0 in Media3, and pausing sends 1, so
        // after both clicks the list is [0, 1].
        storeDownload("a1", Media3Download.STATE_STOPPED, stopReason = 1)
        val sheet = openSheet("a1")
        assertEquals("Resume", sheet.button(ViewIds.osdPrimaryButton).text.toString())

        sheet.button(ViewIds.osdPrimaryButton).performClick()
        waitUntil { stopReasons() == listOf(Media3Download.STOP_REASON_NONE) }

        // Pushing DOWNLOADING for the same key switches the open sheet's button to Pause without
        // reopening it.
        component.downloadPairStateFlow.value = "a1$USER" to DownloadState.DOWNLOADING
        waitUntil { sheet.button(ViewIds.osdPrimaryButton).text == "Pause" }
        sheet.button(ViewIds.osdPrimaryButton).performClick()
        assertEquals(listOf(Media3Download.STOP_REASON_NONE, 1), stopReasons())
    }

    @Test
    fun theStatusSheetFollowsTheProgressAndClosesOnceTheDownloadCompletes() {
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        storeDownload("a1", Media3Download.STATE_STOPPED, stopReason = 1)
        val sheet = openSheet("a1")

        // Progress uses the same key; 42 must show both in the subtitle and on the progress bar.
        component.progressMapStateFlow.value = mapOf("a1$USER" to 42)
        waitUntil { sheet.subtitle() == "42%" }
        assertEquals(42, sheet.requireView().findViewById<ProgressBar>(ViewIds.osdProgressBar).progress)

        // COMPLETED forces the subtitle to 100%. The looper is then advanced 200 ms before waiting
        // for the sheet to be removed.
        component.downloadPairStateFlow.value = "a1$USER" to DownloadState.COMPLETED
        waitUntil { sheet.subtitle() == "100%" }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        waitUntil { !sheet.isAdded }
    }

    @Test
    fun anExpiredDownloadIsRenewedWithTheLicenceTheServerGives() {
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        // The server's download answer gives a DASH URL and a DRM refreshAfter of 3600. Storing
        // licenseExpiresAt as 1 makes the stored licence already expired, so the primary button
        // stays visible and starts a renewal.
        tvApi.answer("POST", "assets/a1/download", """{"url":"http://localhost/a1.mpd","mediaType":"dash","drm":{"refreshAfter":3600}}""")
        storeDownload("a1", Media3Download.STATE_COMPLETED, licenseExpiresAt = 1L)
        val sheet = openSheet("a1")
        assertEquals(View.VISIBLE, sheet.button(ViewIds.osdPrimaryButton).visibility)

        sheet.button(ViewIds.osdPrimaryButton).performClick()

        waitUntil { downloadServiceIntents().any { it.action == DownloadService.ACTION_ADD_DOWNLOAD } }
        // The last intent carries the new DownloadRequest. Its id is the same asset-plus-user key,
        // and its data decodes to a DownloadContent whose licence is not expired at the current
        // time.
        val request = downloadServiceIntents().last().getParcelableExtra<DownloadRequest>(DownloadService.KEY_DOWNLOAD_REQUEST)!!
        assertEquals("a1$USER", request.id)
        assertFalse(DownloadContent.fromBytes(request.data).isLicenseExpired(System.currentTimeMillis()))
    }

    @Test
    fun aRenewalOfflineOrRefusedByTheServerKeepsTheDownloadExpiredAndSaysWhy() {
        // Without a network, the renewal shows the waiting message. With Wi-Fi, a 403 answer
        // carrying a label shows that label's translation. Neither path sends any intent to the
        // DownloadService.
        useNetwork(null)
        storeDownload("a1", Media3Download.STATE_COMPLETED, licenseExpiresAt = 1L)
        openSheet("a1").button(ViewIds.osdPrimaryButton).performClick()
        message("Waiting for a connection")

        useNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        tvApi.answer("POST", "assets/a1/download", """{"errorLevel":"error","label":"sg.ui.error.download.refused"}""", code = 403)
        openSheet("a1").button(ViewIds.osdPrimaryButton).performClick()
        message("Not allowed to download")
        assertTrue(downloadServiceIntents().isEmpty())
    }

    @Test
    fun aCompletedDownloadIsWatchedInThePlayer() {
        // No network is set here; a completed download whose licence has not expired starts
        // OfflinePlayerActivity straight away.
        storeDownload("a1", Media3Download.STATE_COMPLETED)
        openSheet("a1").button(ViewIds.osdPrimaryButton).performClick()

        val started = shadowOf(list.requireActivity()).nextStartedActivity
        assertEquals(OfflinePlayerActivity::class.java.name, started.component?.className)
    }

    @Test
    fun offlineADownloadWaitsForAConnection() {
        // Offline, a stopped download shows the waiting text and hides both the primary button and
        // the go-to-details layout.
        useNetwork(null)
        storeDownload("a1", Media3Download.STATE_STOPPED, stopReason = 1)
        val sheet = openSheet("a1")

        assertEquals("Waiting for a connection", sheet.subtitle())
        assertEquals(View.GONE, sheet.button(ViewIds.osdPrimaryButton).visibility)
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(ViewIds.osdGoToDetailsLayout).visibility)
    }

    @Test
    fun theListsSheetLeadsToTheDownloadsDetailsPage() {
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        storeDownload("a1", Media3Download.STATE_COMPLETED)
        val sheet = openSheet("a1")
        // Opened from the list, a completed download offers the go-to-details link. The link opens
        // DetailsFragment in the activity's content, with the same asset id under KEY_ASSET.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(ViewIds.osdGoToDetailsLayout).visibility)

        sheet.button(ViewIds.osdGoToDetailsButton).performClick()

        val screens = list.requireActivity().supportFragmentManager
        waitUntil { screens.findFragmentById(android.R.id.content) is DetailsFragment }
        assertEquals("a1", (screens.findFragmentById(android.R.id.content)!!.requireArguments().getSerializable(DetailsFragment.KEY_ASSET) as ShortAsset).id)
    }

    @Test
    fun onTheDetailsPageADownloadOpensItsSheetWithoutTheDetailsButton() {
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        storeDownload("a1", Media3Download.STATE_COMPLETED)
        // On the details page, the download action labelled Watch opens the sheet as the page's
        // first child fragment. That sheet hides the go-to-details layout, and its primary button
        // still starts the player.
        val page = openDetails(tvApi, ShortVod("a1", "Title a1", downloadAvailable = true))

        page.downloadAction("Watch").performClick()

        waitUntil { (page.childFragmentManager.fragments.firstOrNull() as? DownloadBottomSheet)?.view != null }
        val sheet = page.childFragmentManager.fragments.first() as DownloadBottomSheet
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(ViewIds.osdGoToDetailsLayout).visibility)
        sheet.button(ViewIds.osdPrimaryButton).performClick()
        val started = shadowOf(page.requireActivity()).nextStartedActivity
        assertEquals(OfflinePlayerActivity::class.java.name, started.component?.className)
    }

    @Test
    fun aDownloadIsDeletedOnlyOnceTheDialogConfirmsIt() {
        storeDownload("a1", Media3Download.STATE_COMPLETED)
        openSheet("a1").button(ViewIds.osdSecondaryButton).performClick()
        // The negative dialog button must leave the DownloadService untouched. Only the positive
        // one sends a single ACTION_REMOVE_DOWNLOAD, with the asset-plus-user key as its content
        // id.
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.DIALOG_BUTTON_NEGATIVE).performClick()
        assertTrue(downloadServiceIntents().isEmpty())

        openSheet("a1").button(ViewIds.osdSecondaryButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.DIALOG_BUTTON_POSITIVE).performClick()

        val intent = downloadServiceIntents().single()
        assertEquals(DownloadService.ACTION_REMOVE_DOWNLOAD, intent.action)
        assertEquals("a1$USER", intent.getStringExtra(DownloadService.KEY_CONTENT_ID))
    }

    private companion object {
        /**
         * Tag under which the list adds the sheet, and by which openSheet finds it.
         */
        const val SHEET = "download_sheet"
    }
}
