/*
 * Shared helpers for the screen tests. They run the main looper while background work finishes,
 * send remote keys through the window, host views in a themed activity, switch analytics on and
 * read the sent events back from the log, pick requests out of the test server, read an image
 * view's requested model and collect uncaught exceptions. Most helpers and tests rely on waitUntil
 * to let posted work land before they assert.
 */
package app.norvator.tv.norvator.tvapi

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import testing.TvApiServer

/**
 * Runs the main looper until [done] holds, while the app's network and IO work goes on in the
 * background; fails after five seconds.
 */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (true) {
        // Idling first runs the tasks already posted to the main looper, so the condition sees
        // their results; with a condition that is always true, a single pass just drains the
        // looper.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "Timed out" }
        // The short sleep gives background threads time to post their results before the looper is
        // idled again.
        Thread.sleep(10)
    }
}

/** Presses [keyCode] on the remote: the key goes through the window's input stages, which move the focus as on a device. */
fun press(activity: Activity, keyCode: Int) {
    val root = activity.window.decorView.viewRootImpl
    root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    // An always-true condition runs the looper once, so the focus move and its callbacks have
    // taken effect when the caller looks.
    waitUntil { true }
}

/** A started and resumed activity in the app's theme, to host views and screens that no screen of the tree hosts. */
fun hostActivity(): AppCompatActivity {
    val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
    // Set before setup, because setup runs onCreate, which needs the app's theme already in place.
    controller.get().setTheme(R.style.AppTheme)
    return controller.setup().get()
}

/** Has the app send its analytics events, so they reach the analytics log. */
fun recordAnalytics() {
    val prefs = ExApplication.appComponent().getUserPreferences()
    prefs.shouldSendEventData = true
    prefs.setUserId("user-1")
}

/** The analytics events sent, each as its name and properties. */
fun trackedEvents(): List<String> = ShadowLog.getLogsForTag("Amplitude").map { it.msg }

/** The app's request to [path] (without "/v1/"), among those it sent so far. */
fun TvApiServer.requestTo(path: String): RecordedRequest =
    generateSequence { takeRequest() }.first { it.requestUrl?.encodedPath == "/v1/$path" }

/** The URL the image view last asked the image loader for. */
fun loadedUrl(view: ImageView): Any? =
    view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)?.let { ReflectionHelpers.getField<Any>(it, "model") }

/** The exceptions that the main thread leaves uncaught while [block] runs; on a device each one ends the app. */
fun uncaughtDuring(block: () -> Unit): List<Throwable> {
    val thread = Thread.currentThread()
    val crashes = mutableListOf<Throwable>()
    // The handler records each exception instead of letting it end the run, so callers can assert
    // that the list is empty and still see what failed.
    thread.setUncaughtExceptionHandler { _, e -> crashes += e }
    try {
        block()
    } finally {
        // Cleared in finally, so the thread's handler is reset even when block throws.
        thread.uncaughtExceptionHandler = null
    }
    return crashes
}
