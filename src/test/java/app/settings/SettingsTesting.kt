/*
 * Shared helpers for the settings tests. They queue answers on the TV API fake, open screens
 * through the real host activity, and play the PIN screen. Answers must be queued before the
 * screen that requests them opens. Each helper uses waitUntil to wait for the UI state that the
 * next step clicks or reads.
 */
package app.settings

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.di.members.HostScreen
import app.dialogs.ViewModelFactory
import app.norvator.tv.norvator.parentalcontrol.pin.ParentalPinActivity
import app.settings.parentalcontrol.ParentalControlFragment
import app.settings.parentalcontrol.ParentalControlViewModel
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.waitUntil
import app.parentalcontrol.state.PinResult
import app.settings.store.UserPreferencesImpl
import app.settings.ui.TvApiSettingsFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.TvApiServer
import testing.loggedIn

/**
 * Casts to the implementation; this throws ClassCastException if the component supplies another
 * type.
 */
val prefs: UserPreferencesImpl get() = ExApplication.appComponent().getUserPreferences() as UserPreferencesImpl

/** The remote parental settings the TV API gives. */
fun TvApiServer.parentalSettings(enabled: Boolean, age: Int) =
    answer("GET", "settings", """{"parentalControlEnabled":$enabled,"valleNorAge":$age}""")

/** Logs in and opens the settings page the way the app does: the start's main screen with a settings entry in its profile. */
fun TvApiServer.openSettings(): HostScreen {
    // The profile answer has a single TOP entry whose main component is of type SETTINGS, so the
    // host starts on the settings page.
    loggedIn()
    answer("GET", "profile", """{"ui":{"ui":[{"id":"settings","label":"Settings","location":"TOP",
        "mainComponent":{"id":"settings","type":"SETTINGS"}}]}}""")
    val host = Robolectric.buildActivity(HostScreen::class.java).setup().get()
    waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) is TvApiSettingsFragment }
    return host
}

/** The PIN screen ended with RESULT_OK and this result under "action". */
fun assertPinResult(expected: PinResult, pinScreen: Activity) {
    // The result is read only after the PIN screen has started finishing.
    waitUntil { pinScreen.isFinishing }
    assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).resultCode)
    assertEquals(expected, shadowOf(pinScreen).resultIntent.getSerializableExtra("action"))
}

/** The next request the app sent to [method] /v1/[path], skipping others. */
fun TvApiServer.received(method: String, path: String): okhttp3.mockwebserver.RecordedRequest {
    // Takes recorded requests in order and drops those that do not match. A dropped request is
    // gone for later calls. When takeRequest gives null, the error names the missing request.
    while (true) {
        val request = takeRequest() ?: error("no $method $path")
        if (request.method == method && request.requestUrl?.encodedPath == "/v1/$path") return request
    }
}

/**
 * Runs the PIN screen the host started for a result: types [pin] if given, or leaves it with back,
 * or lets it resolve itself, and hands its result back to the host.
 */
fun HostScreen.passPinScreen(pin: String? = null, back: Boolean = false) {
    // Consumes the next activity started for a result, so a later call sees the one after it.
    val started = shadowOf(this).nextStartedActivityForResult ?: error("no PIN screen")
    // Builds the PIN activity from the host's own intent, so it gets the same extras the host set.
    val pinScreen = Robolectric.buildActivity(ParentalPinActivity::class.java, started.intent).setup().get()
    if (back) pinScreen.onBackPressedDispatcher.onBackPressed()
    pin?.let { pinScreen.requireViewById<EditText>(R.id.pin_edit_text).setText(it) }
    waitUntil { pinScreen.isFinishing }
    // Hands the PIN screen's code and intent to the host, the way Android would deliver the
    // activity result.
    shadowOf(this).receiveResult(started.intent, shadowOf(pinScreen).resultCode, shadowOf(pinScreen).resultIntent)
    waitUntil { true }
}

/** Opens the parental-control settings from the settings page, with the account's settings as given. */
fun TvApiServer.openParentalControl(enabled: Boolean, age: Int = 12): HostScreen {
    // Queues a PIN that exists and an answered verify request, so PIN entry can succeed.
    parentalSettings(enabled, age)
    answer("GET", "pins/PARENTAL", """{"exists":true}""")
    answer("POST", "pins/PARENTAL/verify")
    val host = openSettings()
    host.requireViewById<View>(R.id.parentalControl).performClick()
    // Waits for the fragment, its view, a loaded pcEnabled value in its view model, and a click
    // listener on the guidance row, so callers can click rows at once.
    waitUntil {
        val page = host.supportFragmentManager.findFragmentById(R.id.host_content)
        page is ParentalControlFragment && page.view != null &&
            ViewModelProvider(page, ViewModelFactory)[ParentalControlViewModel::class.java].getPcEnabled().value != null &&
            page.requireView().findViewById<View>(R.id.itemSetGuidance).hasOnClickListeners()
    }
    return host
}
