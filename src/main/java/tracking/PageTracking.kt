/*
 * Reports page views to the analytics tracker, sending the page name itself as the event name, and
 * derives a page name from a context.
 */
package tracking

import android.content.Context
import app.analytics.AnalyticsTracker
import utils.ContextUtils

object PageTracking {

    /**
     * Reports that the page [pageName] was opened.
     */
    fun trackPage(tracker: AnalyticsTracker, pageName: String) {
        tracker.trackEvent(pageName)
    }
}

/**
 * The screen name of the activity this context is, or null for any other context.
 */
fun Context.getPageName(): String? = ContextUtils.contextInfo(this)
