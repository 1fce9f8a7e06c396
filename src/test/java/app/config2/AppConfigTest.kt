/*
 * Reads the flavour's config from the application component and checks its TV API endpoint, the
 * alternative endpoints, and flags that must agree in pairs. The main endpoint is resolved through
 * BaseUrlHelper with user preferences, and the same address heads the list of alternatives.
 */
package app.config2

import app.network.BaseUrlHelper
import app.norvator.tv.norvator.ExApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {

    @Test
    fun flavourSetsTheTvApiAndTheFlagsDerivedFromItsOwn() {
        val component = ExApplication.appComponent()
        val config = component.configSource

        assertEquals(
            "https://tvapi-hlm2.tvplatform.example/v1/",
            BaseUrlHelper(component.getUserPreferences()).getBaseUrl(config.tvapiEndpoint)
        )
        assertEquals(
            listOf("https://tvapi-hlm2.tvplatform.example/v1/", "https://tvapi-sta.tvplatform.example/v1/"),
            config.alternativeTvapiEndpoints
        )
        // Each pair is asserted together: isStats with isFirebase, isValleNor with
        // isParentalControl, and in-app purchase and renting both off.
        assertTrue("stats follow Firebase", config.isFirebase && config.isStats)
        assertTrue("guidance follows parental control", config.isParentalControl && config.isValleNor)
        assertEquals("m7cp", config.getAppNameFcm())
        assertFalse("no in-app purchase or renting", config.isInAppPurchase || config.isRenting)
    }
}
