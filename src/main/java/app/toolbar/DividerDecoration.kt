/*
 * Draws divider lines between RecyclerView rows. getItemOffsets reserves space under each row, and
 * onDraw paints into that space. Both ask hasDivider, so the reserved gap and the drawn line agree
 * for every row. The public settings are read on every layout and draw pass rather than captured
 * once.
 */
package app.toolbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.R

/**
 * Draws a line of [dividerSize] pixels under each item, except under the last one unless
 * [drawLastItem], and except under items whose view holder is one of [excludedTypes].
 */
class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {

    val excludedTypes: MutableCollection<Class<*>> = mutableSetOf()
    var dividerSize: Int = context.resources.getDimensionPixelSize(R.dimen.divider_size)
    var drawLastItem: Boolean = false

    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.surface) }

    /**
     * A row with no holder or no adapter position, such as one being removed, gets no divider.
     */
    private fun hasDivider(view: View, parent: RecyclerView, state: RecyclerView.State): Boolean {
        val holder = parent.getChildViewHolder(view) ?: return false
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) return false
        if (excludedTypes.any { it.isInstance(holder) }) return false
        // With 5 items, positions 0 to 3 get dividers and position 4 does not, unless drawLastItem
        // is set.
        return drawLastItem || position < state.itemCount - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = if (hasDivider(view, parent, state)) dividerSize else 0
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent, state)) continue
            // Adding translationY keeps the line attached to a row that is being animated.
            val top = child.bottom + child.translationY
            canvas.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + dividerSize, paint)
        }
    }
}
