/*
 * SpacingDecoration sets each cell's offsets from its column. It reads the span count from
 * recyclerView's GridLayoutManager on every call, or uses one column for any other layout.
 * GridSpacingItemDecoration uses no edge space and pads the list instead. Two Context helpers read
 * the tile padding and the screen density.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.R
import kotlin.math.roundToInt

/**
 * Spaces the cells of [recyclerView]'s grid: [horizontalSpacing] between columns,
 * [verticalSpacing] between rows and an edge space before the first and after the last column.
 * The edge space is [spacing] pixels, or when not given 16dp at [density]. All cells keep the
 * same width.
 */
open class SpacingDecoration(
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int,
    spacing: Int? = null,
    density: Float = 1f,
    private val recyclerView: RecyclerView,
) : RecyclerView.ItemDecoration() {

    /**
     * With no spacing given, 16dp in pixels: density 2.5 gives 40.
     */
    private val edgeSpacing: Int = spacing ?: (DEFAULT_EDGE_DP * density).roundToInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position is left without offsets.
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (recyclerView.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        // Every cell gets the same total, so the cells keep equal widths.
        val perCell = (2 * edgeSpacing + (spanCount - 1) * horizontalSpacing) / spanCount
        // With edge 16, spacing 8 and 3 columns, perCell is 16: column 0 gets 16 and 0, column 1
        // gets 8 and 8, and column 2 gets 0 and 16. Every gap is then 8 and both edges are 16.
        outRect.left = edgeSpacing + column * (horizontalSpacing - perCell)
        outRect.right = perCell - outRect.left
        // Only the first row gets no top space.
        outRect.top = if (position < spanCount) 0 else verticalSpacing
    }

    private companion object {
        const val DEFAULT_EDGE_DP = 16
    }
}

/**
 * A grid with [paddingLeft] and [paddingRight] around it and [spacing] between cells. The padding
 * goes on the list, which draws into it, so the first and last cells scroll to the screen edges.
 */
class GridSpacingItemDecoration(
    paddingLeft: Int,
    paddingRight: Int,
    spacing: Int,
    recyclerView: RecyclerView,
) : SpacingDecoration(spacing, spacing, 0, recyclerView = recyclerView) {

    /**
     * Only the left and right padding change; top and bottom keep their values.
     */
    init {
        recyclerView.setPadding(paddingLeft, recyclerView.paddingTop, paddingRight, recyclerView.paddingBottom)
        recyclerView.clipToPadding = false
    }
}

/** Space around each asset tile, in pixels. */
val Context.assetPadding: Int
    get() = resources.getDimensionPixelSize(R.dimen.asset_padding)

fun Context.getDensity(): Float = resources.displayMetrics.density
