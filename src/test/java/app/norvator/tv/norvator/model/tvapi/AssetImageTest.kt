/*
 * Checks how AssetImage builds request URLs on an hdpi screen. A resizable image asks for its
 * type's base size times the density, 1.5 here. The size goes either into w and h query parameters
 * or in place of a resolution placeholder. A fixed size such as LARGE keeps the URL as given.
 */
package app.norvator.tv.norvator.model.tvapi

import android.content.res.Resources
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "hdpi")
class AssetImageTest {

    private fun image(url: String, type: AssetImageType = AssetImageType.LANDSCAPE, size: AssetImageSize = AssetImageSize.AUTOMATICALLY_RESIZABLE) =
        AssetImage(type, size, url)

    @Test
    fun aResizableImageIsAskedForAtItsTypesSizeScaledByTheScreenDensity() {
        assertEquals(1.5f, Resources.getSystem().displayMetrics.density)
        // For a landscape image, 480x270 is 320x180 times 1.5. A portrait image gets 270x405, and
        // a URL that already has a query gets the parameters appended after an ampersand.
        assertEquals("http://img/a?w=480&h=270", image("http://img/a").url)
        assertEquals("http://img/a?x=1&w=270&h=405", image("http://img/a?x=1", AssetImageType.PORTRAIT).url)
        assertEquals("http://img/480x270/a", image("http://img/{resolutionXY}/a").url)
        assertEquals("http://img/{resolutionXY}/a", image("http://img/{resolutionXY}/a", size = AssetImageSize.LARGE).url)
    }

    @Test
    fun hdAndFullHdFollowTheOrientationOfTheImage() {
        assertEquals("http://img/a?w=1280&h=720", image("http://img/a").getHDUrl())
        // HD and full HD swap the sides for portrait images, and an icon's full HD size is a
        // square 144x144.
        assertEquals("http://img/a?w=1080&h=1920", image("http://img/a", AssetImageType.PORTRAIT).getFullHDUrl())
        assertEquals("http://img/a?w=144&h=144", image("http://img/a", AssetImageType.ICON).getFullHDUrl())
    }

    @Test
    fun aRecommendedOrViewSizeIsUsedOnlyWhenBothSidesAreKnown() {
        assertEquals("http://img/a?w=300&h=200", image("http://img/a").urlForRecommendedSize(300, 200))
        // A size with a zero side falls back to the density-scaled default, as does a view that
        // has not been laid out. Once the view is laid out, its 200x100 is used.
        assertEquals("http://img/a?w=480&h=270", image("http://img/a").urlForRecommendedSize(300, 0))
        val view = View(RuntimeEnvironment.getApplication())
        assertEquals("http://img/a?w=480&h=270", image("http://img/a").urlFromView(view))
        view.layout(0, 0, 200, 100)
        assertEquals("http://img/a?w=200&h=100", image("http://img/a").urlFromView(view))
    }
}
