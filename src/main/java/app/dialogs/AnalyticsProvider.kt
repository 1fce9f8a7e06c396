/*
 * Every accessor resolves to tracker() or events(), which query ExApplication.services() on each
 * call instead of caching. The nested object only offers those two values under more names.
 */
package app.dialogs

import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsTracker
import app.norvator.tv.norvator.ExApplication

/**
 * Static access to the app's analytics, for code built outside the object graph. The tracker and
 * the events are the app component's current ones, read at each call.
 */
object AnalyticsProvider {

    fun tracker(): AnalyticsTracker = ExApplication.services().analyticsTracker()

    fun events(): AnalyticsEvents = ExApplication.services().analyticsEvents()

    /**
     * Returns the same events object as events().
     */
    fun amplitude(): AnalyticsEvents = events()

    object AnalyticsHelperProvider {

        val events: AnalyticsEvents
            @JvmName("eventsValue") get() = AnalyticsProvider.events()

        // JvmName is needed here because the default getter name, getTracker, would clash with
        // getTracker() on the JVM.
        val tracker: AnalyticsTracker
            @JvmName("trackerValue") get() = AnalyticsProvider.tracker()

        val instance: AnalyticsEvents
            get() = AnalyticsProvider.events()

        fun events(): AnalyticsEvents = AnalyticsProvider.events()

        fun tracker(): AnalyticsTracker = AnalyticsProvider.tracker()

        fun get(): AnalyticsEvents = AnalyticsProvider.events()

        fun getTracker(): AnalyticsTracker = AnalyticsProvider.tracker()

        fun getAnalyticsTracker(): AnalyticsTracker = AnalyticsProvider.tracker()
    }
}
