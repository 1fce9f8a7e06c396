/*
 * Turns the events of one bound discovery row into actions on its view, its adapter or the app.
 * DiscoveryRowAdapter builds a new instance on every bind and passes it to the row's view as its
 * callback. Row removal runs later on the UI thread and ends in DiscoveryRowAdapter.removeRow.
 */
package app.norvator.tv.norvator.tvapi.discovery

import amplitude.AmplitudeParams
import analytics.AssetAmplitudeData
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.tvapi.AssetActions
import app.carousel.player.CarouselView
import utils.ContextUtils
import recycler.BaseViewHolder

class DiscoveryRowActions(
    private val holder: BaseViewHolder<*, *>,
    private val adapter: DiscoveryRowAdapter,
    private val row: DiscoveryRow
) : DiscoveryRowAdapter.DiscoveryRowRemovalCallback {

    override fun onAssetFocused(asset: ShortAsset) {
    }

    /**
     * The removal is posted to the row's own view, so it runs after the current callback returns
     * rather than changing the adapter in the middle of it.
     */
    override fun onRemoveRow(discoveryRowForRemoval: DiscoveryRow) {
        holder.itemView.post {
            removeRowOnUi(adapter, discoveryRowForRemoval)
        }
    }

    override fun onNavClick(navAsset: ShortNav, amplitudeParamsInterface: AmplitudeParams?) {
        // The listener is held weakly, so the click is dropped once the listener has been
        // collected.
        adapter.itemClickListener.get()?.onNavClick(navAsset, amplitudeParamsInterface)
    }

    override fun onAction() {
    }

    override fun onRowSelected(asset: ShortAsset, assetAmplitudeData: AssetAmplitudeData) {
        // The holder's view context is used to open the asset, with the analytics data passed
        // along.
        AssetActions.openAsset(holder.itemView.context, asset, assetAmplitudeData)
    }

    /**
     * This does nothing unless the bound view is a CarouselView; other row views ignore scroll
     * requests.
     */
    override fun onScrolledTo(asset: ShortAsset, position: Int) {
        (holder.itemView as? CarouselView)?.scrollToPosition(position)
    }

    override fun onProgressViewChanged(programView: ProgramView?) {
        (holder.itemView as? CarouselView)?.setupProgressViewForCarouselUpdate(programView)
    }

    override fun onShortClick(short: ShortShort, amplitudeParamsInterface: AmplitudeParams?) {
        // The short opens within this row's query, which is the same key the adapter uses to find
        // rows.
        ContextUtils.openShort(holder.itemView.context, row.query, short, amplitudeParamsInterface)
    }

    override fun onScrollIdle() {
    }

    /**
     * Removes the given row through the adapter.
     * @param adapter the adapter which is currently active
     * @param row the row to remove
     */
    private fun removeRowOnUi(adapter: DiscoveryRowAdapter, row: DiscoveryRow) {
        // The adapter finds the row again by query, so an outdated copy of the row still removes
        // the current entry.
        adapter.removeRow(row)
    }
}
