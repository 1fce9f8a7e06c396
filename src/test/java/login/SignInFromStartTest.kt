/*
 * Runs whole flows from an app start with no stored sign-in, using the AppStart rule fed the
 * adjusted data set below. The flows are SMS sign-in, member choice, download ids, the region
 * migration prompt and a guest's sign-in button. codeStep stops at the login screen and enters a
 * phone number until the code prompt shows. signIn enters the account's SMS code and follows the
 * activity started, which must be the main screen. Texts are compared through the translation
 * service, so they match the language the start loaded.
 */
package login

import android.app.Activity
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import androidx.recyclerview.widget.RecyclerView
import app.di.members.HostScreen
import app.download.downloadServiceIntents
import app.download.osd.downloadAction
import app.download.useNetwork
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.login.tvapi.OroLoginActivity
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import app.norvator.tv.norvator.tvapi.library.collection.showcase.ScrollAwareShowcaseRow
import app.norvator.tv.norvator.tvapi.waitUntil
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.res.ViewIds
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.AppStart
import testing.follow
import testing.loggedIn
import testing.runFor
import tvapi.TvApiStandIn

/** Sign-in and what follows it, from a start without a stored sign-in. */
@RunWith(RobolectricTestRunner::class)
class SignInFromStartTest {

    /**
     * The stand-in's data set, with its first film downloadable, its second region inviting every
     * device in the session's country to the other app, an offer row second on the home page, and
     * a second member.
     */
    private val data = TvApiStandIn.loadData().apply {
        // Marks film v1 downloadable; first() throws if the data has no v1.
        getAsJsonArray("assets").map { it.asJsonObject }.first { it.get("id").asString == "v1" }.addProperty("downloadAvailable", true)
        // The session's own country, so the invite applies to this device.
        val country = getAsJsonObject("session").get("geoCountryCode").asString
        getAsJsonArray("regions")[1].asJsonObject.add("params", JsonParser.parseString(
            """{"migrationToOneAppEnabled":true,"migrationStoreCountry":["$country"],"inviteList":["AndroidTV","AndroidPhone","AndroidTablet"]}"""
        ))
        val rows = getAsJsonObject("discovery").getAsJsonObject("home").getAsJsonArray("rows")
        // Row 1 becomes a copy of row 0 rendered as an offer highlight; the guest test clicks it
        // at adapter position 1.
        rows.set(1, rows[0].asJsonObject.deepCopy().apply { addProperty("renderType", "OfferHighlight"); addProperty("internalId", "offer") })
        getAsJsonArray("members").add(JsonParser.parseString("""{"id":"1","name":"Kid","icon":{"url":"avatar-3"},"kids":true}"""))
    }
    /**
     * Holds the SMS code, tokens and user id the tests compare against.
     */
    private val account = data.getAsJsonObject("account")
    private val prefs = ExApplication.appComponent().getUserPreferences()

    /** The text of [key] in the app's language, as the start loaded it. */
    private fun text(key: String) = ExApplication.appComponent().getTranslationService().translateArgs(key)

    @get:Rule
    val app = AppStart(data)

    /** The login screen after the user typed a phone number, once it asks for the code. */
    private fun codeStep(): OroLoginActivity {
        // arrived tells launch which activity to stop at.
        val login = app.launch(signedIn = false, arrived = { it is OroLoginActivity }) as OroLoginActivity
        login.submit("612345678")
        // The prompt changes to the code step once the phone number is accepted.
        waitUntil { login.step() == text("sg.ui.signin.sms.code") }
        return login
    }

    /** The main screen, once the user signed in with the code the SMS brought. */
    private fun signIn(login: OroLoginActivity = codeStep()): Activity {
        login.submit(account.get("smsCode").asString)
        // follow returns the activity the login screen started.
        return follow(login).also { assertTrue(it is HostScreen) }
    }

    @Test
    fun aWrongCodeIsRefusedAndTheRightOneOpensTheMainScreen() {
        val login = codeStep()
        login.submit("0000")
        waitUntil { alertMessage() == text("sg.ui.signin.sms.refused") }
        // The refusal alert is dismissed before the right code is entered on the same screen.
        dialogShown()!!.dismiss()
        signIn(login)
    }

