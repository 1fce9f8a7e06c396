package app.consent

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import navigation.ConsentNavigator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConsentFragmentTest {

    /** A screen that hosts the consent list, as the app's consent screens would. */
    class Host : AppCompatActivity(), ConsentNavigator {
        val actions = mutableListOf<String>()
        override fun close() {
            actions += "close"
        }

        override fun selectConsent(consentId: String) {
            actions += consentId
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            supportFragmentManager.beginTransaction().add(android.R.id.content, ConsentFragment.newInstance("e900")).commitNow()
        }
    }

    @Test
    fun aTappedConsentOpensAndBackCloses() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = host.findViewById<RecyclerView>(ViewIds.consent_list)
        assertEquals(2, list.childCount)
        list.getChildAt(1).performClick()
        host.findViewById<View>(ViewIds.back).performClick()
        assertEquals(listOf(ConsentViewModel.RESPECT_DATA, "close"), host.actions)
    }
}
