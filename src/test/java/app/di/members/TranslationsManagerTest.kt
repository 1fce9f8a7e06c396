package app.di.members

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.norvator.tv.norvator.tvapi.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AppStart

@RunWith(RobolectricTestRunner::class)
class TranslationsManagerTest {

    @get:Rule
    val app = AppStart()

    @Test
    fun theStartLoadsTheTextsThatTheToolbarAndSettingsShow() {
        val host = app.launch()
        val tabs = host.findViewById<LinearLayout>(R.id.components_container)
        waitUntil { tabs.childCount == 3 }
        assertEquals(listOf("Home", "Library", "Guide"), tabs.children.map { (it as TextView).text.toString() }.toList())

        host.findViewById<LinearLayout>(R.id.icons_container).getChildAt(0).performClick()
        waitUntil { host.findViewById<SettingsItemView?>(R.id.lang)?.title == "Language" }
    }
}
