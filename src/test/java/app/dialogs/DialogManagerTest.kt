/*
 * Tests DialogManager's dialogs on a plain AppCompat activity, and the main screen's profile error
 * dialog on a HostScreen. Suspending choices are started with ask in the activity's lifecycle
 * scope, and idling the main looper brings their dialog up. A button press or a back press then
 * completes the Deferred, which is read with getCompleted. Other dialogs are either returned
 * unshown for the caller or shown at once. The tests check their texts, which actions close them
 * and how often the callbacks run.
 */
package app.dialogs

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.res.ViewIds
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import recordings.EpisodeChoice
import testing.TvApiServer
import testing.loggedIn
import app.di.members.HostScreen

@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {

    @get:Rule
    val tvApi = TvApiServer()

    /**
     * As a field initialiser, it gives each test a new resumed activity.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Runs the main looper's pending work, such as showing dialogs and button callbacks, before
     * the test looks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun shown() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.press(which: Int) {
        getButton(which).performClick()
        idle()
    }

    private fun AlertDialog.backOut() {
        onBackPressed()
        idle()
    }

    /**
     * Idling after the start lets the coroutine reach the point where its dialog shows, so shown
     * finds it.
     */
    private fun <T> ask(block: suspend () -> T): Deferred<T> = activity.lifecycleScope.async { block() }.also { idle() }

    private fun clickView(id: Int) {
        shown().findViewById<View>(id)!!.performClick()
        idle()
    }

    /** Opens the main screen with the profile answering [code] and [body], and waits for its dialog. */
    private fun mainScreenDialog(code: Int, body: String): AlertDialog {
        loggedIn()
        tvApi.answer("GET", "profile", body, code)
        Robolectric.buildActivity(HostScreen::class.java).setup()
        // Polls up to 100 times, 50 ms apart, about five seconds in all. The profile answer comes
        // from the server off the main thread, and the first AlertDialog that is showing is
        // returned.
        repeat(100) {
            idle()
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { return it }
            Thread.sleep(50)
        }
        error("No dialog")
    }

    /** The profile requests sent, counting up to two. */
    private fun profileRequests() = generateSequence { tvApi.takeRequest() }.filter { it.path == "/v1/profile" }.take(2).count()

    @Test
    fun mainScreenOffersRetryWhenTheProfileIsRefused() {
        val dialog = mainScreenDialog(403, """{"errorLevel":"error","label":"sg.ui.error.profile"}""")
        assertEquals("sg.ui.error.profile", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // A refused profile gives a dialog that ignores back. Only retry closes it, and retry
        // sends the profile request again.
        dialog.backOut()
        assertTrue(dialog.isShowing)
        dialog.press(BUTTON_POSITIVE)
        assertEquals(2, profileRequests())
    }

    @Test
    fun mainScreenOffersRetryWhenTheNetworkFails() {
        // A 404 with an empty body goes down the network-failure path. There, backing out closes
        // the dialog and still retries.
        val dialog = mainScreenDialog(404, "")
        dialog.backOut()
        assertFalse(dialog.isShowing)
        assertEquals(2, profileRequests())
    }

    @Test
    fun recordingChoicesAnswerWithTheButtonPressed() {
        val choice = ask { DialogManager.chooseEpisodeOrSeries(activity) }
        shown().press(BUTTON_NEGATIVE)
        // The negative button answers SERIES.
        assertEquals(EpisodeChoice.SERIES, choice.getCompleted())

        val remove = ask { DialogManager.confirmRemoveRecordings(activity) }
        shown().press(BUTTON_POSITIVE)
        assertEquals(true, remove.getCompleted())

        val unschedule = ask { DialogManager.confirmUnscheduleRemove(activity) }
        shown().press(BUTTON_NEGATIVE)
        assertEquals(false, unschedule.getCompleted())
    }

    @Test
    fun backingOutOfARecordingChoiceEndsTheWait() {
        val choice = ask { DialogManager.chooseEpisodeOrSeries(activity) }
        shown().backOut()
        // Backing out of the episode choice cancels the waiting coroutine instead of returning a
        // value.
        assertTrue(choice.isCancelled)

        val remove = ask { DialogManager.confirmRemoveRecordings(activity) }
        shown().backOut()
        // Backing out of removing several recordings gives null.
        assertNull(remove.getCompleted())

        val single = ask { DialogManager.confirmRemoveRecording(activity) }
        shown().backOut()
        // Backing out of removing one recording gives false.
        assertEquals(false, single.getCompleted())
    }

    @Test
    fun removingSeriesRecordingsIsLeftToTheCallerToShow() {
        val dialog = DialogManager.showRemoveSeriesRecordings(activity) { _, _ -> }!!
        // The dialog comes back built but unshown.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun deleteDownloadRunsTheConfirmationOnlyFromItsButton() {
        var deleted = 0
        DialogManager.showDownloadDeleteDialog(activity, null) { deleted++ }
        val dialog = shown()
        // No translation is stored, so the title shows the raw key.
        assertEquals("sg.ui.download.osd.confirmdelete", dialog.findViewById<TextView>(ViewIds.DIALOG_TITLE)!!.text)
        // The delete callback runs from the positive button view, which also closes the dialog.
        clickView(ViewIds.DIALOG_BUTTON_POSITIVE)
        assertEquals(1, deleted)
        assertFalse(dialog.isShowing)

        DialogManager.confirmDeleteDownload(activity) { deleted++ }
        // This dialog shows only after the looper runs, hence the idle before reading it.
        idle()
        shown().press(BUTTON_POSITIVE)
        assertEquals(2, deleted)
    }

    @Test
    fun storageFullAndCellularWarningsShowTheirMessage() {
        var confirmed = false
        // The dialog is created unshown, shown here, then confirmed.
        DialogManager.createStorageFullDialog(activity) { confirmed = true }.apply { show() }.press(BUTTON_POSITIVE)
        assertTrue(confirmed)
        DialogManager.showCellularDownloadWarning(activity)
        assertTrue(shown().isShowing)
    }

    @Test
    fun alertsAppearOnlyWhileTheActivityLives() {
        var ok = 0
        DialogManager.showUserBlocked(activity) { ok++ }
        idle()
        val blocked = shown()
        blocked.backOut()
        // The blocked alert ignores back. Only its button closes it, and the callback runs once.
        assertTrue(blocked.isShowing)
        blocked.press(BUTTON_POSITIVE)
        assertEquals(1, ok)

        DialogManager.showAlert(activity, title = "t", message = "m")
        activity.finish()
        idle()
        // After the activity has finished, showAlert's dialog never appears, so the latest dialog
        // is still the blocked one.
        assertEquals(blocked, shown())
    }

    @Test
    fun messageDialogsCountBackingOutAsOk() {
        var ok = 0
        DialogManager.showMessageWithButtons(activity, "m") { ok++ }
        shown().backOut()
        DialogManager.showMessageOnDismiss(activity, "m") { ok++ }
        shown().backOut()
        // Both message dialogs run their callback on back, which makes two.
        assertEquals(2, ok)
    }

    @Test
    fun snackbarLiftsByTheOffsetGiven() {
        DialogManager.showSnackbar(activity.findViewById(android.R.id.content), "Saved", 48f)
        idle()
        val text = activity.window.decorView.withText("Saved")
        // Two levels above the text is the snackbar view, moved up by the offset given. With 48 it
        // sits at -48.
        assertEquals(-48f, (text.parent.parent as View).translationY)
    }

    @Test
    fun blockingDialogIsReturnedUnshownAndCannotBeBackedOut() {
        val dialog = DialogManager.createBlockingDialog(activity, "sg.ui.wait")!!
        assertFalse(dialog.isShowing)
        dialog.show()
        dialog.backOut()
        // The blocking dialog ignores back and stays shown.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun consentDialogsAnswerWithTheChoiceTapped() {
        val respectData = ask { DialogManager.showRespectDataConsent(activity) }
        clickButtonLabelled("sg.ui.consent.configure")
        assertEquals(ConsentChoice.Configure, respectData.getCompleted())

        val consent = ask { DialogManager.showConsentDialog(activity, "title", DialogManager.buildConsentDisabledData()) }
        shown().backOut()
        // Backing out of the consent dialog does not end the wait; tapping enable then gives
        // Allow.
        clickButtonLabelled("sg.ui.error.reminder.consent_disabled.enable")
        assertEquals(ConsentChoice.Allow, consent.getCompleted())
    }

    private fun clickButtonLabelled(label: String) {
        (shown().window!!.decorView.withText(label) as Button).performClick()
        idle()
    }

    /**
     * single throws when no view or more than one holds the text, so each label must be unique on
     * screen.
     */
    private fun View.withText(text: String): View =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

    @Test
    fun signUpPopupDisablesSignUpWhenUnavailableAndClosesOnce() {
        var closed = 0
        val dialog = DialogManager.showSignUpDialog(activity, false, { error("signed up") }) { closed++ }!!
        // With sign-up unavailable, the main button is disabled. Close runs its callback once and
        // dismisses the dialog.
        assertFalse(dialog.findViewById<View>(ViewIds.DIALOG_MAIN_BUTTON)!!.isEnabled)
        clickView(ViewIds.DIALOG_CLOSE_BTN)
        assertEquals(1, closed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun promoWithoutAnImageHidesItAndBackingOutCloses() {
        var closed = 0
        var primary = 0
        val dialog = DialogManager.showPromoDialog(activity, "t", null, "go", null, null, true, { primary++ }) { closed++ }!!
        assertEquals(View.GONE, dialog.findViewById<View>(ViewIds.DIALOG_IMAGE)!!.visibility)
        dialog.backOut()
        // Back runs the close callback, not the primary one.
        assertEquals(1 to 0, closed to primary)
    }

    @Test
    fun rentingRefusedIsLeftToTheCallerToShow() {
        // The dialog is returned built but unshown.
        assertFalse(DialogManager.showVodRentingNotAllowed(activity)!!.isShowing)
    }

    @Test
    fun emailPollContinueOpensThePoll() {
        DialogManager.showEmailPollDialog(activity, "https://poll.example/1")
        val dialog = shown()
        clickView(ViewIds.CONTINUE_SURVEY_TEXT)
        assertFalse(dialog.isShowing)
        val opened = shadowOf(activity).nextStartedActivity
        // Continue closes the dialog and opens the poll address with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW to "https://poll.example/1", opened.action to opened.dataString)
    }

    @Test
    fun developerGateStaysClosedForAWrongPassword() {
        var opened = 0
        DialogManager.showInputDialog(activity) { opened++ }
        val dialog = shown()
        val field = dialog.findViewById<EditText>(ViewIds.INPUT_FIELD)!!
        field.setText("guess")
        dialog.press(BUTTON_POSITIVE)
        assertEquals(0, opened)
        // A wrong password closes the gate without running the callback.
        assertFalse(dialog.isShowing)

        DialogManager.showInputDialog(activity) { opened++ }
        shown().apply { findViewById<EditText>(ViewIds.INPUT_FIELD)!!.setText("<dev-password>") }.press(BUTTON_POSITIVE)
        assertEquals(1, opened)
    }

    @Test
    fun fatalWarningCannotBeBackedOut() {
        DialogManager.showWarning(activity, "Broken settings")
        shown().backOut()
        // The warning ignores back and stays shown.
        assertTrue(shown().isShowing)
    }

    @Test
    fun logoutAnswersYesOrNo() {
        val yes = ask { DialogManager.confirmLogout(activity) }
        shown().press(BUTTON_POSITIVE)
        // Positive answers true and negative answers false.
        assertEquals(true, yes.getCompleted())

        val no = ask { DialogManager.confirmLogout(activity) }
        shown().press(BUTTON_NEGATIVE)
        assertEquals(false, no.getCompleted())
    }
}
