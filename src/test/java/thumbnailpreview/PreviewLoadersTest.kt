/*
 * A Robolectric test of the app's thumbnail preview loader. The provider records each position it
 * is asked for, and the position source is fixed at 42 000 ms. start() must ask once for that
 * position and make the hidden ImageView visible, and stop() must hide it again.
 */
package thumbnailpreview

import android.net.Uri
import android.view.View
import android.widget.ImageView
import app.norvator.tv.norvator.model.thumbnails.ThumbnailDescription
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreviewLoadersTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theAppsLoaderShowsTheThumbnailAtThePositionUntilStopped() {
        // The flavour turns thumbnail seeking on.
        assertEquals(true, PreviewLoaders.isPreviewAvailable(app))
        val image = ImageView(app).apply { visibility = View.GONE }
        val asked = mutableListOf<Long>()
        val provider = object : ThumbnailProvider {
            override fun thumbnailAt(position: Long) =
                ThumbnailDescription(Uri.parse("https://img.example/$position.jpg"), position, 1000, 1, 1, 160, 90)
                    .also { asked += position }
        }
        val loader = PreviewLoaders.createPreviewLoader(app, image, provider) { 42_000L }
        loader.start()
        // Comparing pairs checks the asked positions and the visibility in one assertion: there
        // must be exactly one request, for 42 000, and the image must be visible.
        assertEquals(listOf(42_000L) to View.VISIBLE, asked to image.visibility)
        loader.stop()
        assertEquals(View.GONE, image.visibility)
    }
}
