/*
 * Exercises MigrationCoordinator.startMigration. It weighs the region parameters, the provisioned
 * geo country, the device profile, the installed packages and a stored timestamp. When it prompts
 * a move to the other app, it returns true and publishes a MigrationType on the shared
 * MigrationEvent. The coordinator uses the app component's real user preferences, so the time
 * stored by one start decides the next start within the same test. The last tests drive
 * MigrationViewModel.openOneAppOrStore.
 */
package app.norvator.tv.norvator.migration_process.migration

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.migration_process.rebranding.MigrationType
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.provision.RegionParameters
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import testing.TvApiServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MigrationCoordinatorTest {

    @get:Rule
    val tvApi = TvApiServer()

    private val app = RuntimeEnvironment.getApplication()
    private val component = ExApplication.appComponent()
    private val event = MigrationEvent()

    /** The coordinator as the login's view model factory joins it, on a TV in the Netherlands. */
    private val coordinator by lazy {
        // Built lazily, so the leanback feature that makes the device a TV and the provision
        // answer with country NL are set inside the running test, once the tvApi rule is active.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        tvApi.answer("GET", "provision", """{"session":{"geoCountryCode":"NL"}}""")
        MigrationCoordinator(component.getUserPreferences(), event, app, component.requestsHelper, component.provisionProvider, component.configSource)
    }

    /**
     * Builds enabled parameters with store country NL. When forced is true, the AndroidTV profile
     * goes in the forced list and the invite list is null; otherwise it is the reverse.
     */
    private fun params(forced: Boolean = false, countries: List<String> = listOf("NL"), android: List<String>? = null, delay: Long? = null) =
        RegionParameters(true, countries, android, delay, if (forced) listOf("AndroidTV") else null, if (forced) null else listOf("AndroidTV"))

    private fun start(params: RegionParameters) = runBlocking { coordinator.startMigration(params) }

    @Test
    fun anInviteIsPromptedOncePerDelay() {
        // The first invite is prompted and stores its time. An immediate second one is held back
        // by the delay, and a delay of 0 lets it through again.
        assertTrue(start(params()))
        assertEquals(MigrationType.INVITE, event.replayCache.single())
        assertFalse(start(params()))
        assertTrue(start(params(delay = 0)))
    }

    @Test
    fun aForcedMoveIsPromptedEveryTime() {
        // A forced move ignores the stored time, and the event's replay cache still holds one
        // value after two prompts.
        assertTrue(start(params(forced = true)))
        assertTrue(start(params(forced = true)))
        assertEquals(MigrationType.FORCED, event.replayCache.single())
    }

    @Test
    fun anInstalledAppTurnsThePromptIntoOpeningIt() {
        // With the other app's package installed, the prompt becomes ALREADY_INSTALLED and repeats
        // without waiting.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "app.norvator.tv.oneapp" })
        assertTrue(start(params()))
        assertTrue(start(params()))
        assertEquals(MigrationType.ALREADY_INSTALLED, event.replayCache.single())
    }

    @Test
    fun noPromptOutsideTheStoreCountriesOrForAnotherDevice() {
        // Each start fails one condition: NL outside the store countries, an android country list
        // without NL, an invite list naming only the phone profile, and the feature switched off.
        // None of them publishes an event.
        assertFalse(start(params(countries = listOf("BE"))))
        assertFalse(start(params(android = listOf("BE"))))
        assertFalse(start(params().copy(inviteList = listOf("AndroidPhone"))))
        assertFalse(start(params().copy(isMigrationToOneAppEnabled = false)))
        assertTrue(event.replayCache.isEmpty())
    }

    @Test
    fun theOtherAppOpensWhenInstalledElseItsStorePage() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val model = MigrationViewModel(component.getUserPreferences(), component.getTranslationService(), component.configSource)
        model.openOneAppOrStore(screen, false)
        // With false, the store page is opened through the intent's data. With true and no
        // launcher entry registered, a view intent without data is started.
        assertEquals("market://details?id=app.norvator.tv.oneapp", shadowOf(screen).nextStartedActivity.dataString)
        model.openOneAppOrStore(screen, true)
        shadowOf(screen).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertNull(it.data) }
    }

    @Test
    fun anInstalledAppWithOnlyATvLauncherEntryOpensThere() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tvEntry = ComponentName("app.norvator.tv.oneapp", "app.norvator.tv.oneapp.TvMain")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(tvEntry)
            addIntentFilterForActivity(tvEntry, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) })
        }
        MigrationViewModel(component.getUserPreferences(), component.getTranslationService(), component.configSource).openOneAppOrStore(screen, true)
        // An activity with a leanback launcher filter is enough for that exact component to be
        // started.
        assertEquals(tvEntry, shadowOf(screen).nextStartedActivity.component)
    }

    @Test
    fun withoutARegionDelayAnInviteWaitsTwentyHours() {
        assertTrue(start(params()))
        // Without a region delay, a stored time 19 hours back is still too early and 20 hours back
        // is enough.
        component.getUserPreferences().setMigrationTimestamp(getNow() - TimeUnit.HOURS.toMillis(19))
        assertFalse(start(params()))
        component.getUserPreferences().setMigrationTimestamp(getNow() - TimeUnit.HOURS.toMillis(20))
        assertTrue(start(params()))
    }

    @Test
    fun onAndroid8TheVersionProfileDecidesAndForcedWins() {
        val tv = params()
        // SDK_INT 26 is Android 8. The device then no longer matches the TV profile, but an
        // AndroidPhone8 entry does, and with that entry in both lists the forced move wins.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 26)
        try {
            assertFalse(start(tv))
            assertTrue(start(tv.copy(forcedList = listOf("AndroidPhone8"), inviteList = listOf("AndroidPhone8"))))
        } finally {
            // Restored in finally, so a failing assertion cannot leave the faked version for code
            // that runs later in the same process.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
        assertEquals(MigrationType.FORCED, event.replayCache.single())
    }
}
