/*
 * Helpers shared by the discovery and library tests. They build the TV API's JSON for rows and
 * assets, start the host activity logged in on a single page, wait for the page or the overlay
 * screen to show, and fetch bound row holders. openPage assigns hostScreen, and host, shownScreen
 * and any lookup on the host depend on that assignment, so openPage must run first in each test.
 */
package app.norvator.tv.norvator.tvapi.discovery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.di.members.HostScreen
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.res.AppComponentImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import app.norvator.tv.norvator.tvapi.waitUntil
import testing.TvApiServer
import testing.loggedIn

/** The app's component, whose event buses the pages listen to. */
val component: AppComponentImpl
    get() = ExApplication.appComponent() as AppComponentImpl

/** Sends [value] on one of the app's event buses from another thread, as its senders do. */
fun <T> MutableSharedFlow<T>.send(value: T) {
    // A new scope is made for each call and the emission is not awaited, so the value arrives some
    // time after send returns.
    CoroutineScope(Dispatchers.IO).launch { emit(value) }
}

/** A discovery row as the TV API sends it. */
fun row(query: String, renderType: String = "Regular", style: String = "REGULAR", refresh: Int = 0, more: String? = null) =
    """{"title":"Row $query","type":"ASSETS","imageType":"LANDSCAPE","query":"$query","clickAction":"DETAILS",
    "showTitle":true,"style":"$style","refresh":$refresh,"renderType":"$renderType","internalId":"id-$query"
    ${more?.let { ""","discoveryRowMore":{"assetId":"$it"}""" } ?: ""}}"""

/** An asset as the TV API lists it; [extra] adds fields. */
fun asset(id: String, type: String = "vod", extra: String = "") = """{"id":"$id","type":"$type","title":"Title $id"$extra}"""

/** A page of assets, whose user may delete them when [deletable] names their kind. */
fun assets(vararg assets: String, deletable: String? = null) =
    """{"assets":[${assets.joinToString(",")}]${deletable?.let { ""","deletable":"$it"""" } ?: ""}}"""

/** The main screen's activity, and its lifecycle, on which the pages and the screens they open show. */
lateinit var hostScreen: ActivityController<HostScreen>

/**
 * Throws until openPage has assigned hostScreen.
 */
val host: FragmentActivity
    get() = hostScreen.get()

/**
 * Starts the app logged in on the main screen, whose only page is of [type] with the id [id], and
 * returns that page once it shows.
 */
inline fun <reified T : Fragment> openPage(tvApi: TvApiServer, id: String, type: String): T {
    // Logs the user in before the profile answer is registered and the activity starts, so the app
    // starts as a member.
    loggedIn()
    // The profile lists a single UI entry at the TOP location, so the given page is the only one
    // the main screen can show.
    tvApi.answer(
        "GET", "profile",
        """{"ui":{"ui":[{"id":"$id","fallbackTitle":"$id","location":"TOP","mainComponent":{"id":"$id","type":"$type"}}]}}"""
    )
    // setup() takes the activity through create, start and resume before the wait begins.
    hostScreen = Robolectric.buildActivity(HostScreen::class.java).setup()
    waitUntil { host.supportFragmentManager.findFragmentById(R.id.host_content) is T }
    return host.supportFragmentManager.findFragmentById(R.id.host_content) as T
}

/** The screen shown over the main screen's pages, once it is a [T]. */
inline fun <reified T : Fragment> shownScreen(): T {
    // Screens opened over the pages go into the activity's content frame rather than host_content.
    waitUntil { host.supportFragmentManager.findFragmentById(android.R.id.content) is T }
    return host.supportFragmentManager.findFragmentById(android.R.id.content) as T
}

/** The holder at [position] of the list, scrolled into view and bound. */
fun RecyclerView.holderAt(position: Int): RecyclerView.ViewHolder {
    // A position outside the laid-out range has no holder until the list scrolls there and binds
    // it.
    scrollToPosition(position)
    var holder: RecyclerView.ViewHolder? = null
    // The lambda stores the holder found on the successful pass, so the non-null assertion below
    // cannot fail.
    waitUntil { holder = findViewHolderForAdapterPosition(position); holder != null }
    return holder!!
}
