/*
 * Adds a RecyclerView decoration that puts a bottom offset under every item except the last, so
 * gaps appear only between items.
 */
package app.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves [spacing] pixels between consecutive items of the list. */
fun RecyclerView.setDividerSpacing(spacing: Int) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // With 5 items, positions 0 to 3 get the offset and position 4 gets none. A view at
            // NO_POSITION gets no offset.
            if (position != RecyclerView.NO_POSITION && position < state.itemCount - 1) outRect.bottom = spacing
        }
    })
}
