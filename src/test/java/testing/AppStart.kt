/*
 * Starts the app in Robolectric tests the way a user would. As a JUnit rule, AppStart runs
 * TvApiStandIn and points the endpoint preference at it, and launch opens SplashActivity. From
 * there, follow takes each activity the current one starts and builds and sets it up through
 * Robolectric. It stops once a predicate holds, by default that the main screen shows a page.
 * runFor keeps the main looper idling in real time while background threads answer.
 */
package testing

import android.app.Activity
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.login.splash.SplashActivity
import com.google.gson.JsonObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import tvapi.TvApiStandIn
import java.util.WeakHashMap

/** Runs the app's main looper for [millis] of real time, while its other threads work. */
fun runFor(millis: Long) {
    // Idles, then sleeps 10 ms, in a loop until the real-time deadline passes.
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}

/** The main screen, once it shows its first page. */
fun mainScreenShown(activity: Activity) =
    activity is HostScreen && activity.supportFragmentManager.findFragmentById(R.id.host_content) != null

/** The controllers of the activities that [follow] opened, to take one through its lifecycle as the system does. */
val controllers = WeakHashMap<Activity, ActivityController<out Activity>>()

/** Follows the activities the app opens from [first] until [arrived] holds for one, or none opens for ten seconds. */
fun follow(first: Activity, arrived: (Activity) -> Boolean = ::mainScreenShown): Activity {
    var activity = first
    // At most 100 steps, and a step with no started activity runs the looper for 100 ms. If
    // arrived never holds, the last activity reached is returned.
    repeat(100) {
        if (arrived(activity)) return activity
        // nextStartedActivity takes the intent off the shadow's queue, so each started activity is
        // followed once.
        val next = shadowOf(activity).nextStartedActivity
        if (next == null) runFor(100) else {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            // setup takes the new activity through create, start and resume, and its controller is
            // stored in controllers under the activity.
            activity = Robolectric.buildActivity(type, next).setup().also { controllers[it.get()] = it }.get()
        }
    }
    return activity
}

/**
 * The app as a user starts it: the TV API stand-in on [data], the endpoint setting pointed at it,
 * and [launch] opening the manifest's launcher. Use it as a JUnit rule after Robolectric has
 * created the app.
 */
class AppStart(private val data: JsonObject = TvApiStandIn.loadData()) : ExternalResource() {

    /**
     * Set in before, so launch fails if the rule has not run.
     */
    lateinit var standIn: TvApiStandIn

    override fun before() {
        standIn = TvApiStandIn(data).start()
        // Points the app's endpoint preference at the server just started.
        ExApplication.appComponent().getUserPreferences().endpoint = standIn.url
    }

    override fun after() = standIn.stop()

    /**
     * Launches the app, [signedIn] as the account's sign-in page leaves it (handing over its SSO
     * token), and follows the screens it opens until [arrived] holds (the main screen showing its
     * first page by default).
     */
    fun launch(signedIn: Boolean = true, arrived: (Activity) -> Boolean = ::mainScreenShown): Activity {
        // Saves the server's SSO token with the current time before the splash screen starts.
        if (signedIn) ExApplication.appComponent().getUserPreferences().saveSsoToken(standIn.ssoToken, System.currentTimeMillis())
        return follow(Robolectric.buildActivity(SplashActivity::class.java).setup().get(), arrived)
    }
}
