package app.norvator.tv.norvator.migration_process.migration

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import app.norvator.tv.norvator.migration_process.rebranding.MigrationType
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.provision.RegionParameters
import app.norvator.tv.norvator.tvapi.discovery.component
import app.norvator.tv.norvator.tvapi.hostActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import testing.TvApiServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MigrationCoordinatorTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val prompts = MigrationEvent()
    private val prefs get() = component.getUserPreferences()

    /** The coordinator as the region step builds it, its prompts going to [prompts]. */
    private val coordinator by lazy {
        MigrationCoordinator(prefs, prompts, component.getApplication(), component.requestsHelper, component.provisionProvider, component.configSource)
    }

    private fun region(enabled: Boolean = true, stores: List<String>? = listOf("PL"), androidStores: List<String>? = null, delay: Long? = null,
                       forced: List<String>? = null, invite: List<String>? = listOf("AndroidPhone")) =
        RegionParameters(enabled, stores, androidStores, delay, forced, invite)

    private fun start(region: RegionParameters) = runBlocking { coordinator.startMigration(region) }

    @Before
    fun userInPoland() {
        tvApi.answer("GET", "provision", """{"session":{"geoCountryCode":"PL"}}""")
    }

    @Test
    fun anInviteIsShownAtMostOncePerMigrationDelay() {
        assertTrue(start(region(delay = 1000)))
        assertEquals(listOf(MigrationType.INVITE), prompts.replayCache)
        assertFalse(start(region(delay = 1000)))
        prefs.setMigrationTimestamp(getNow() - 1000)
        assertTrue(start(region(delay = 1000)))
        prefs.setMigrationTimestamp(getNow() - TimeUnit.HOURS.toMillis(19))
        assertFalse(start(region()))
        prefs.setMigrationTimestamp(getNow() - TimeUnit.HOURS.toMillis(20))
        assertTrue(start(region()))
    }

    @Test
    fun thePromptNeedsTheRegionFlagTheDeviceAndAStoreOfTheUsersCountry() {
        assertFalse(start(region(enabled = false)))
        assertFalse(start(region(stores = listOf("DE"))))
        assertFalse(start(region(androidStores = listOf("DE"))))
        assertFalse(start(region(invite = listOf("AndroidTV"))))
        assertTrue(prompts.replayCache.isEmpty())
        assertTrue(start(region(stores = listOf("DE"), androidStores = listOf("PL"))))
    }

    @Test
    fun onAndroid8TheVersionProfileDecidesAndForcedWins() {
        runBlocking { component.provisionProvider.getProvision() }
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 26)
        try {
            assertFalse(start(region(invite = listOf("AndroidPhone"))))
            assertTrue(start(region(forced = listOf("AndroidPhone8"), invite = listOf("AndroidPhone8"))))
            assertTrue(start(region(forced = listOf("AndroidPhone8"))))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
        assertEquals(MigrationType.FORCED, prompts.replayCache.last())
    }

    @Test
    fun withTheOtherAppInstalledThePromptOpensItWheneverDue() {
        val app = PackageInfo().apply {
            packageName = "app.norvator.tv.oneapp"
            applicationInfo = ApplicationInfo().also { it.packageName = packageName }
        }
        shadowOf(component.getApplication().packageManager).installPackage(app)
        assertTrue(start(region()))
        assertTrue(start(region()))
        assertEquals(MigrationType.ALREADY_INSTALLED, prompts.replayCache.last())
    }

    @Test
    fun theActionOpensTheOtherAppWhenInstalledElseItsStorePage() {
        val screen = hostActivity()
        val action = MigrationTranslatorFactory.newInstance(prefs, component.getTranslationService(), component.configSource)
        action.openOneAppOrStore(screen, false)
        assertEquals("market://details?id=app.norvator.tv.oneapp", shadowOf(screen).nextStartedActivity.dataString)
        val main = ComponentName("app.norvator.tv.oneapp", "app.norvator.tv.oneapp.Main")
        shadowOf(screen.packageManager).addActivityIfNotPresent(main)
        shadowOf(screen.packageManager).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        action.openOneAppOrStore(screen, true)
        assertEquals(main, shadowOf(screen).nextStartedActivity.component)
    }
}
