/*
 * Shows a discovery row as a scrolling wall of images. The layout wraps a DiscoveryRowView set to
 * two rows, and the view holder binds into it the row's data, view model, lifecycle owner,
 * listeners and analytics parameters.
 */
package imagewall

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowAdapter
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowData
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView
import base.ItemData
import recycler.BaseViewHolder

/**
 * A discovery row drawn as a wall of images: its assets in [WALL_ROWS] rows that scroll together.
 */
class ImageWallLayout(context: Context) : FrameLayout(context) {

    /**
     * The row count is set once, at creation, and is the same for every wall.
     */
    val rowView = DiscoveryRowView(context).apply { setRowCount(WALL_ROWS) }

    init {
        addView(rowView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    private companion object {
        const val WALL_ROWS = 2
    }
}

class ImageWallViewHolder(itemView: ImageWallLayout) : BaseViewHolder<ItemData<DiscoveryRowData<DiscoveryRow>>, Any>(itemView) {

    /**
     * The position lambda is read each time it is called and is one-based, so the third item
     * reports 3. Analytics parameters are passed only when the adapter is a DiscoveryRowAdapter,
     * else null.
     */
    override fun onBind(value: ItemData<DiscoveryRowData<DiscoveryRow>>, callback: Any, payloads: List<Bundle>) {
        val rowData = value.data
        // An item without a row skips binding, so a reused holder keeps its earlier content.
        val row = rowData.row ?: return
        (itemView as ImageWallLayout).rowView.bind(
            row,
            rowData.viewModel,
            rowData.lifecycleOwner,
            rowData.itemClickListener,
            { absoluteAdapterPosition + 1 },
            rowData.callback,
            (bindingAdapter as? DiscoveryRowAdapter)?.getAmplitudeParams()
        )
    }
}
