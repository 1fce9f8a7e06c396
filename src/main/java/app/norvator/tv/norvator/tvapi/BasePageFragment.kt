/*
 * Gives page fragments injected translation, config and preference services, plus a single
 * analytics event on resume. Fragments that are BaseTvApiFragment take their page identity from
 * fragment arguments, falling back to currentPage(). Other fragments report an empty display name
 * and no params. The sent flag lives in the arguments bundle, so later resumes with the same
 * arguments skip the event.
 */
package app.norvator.tv.norvator.tvapi

import android.os.Bundle
import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsTracker
import app.analytics.EventSource
import app.config.ConfigSource
import app.core.TranslationService
import app.dialogs.AnalyticsProvider.AnalyticsHelperProvider
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.base.BaseFragment
import javax.inject.Inject

open class BasePageFragment : BaseFragment(), EventSource {
    /**
     * Both getters ask the provider on every access instead of caching.
     */
    protected val analyticsService: AnalyticsEvents get() = AnalyticsHelperProvider.events()
    protected val analyticsReporter: AnalyticsTracker get() = AnalyticsHelperProvider.tracker()

    @Inject lateinit var translator: TranslationService
    @Inject lateinit var flavorConstants: ConfigSource
    @Inject lateinit var sharedPrefs: UserPreferences

    override val displayName: String get() {
        // only tv api fragments carry page arguments
        if (this !is BaseTvApiFragment<*>) {
            return ""
        }
        // If the key is present but holds null, getString yields null and the elvis falls back to
        // currentPage().id.
        return if (arguments?.containsKey("current_page_id") == true) {
            arguments?.getString("current_page_id") ?: currentPage().id
        } else {
            currentPage().id
        }
    }

    override fun getEventName() = ""

    override val name: String get() = getEventName()

    open fun shouldTrackOnResume() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injecting before super.onCreate sets the lateinit fields before the base onCreate runs.
        ExApplication.injector().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        // the event is sent only once; the flag is kept in the fragment arguments
        val isEventSent = arguments?.getBoolean(KEY_EVENT_SENT) == true
        // A null result, from a blank name or an already sent flag, skips the whole block.
        val eventToTrack = analyticsName.takeUnless { it.isBlank() || isEventSent }

        eventToTrack?.apply {
            ExApplication.analyticsComponent().analyticsEvents().trackEvent(this, params)
            (arguments ?: Bundle()).apply {
                putBoolean(KEY_EVENT_SENT, true)
                arguments = this
            }
        }
        super.onResume()
    }

    /**
     * With page_id "home" and displayName "p1" this gives "home, p1". A missing page_id gives
     * "null, p1".
     */
    override val params: Map<String, String>? get() =
            if (this is BaseTvApiFragment<*>) mapOf("page_id" to "${arguments?.getString("page_id")}, $displayName")
            else null

    companion object {
        private const val KEY_EVENT_SENT = "key_event_sent"
    }
}
