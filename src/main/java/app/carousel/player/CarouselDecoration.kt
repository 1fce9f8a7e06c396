/*
 * Sets equal horizontal insets on each item, so two neighbours sit twice the margin apart, e.g. 32
 * px for a margin of 16.
 */
package app.carousel.player

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps [margin] pixels on both sides of every carousel page.
 */
class CarouselDecoration(private val margin: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = margin
        outRect.right = margin
    }
}
