/*
 * Covers the login activity's SSO and SMS sign-in and its view model against a test server.
 * provisionAndSso points the provisioned Sso, SMS and Demo endpoints at that server and sets the
 * SSO answer. start may store an SSO token before launching the activity, and posted reads back
 * request bodies. The tests check that a stored token signs in, that refusals and offline entry
 * show alert labels, and that a retryable 429 emits a backoff and offers retry. A device limit
 * offers a removal, a fatal error offers only OK, and an unknown member falls back to the demo
 * account. The file-level helpers read the alert and drive the form, and other login tests use
 * them too.
 */
package login

import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.tvapi.OroLoginActivity
import app.norvator.tv.norvator.model.common.BackoffOSDData
import app.norvator.tv.norvator.tvapi.waitUntil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.TvApiServer

@RunWith(RobolectricTestRunner::class)
class OroLoginViewModelTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val component = ExApplication.appComponent()
    private val prefs = component.getUserPreferences()
    private val session = """{"token":"session-1","userName":"ann","communityName":"c","brandName":"b","consent":true}"""
    /**
     * posted collects every request it takes here, so a request taken once is still found by later
     * calls.
     */
    private val received = mutableListOf<RecordedRequest>()

    /**
     * Every endpoint in the provision answer points back at this server, so the sso, sms and demo
     * posts arrive here; code is the status of the SSO answer.
     */
    private fun provisionAndSso(code: Int, body: String) {
        tvApi.answer(
            "GET", "provision",
            """{"authentication":[{"function":"Sso","endpoint":"${tvApi.url}sso"},""" +
                """{"function":"OrangeSmsLogin","endpoint":"${tvApi.url}sms"},{"function":"Demo","endpoint":"${tvApi.url}demo"}]}"""
        )
        tvApi.answer("POST", "sso", body, code)
    }

    private fun start(ssoToken: String? = "sso-1"): OroLoginActivity {
        // With a null token nothing is stored, and the tests then enter a phone number in the
        // form.
        ssoToken?.let { prefs.saveSsoToken(it, 0L) }
        return Robolectric.buildActivity(OroLoginActivity::class.java).setup().get()
    }

    /** The bodies posted to [path] so far, waiting until there are [count]. */
    private fun posted(path: String, count: Int = 1): List<String> {
        // Takes requests until enough match the path or takeRequest returns null, so fewer than
        // count can come back.
        while (received.count { it.path == "/v1/$path" } < count) received += tvApi.takeRequest() ?: break
        // clone() reads a copy of the body, so a later call can read the same body again.
        return received.filter { it.path == "/v1/$path" }.map { it.body.clone().readUtf8() }
    }

    /**
     * Peeks rather than takes the next started activity, so the check can repeat inside waitUntil.
     */
    private fun OroLoginActivity.openedMainScreen() =
        shadowOf(this).peekNextStartedActivity()?.component?.className == HostScreen::class.java.name

    @Test
    fun aStoredSsoTokenSignsInAndOpensTheMainScreen() {
        provisionAndSso(200, session)
        val activity = start()
        waitUntil { activity.openedMainScreen() }
        assertTrue(prefs.isLoggedIn())
        // single() also asserts that exactly one SSO request was posted.
        assertTrue(posted("sso").single().contains("\"ssoToken\":\"sso-1\""))
    }

    @Test
    fun aRefusedSmsRequestShowsTheServersMessage() {
        provisionAndSso(200, session)
        tvApi.answer("POST", "sms", """{"authenticationResult":"Invalid","label":"sg.ui.signin.sms.refused"}""")
        val activity = start(ssoToken = null)
        activity.submit("612345678")
        waitUntil { alertMessage() == "sg.ui.signin.sms.refused" }
    }

    @Test
    fun offlineWithoutANumberTheNumberIsAskedFor() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = start(ssoToken = null)
        // An empty number while offline brings the phone-number error.
        activity.submit("")
        waitUntil { alertMessage() == "sg.ui.signin.sms.phone.error" }
    }

    @Test
    fun aRetryableRefusalBacksOffAndOffersRetry() {
        val backoffs = mutableListOf<BackoffOSDData>()
        // An Unconfined collector started before the launch records every backoff event.
        CoroutineScope(Dispatchers.Unconfined).launch { component.backoffEvent.collect { backoffs += it } }
        provisionAndSso(429, """{"errorLevel":"error","retry":true,"label":"sg.ui.error.busy"}""")
        start()
        waitUntil { alertMessage() == "sg.ui.error.busy" }
        // The 429 emits exactly one backoff, before any retry.
        assertEquals(listOf(BackoffOSDData(null, -1L)), backoffs)
        dialogShown()!!.getButton(BUTTON_POSITIVE).apply { assertEquals("sg.ui.action.retry", text) }.performClick()
        // Idling lets the retry send its request; posted then waits for the second SSO post.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, posted("sso", 2).size)
    }

    @Test
    fun aDeviceLimitOffersToRemoveAnotherDevice() {
        provisionAndSso(
            403,
            """{"errorLevel":"error","label":"sg.ui.device.limit","solution":{"deviceList":{"currentDeviceId":"d0",""" +
                """"devices":[{"id":"d0","removable":true},{"id":"d1","name":"Kitchen TV","removable":true}]}}}"""
        )
        start()
        waitUntil { dialogShown() != null }
        dialogShown()!!.getButton(BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming posts SSO again, naming d1, the other removable device, not the current d0.
        assertTrue(posted("sso", 2).last().contains("\"deviceToRemove\":\"d1\""))
    }

    @Test
    fun anotherRefusalIsShownWithoutRetry() {
        provisionAndSso(403, """{"errorLevel":"fatal","label":"sg.ui.sso.fatal.user_blocked"}""")
        start()
        waitUntil { alertMessage() == "sg.ui.sso.fatal.user_blocked" }
        // At the fatal level the button is OK, not retry.
        assertEquals("sg.ui.action.ok", dialogShown()!!.getButton(BUTTON_POSITIVE).text)
    }

    @Test
    fun anUnknownMemberFallsBackToTheDemoAccount() {
        // A 403 carrying a message and no label.
        provisionAndSso(403, """{"errorLevel":"error","message":"No such member"}""")
        tvApi.answer("POST", "demo", """{"ssoToken":"demo-1","authenticationResult":"Success"}""")
        prefs.saveSsoToken("sso-1", 0L)
        // The view model comes straight from the factory, with no activity.
        val model = ExApplication.viewModelFactory.create(OroLoginViewModel::class.java)
        val job = model.checkMemberSession("member-7")
        waitUntil { job.isCompleted }
        assertTrue(posted("sso").single().contains("\"memberId\":\"member-7\""))
        assertEquals(1, posted("demo").size)
        assertEquals("demo-1", prefs.getSsoToken())
        // The member id passed in is not kept after the fallback.
        assertTrue(prefs.getMemberId() != "member-7")
    }
}

/** The alert the screen shows, if any. */
internal fun dialogShown(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

/**
 * The text of the showing alert's standard message view, or null when no alert shows.
 */
internal fun alertMessage(): String? = dialogShown()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/** Types [text] into the login form and submits it. */
internal fun OroLoginActivity.submit(text: String) {
    // The form is the content's first child: prompt at 0, text field at 1, submit button at 2;
    // step reads index 0.
    val form = findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
    (form.getChildAt(1) as EditText).setText(text)
    (form.getChildAt(2) as Button).performClick()
}

/** The login form's prompt: the phone number's or the code's. */
internal fun OroLoginActivity.step() =
    ((findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(0) as TextView).text
