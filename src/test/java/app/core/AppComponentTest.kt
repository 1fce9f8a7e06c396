/*
 * Checks when the analytics tracker switches away from the no-op one. Giving consent alone is not
 * enough; the switch shows only after the next provision fetch. The component is asked again after
 * each step, so each check sees the tracker current at that moment.
 */
package app.core

import app.analytics.NoOpAnalyticsTracker
import app.norvator.tv.norvator.ExApplication
import app.tracking.EmarsysAnalyticsHelper
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.TvApiServer
import testing.loggedIn

@RunWith(RobolectricTestRunner::class)
class AppComponentTest {

    @get:Rule
    val tvApi = TvApiServer()

    @Test
    fun analyticsTrackerFollowsTheConsentFromTheNextProvision() {
        loggedIn()
        val component = ExApplication.appComponent()
        assertTrue(component.analyticsTracker() is NoOpAnalyticsTracker)

        component.getUserPreferences().setConsentGiven(true)
        assertTrue(component.analyticsTracker() is NoOpAnalyticsTracker)

        // Even an empty provision response is enough for the fetch to bring in the consent-backed
        // tracker.
        tvApi.answer("GET", "provision", "{}")
        runBlocking { component.provisionRepository.fetchProvision() }
        assertTrue(component.analyticsTracker() is EmarsysAnalyticsHelper)
    }
}