    @Test
    fun aMemberPickedAfterSignInOpensTheMembersOwnSession() {
        // Members are enabled and shown at each start, so the members screen follows sign-in.
        prefs.areMembersEnabled = true
        prefs.displayMembersScreenAtEachStart = true
        val host = signIn()
        lateinit var tiles: RecyclerView
        // Waits for two member tiles, keeping the list so its second tile can be clicked.
        waitUntil { host.findViewById<RecyclerView>(R.id.members_list)?.also { tiles = it }?.childCount == 2 }
        tiles.getChildAt(1).performClick()
        // The member session token is the account's session token with "-member-1" appended, the
        // id of the member added in data, while the SSO token stays the account's.
        waitUntil { prefs.getAuthToken() == account.get("sessionToken").asString + "-member-1" }
        assertEquals(account.get("ssoToken").asString, prefs.getSsoToken())
    }

    @Test
    fun afterSignInADownloadsIdCarriesTheUserId() {
        // Wi-Fi transport is set before sign-in and the download.
        useNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        val host = signIn() as AppCompatActivity
        DetailsFragment.show(host, ShortVod("v1", "The Long Road", downloadAvailable = true), false)
        waitUntil { host.supportFragmentManager.findFragmentById(android.R.id.content) is DetailsFragment }
        (host.supportFragmentManager.findFragmentById(android.R.id.content) as DetailsFragment).downloadAction(text("sg.ui.action.download")).performClick()
        waitUntil { downloadServiceIntents().isNotEmpty() }
        val request = downloadServiceIntents().single().getParcelableExtra<DownloadRequest>(DownloadService.KEY_DOWNLOAD_REQUEST)!!
        // The request id is the asset id followed by the user id, for example "v1" then the
        // account's userId.
        assertEquals("v1" + account.get("userId").asString, request.id)
    }

    @Test
    fun aRegionThatInvitesMigrationPromptsOnce() {
        val host = signIn()
        val icons = host.findViewById<ViewGroup>(R.id.icons_container)
        waitUntil { icons.childCount > 0 }
        icons.getChildAt(0).performClick()
        waitUntil { host.findViewById<View?>(R.id.region) != null }
        host.findViewById<View>(R.id.region).performClick()
        // The region item starts an activity, and its intent is reused to build the region screen
        // twice.
        val intent = shadowOf(host).nextStartedActivity
        // The same region is chosen twice; runFor(300) lets time pass before each read of the
        // migration timestamp.
        val prompted = (1..2).map {
            val screen = Robolectric.buildActivity(TvApiLoginActivity::class.java, intent).setup().get()
            waitUntil { screen.findViewById<RecyclerView?>(ViewIds.regionRecycler)?.childCount == 2 }
            (screen.findViewById<RecyclerView>(ViewIds.regionRecycler).getChildAt(1) as AppCompatRadioButton).performClick()
            screen.findViewById<View>(ViewIds.submitButton).performClick()
            waitUntil { prefs.getMigrationTimestamp() > 0 }
            runFor(300)
            prefs.getMigrationTimestamp()
        }
        // Equal timestamps show the second choice did not prompt again.
        assertEquals(prompted[0], prompted[1])
    }

    @Test
    fun aGuestsSignInButtonOpensTheLoginScreen() {
        // Launching unsigned reaches the login screen first.
        app.launch(signedIn = false, arrived = { it is OroLoginActivity })
        // A guest: a session kept without signing in.
        loggedIn()
        // The main screen, built directly after the guest session is kept.
        val host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
        var offer: View? = null
        waitUntil {
            // Position 1 is the offer row set up in data.
            offer = host.findViewById<RecyclerView?>(R.id.discovery_rows)?.findViewHolderForAdapterPosition(1)?.itemView
            offer is ScrollAwareShowcaseRow
        }
        offer!!.performClick()
        waitUntil { shadowOf(host).peekNextStartedActivity() != null }
        val next = shadowOf(host).nextStartedActivity
        assertEquals(OroLoginActivity::class.java.name, next.component?.className)
        // The login screen is started with the sign-in action as its extra.
        assertEquals("sg.ui.action.signin", next.getStringExtra(OroLoginActivity.EXTRA_ACTION))
    }
}
