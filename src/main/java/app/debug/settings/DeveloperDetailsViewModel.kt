/*
 * Supplies the text for the developer details screen. Editor and head office content come from the
 * config source, and a one-line device description is built from the platform provider and user
 * preferences. Opening the licences sends an analytics page event.
 */
package app.debug.settings

import android.icu.util.Calendar
import androidx.lifecycle.ViewModel
import app.analytics.AnalyticsTracker
import app.analytics.AnalyticsTracker.PageType
import app.config.ConfigSource
import app.di.members.PlatformProvider
import app.dialogs.AnalyticsProvider
import app.settings.store.UserPreferences

class DeveloperDetailsViewModel(
        flavorConstants: ConfigSource,
        private val platformProvider: PlatformProvider,
        private val sharedPrefs: UserPreferences
): ViewModel() {

    /**
     * Every "{year}" in the text becomes the current calendar year. The year is read once, when the
     * view model is created.
     */
    private val editorContent = flavorConstants.getAboutEditorContent().replace(YEAR, Calendar.getInstance().get(Calendar.YEAR).toString())
    private val headOfficeContent = flavorConstants.getAboutHeadOfficeContent()

    /**
     * Looked up from AnalyticsProvider on every access, not stored.
     */
    private val analyticsTracker: AnalyticsTracker
        get() = AnalyticsProvider.tracker()

    fun getEditorContent() = editorContent

    /**
     * Builds "model (platform, device name)" and skips any name that is null or blank. For
     * example, model "M1", platform "Android" and a blank device name give "M1 (Android)". A model
     * with no names leaves "M1 " with a trailing space, and when nothing is set the result is
     * empty.
     */
    fun getDeviceInfo(): String {
        val deviceInfo = buildList {
            platformProvider.getPlatformName()?.takeIf { it.isNotBlank() }?.let {
                add(it)
            }

            sharedPrefs.getDeviceName()?.takeIf { it.isNotBlank() }?.let {
                add(it)
            }
        }

        return StringBuilder().apply {
            sharedPrefs.getDeviceModel()?.let {
                append("$it ")
            }

            if (deviceInfo.isNotEmpty()) {
                append("(${deviceInfo.joinToString(", ")})")
            }
        }.toString()
    }

    fun getHeadOfficeContent() = headOfficeContent

    fun openLicenses() {
        analyticsTracker.trackPage(PageType.OPEN_SOURCE_LIBS)
    }

    companion object {
        private const val YEAR = "{year}"
    }
}
