/*
 * Shows the discovery feed: each row in DiscoveryViewModel.discoveryRows becomes one RecyclerView
 * item. getItemViewType picks a type from the row's render type and style, and onCreateViewHolder
 * maps that type to one of several holder classes. onBindViewHolder wraps the row in
 * DiscoveryRowData together with a fresh DiscoveryRowActions, then binds it. At position 0 the
 * view model's title row can take the place of the first row as an extended row, so type selection
 * and binding must make the same choice there. Rows that have a refresh interval register a
 * callback that later rebinds their item, and removals flow back through removeRow.
 */
package app.norvator.tv.norvator.tvapi.discovery

import amplitude.AmplitudeParams
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.discovery.DiscoveryTitleRow
import app.norvator.tv.norvator.model.discovery.isInvalidForExtendedRow
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.Style
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.tvapi.library.collection.showcase.ScrollAwareShowcaseRow
import app.norvator.tv.norvator.tvapi.library.collection.showcase.ShowcaseDescriptionRow
import adapters.AssetAdapter
import app.carousel.player.CarouselView
import app.toolbar.DeviceUtils
import extensions.setMargins
import imagewall.ImageWallLayout
import imagewall.ImageWallViewHolder
import app.res.ViewIds
import utils.ContextUtils
import recycler.BaseViewHolder
import base.ItemData
import app.injection2.DiscoveryViewModel
import java.lang.ref.WeakReference

class DiscoveryRowAdapter(
    private val discoveryViewModel: DiscoveryViewModel,
    private val fragmentViewLifecycleOwner: LifecycleOwner,
    internal val itemClickListener: WeakReference<DiscoveryItemClickListener>,
    private val adapterCallback: WeakReference<DiscoveryAdapterCallback>,
    private val amplitudeParams: AmplitudeParams,
    private val topSpace: Int
) : RecyclerView.Adapter<BaseViewHolder<*, *>>() {

    /**
     * One pool is shared by the nested row recyclers of every holder that receives it, so inner
     * item views can be reused across rows. Both showcase holders and the image wall holder are
     * built without it.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * Only position 0 can be extended, and only while the view model's title row is not invalid
     * for that use.
     */
    private fun isExtendedRowPosition(position: Int) =
        position == 0 && !discoveryViewModel.discoveryTitleRow.isInvalidForExtendedRow()

    override fun getItemViewType(position: Int): Int {
        // This holds VIEW_TYPE_MODIFICATION (5) when the row is extended, otherwise 0.
        val hasExtendedRow = if (isExtendedRowPosition(position)) VIEW_TYPE_MODIFICATION else 0
        val discoveryRow = discoveryViewModel.discoveryRows[position]
        return when (discoveryRow.renderType) {
            // The four special render types keep fixed ids unless extended; then they return 5,
            // the first title-row type. For example, a Carousel row at position 0 with a valid
            // title row gets 5, not 15.
            RenderType.ProgramsHighlight -> {
                if (hasExtendedRow == 0) 11 else hasExtendedRow
            }
            RenderType.OfferHighlight -> {
                if (hasExtendedRow == 0) 12 else hasExtendedRow
            }
            RenderType.ImageWall -> {
                if (hasExtendedRow == 0) 13 else hasExtendedRow
            }
            RenderType.Carousel -> {
                if (hasExtendedRow == 0) 15 else hasExtendedRow
            }
            else -> {
                // Other rows add the offset to their style's view type. A style type of 2 gives 2
                // normally and 7 at an extended position; onCreateViewHolder matches these against
                // 0–4 and 5–9.
                hasExtendedRow + discoveryRow.style.viewType
            }
        }
    }

    /**
     * The count is read straight from the view model's list, so any change to that list must be
     * followed by a matching notify call, as removeRow does.
     */
    override fun getItemCount() = discoveryViewModel.discoveryRows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> {
        // The range checks come before the fixed ids, and any type that matches none of them
        // throws.
        return when {
            viewType in DiscoveryRowViewHolder.viewType -> DiscoveryRowViewHolder(DiscoveryRowView(parent.context).apply {
                // The full view type is passed on, so the style check sees the extended offset
                // too.
                setSmallSpaceStyle(Style.isSmallSpaceStyle(viewType))
            }, viewPool)
            viewType in DiscoveryTitleRowViewHolder.viewType -> DiscoveryTitleRowViewHolder(DiscoveryTitleRowView(parent.context).apply {
                setSmallSpaceStyle(Style.isSmallSpaceStyle(viewType))
            }, viewPool)
            // The showcase rows are built with the view model's translator, and the offer row is
            // also given its prefs, signup flag and top space.
            viewType == 11 -> ShowcaseProgramViewHolder(ShowcaseDescriptionRow(parent.context, discoveryViewModel.translator))
            viewType == 12 -> ShowcaseOfferViewHolder(
                ScrollAwareShowcaseRow(
                    parent.context,
                    discoveryViewModel.translator,
                    discoveryViewModel.sharedPrefs,
                    discoveryViewModel.hasSignupOption,
                    topSpace
                )
            )
            viewType == 13 -> ImageWallViewHolder(ImageWallLayout(parent.context))
            viewType == 15 -> CarouselViewHolder(CarouselView(parent.context).apply {
                // This branch only runs for type 15, so the carousel's small-space check always
                // gets 15.
                setSmallSpace(Style.isSmallSpaceStyle(viewType))
            }, viewPool)
            else -> throw IllegalArgumentException("Received unsupported viewType: $viewType")
        }
    }

    /**
     * The cast lets bind take the item data whatever the holder's generic types. The data built
     * below must match the holder class that getItemViewType chose for the same position.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        // The real row is fetched even for an extended position; the actions object and the
        // refresh registration use it, not the title row.
        val discoveryRow = discoveryViewModel.discoveryRows[position]
        // It only picks the image orientation for offer rows.
        val isTablet = DeviceUtils.isTablet(holder.itemView.context)
        // A new actions object is made on every bind, tied to this holder and this row.
        val rowActions = DiscoveryRowActions(holder, this, discoveryRow)
        val viewHolderData =
            when {
                // The extended check comes first, as in getItemViewType, so position 0 binds the
                // title row whatever its render type is.
                isExtendedRowPosition(position) -> ItemData(
                    DiscoveryTitleRowViewHolder.viewType.first(),
                    DiscoveryRowData(
                        discoveryViewModel.discoveryTitleRow,
                        discoveryViewModel,
                        fragmentViewLifecycleOwner,
                        itemClickListener,
                        rowActions,
                        position
                    )
                )
                discoveryRow.renderType == RenderType.ProgramsHighlight ->
                    ItemData(
                        11,
                        DiscoveryRowData(
                            discoveryRow,
                            discoveryViewModel,
                            fragmentViewLifecycleOwner,
                            itemClickListener,
                            rowActions,
                            position
                        )
                    )
                // Only offer rows get an image type: landscape on tablets, portrait otherwise.
                discoveryRow.renderType == RenderType.OfferHighlight ->
                    ItemData(
                        12,
                        DiscoveryRowData(
                            discoveryRow,
                            discoveryViewModel,
                            fragmentViewLifecycleOwner,
                            itemClickListener,
                            rowActions,
                            position,
                            ShowcaseOfferViewHolder.getImageType(isTablet)
                        )
                    )
                discoveryRow.renderType == RenderType.ImageWall ->
                    ItemData(
                        13,
                        DiscoveryRowData(
                            discoveryRow,
                            discoveryViewModel,
                            fragmentViewLifecycleOwner,
                            itemClickListener,
                            rowActions,
                            position
                        )
                    )
                discoveryRow.renderType == RenderType.Carousel ->
                    ItemData(
                        15,
                        DiscoveryRowData(
                            discoveryRow,
                            discoveryViewModel,
                            fragmentViewLifecycleOwner,
                            itemClickListener,
                            rowActions,
                            position
                        )
                    )
                else -> ItemData(
                    DiscoveryRowViewHolder.viewType.first(),
                    DiscoveryRowData(
                        discoveryRow,
                        discoveryViewModel,
                        fragmentViewLifecycleOwner,
                        itemClickListener,
                        rowActions,
                        position
                    )
                )
            }
        (holder as BaseViewHolder<Any, Any>).bind(viewHolderData, adapterCallback)
        // Only rows with a positive refresh value register; for zero or less nothing is scheduled.
        if (discoveryRow.refresh > 0) {
            // Weak references keep the stored callback from holding the row or the holder in
            // memory.
            val weakRow = WeakReference(discoveryRow)
            val weakHolder = WeakReference(holder)
            itemClickListener.get()?.registerRefresh(discoveryRow) {
                weakRow.get()?.lastRefreshTimestamp = getNow()
                weakHolder.get()?.let { viewHolder ->
                    val absoluteAdapterPosition = viewHolder.absoluteAdapterPosition
                    // A holder that is no longer in the adapter reports NO_POSITION and is
                    // skipped.
                    if (absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                        // Posting defers the change notification to the UI thread through the
                        // holder's view.
                        viewHolder.itemView.post { notifyItemChanged(absoluteAdapterPosition) }
                    }
                }
            }
        }
    }

    fun getTopSpace(): Int {
        return topSpace
    }

    /**
     * Holders reach these params through bindingAdapter instead of receiving them in their item
     * data.
     */
    fun getAmplitudeParams() = amplitudeParams

    /**
     * Only the first row with this query is rebound; if no row matches, nothing happens.
     */
    fun notifyQueryChanged(query: String) {
        val index = discoveryViewModel.discoveryRows.indexOfFirst {
            it.query == query
        }

        if (index >= 0){
            notifyItemChanged(index)
        }
    }

    /**
     * Removes the row with the same query as the given row from the view model's rows
     * and notifies the removal. Text rows with a "more" option are never removed.
     * @param discoveryRow the row that is meant to be removed
     */
    internal fun removeRow(discoveryRow: DiscoveryRow) {
        if (discoveryRow.isTextTypeWithMore()) return

        val rows = discoveryViewModel.discoveryRows
        // Rows are matched by query, not by identity, and only the first match is used.
        val rowIndex = rows.indexOfFirst {
            it.query == discoveryRow.query
        }
            .takeIf { it != -1 } ?: return

        // The view model's own instance is removed, not the one passed in.
        val rowDb = rows[rowIndex]

        discoveryViewModel.removeRow(rowDb)
        // The index was taken before the list changed, so it still points to the removed slot.
        notifyItemRemoved(rowIndex)
    }

    companion object {
        // Added to a row's view type when it is shown as the extended first row
        private const val VIEW_TYPE_MODIFICATION = 5
    }

    /**
     * The adapter holds its implementation weakly; onBindViewHolder calls registerRefresh for each
     * row whose refresh value is positive.
     */
    interface DiscoveryItemClickListener {
        fun onSeeAllButtonClick(discoveryRow: DiscoveryRow, deletableType: DeletableType? = null)

        fun onNavClick(navAsset: ShortNav, amplitudeParams: AmplitudeParams?)

        fun onAuthButtonClick(isSignUp: Boolean)

        fun onCloseClick()

        fun onRowClick(discoveryRow: DiscoveryRow)

        fun registerRefresh(discoveryRow: DiscoveryRow, refreshItemCallback: () -> Unit)
    }

    /**
     * Unlike the other row holders, the carousel attaches the shared pool only if it contains a
     * rowRecycler view.
     */
    class CarouselViewHolder(
        itemView: CarouselView,
        viewPool: RecyclerView.RecycledViewPool
    ) : BaseViewHolder<ItemData<DiscoveryRowData<DiscoveryRow>>, Any>(itemView) {

        init {
            itemView.findViewById<RecyclerView>(ViewIds.rowRecycler)?.setRecycledViewPool(viewPool)
        }

        // Position of the row in the feed, starting at 1
        private val getFeedPos: () -> Int = { absoluteAdapterPosition + 1 }

        /**
         * The adapter callback and payloads are ignored, and nothing is bound unless the view is a
         * CarouselView.
         */
        override fun onBind(
            itemData: ItemData<DiscoveryRowData<DiscoveryRow>>,
            callback: Any,
            payloads: List<Bundle>
        ) {
            (itemView as? CarouselView)?.bindRow(itemData.data, getFeedPos)
        }

        companion object
    }

    /**
     * A weak reference to this callback is passed to every holder's bind; holders typed with Any
     * take no part in it.
     */
    interface DiscoveryAdapterCallback {
        fun onScrollProgress(percentage: Float)

        fun setToolbarVisible(visible: Boolean)

        fun getTopOffset(): Int

        fun setHeaderVisible(visible: Boolean)

        /** Shows the page's footer once a full-screen offer row has started to scroll away. */
        fun setFooterVisible(visible: Boolean)
    }

    /**
     * Shows ordinary rows, with types 0–4; it needs a rowRecycler view in its layout to attach the
     * shared pool.
     */
    class DiscoveryRowViewHolder(
        itemView: DiscoveryRowView,
        viewPool: RecyclerView.RecycledViewPool
    ) : BaseViewHolder<ItemData<DiscoveryRowData<DiscoveryRow>>, Any>(itemView) {

        init {
            itemView.findViewById<RecyclerView>(ViewIds.rowRecycler).setRecycledViewPool(viewPool)
        }

        // Position of the row in the feed, starting at 1
        private val getFeedPos: () -> Int = { absoluteAdapterPosition + 1 }

        /**
         * Gives null when the holder is not bound to a DiscoveryRowAdapter.
         */
        private fun getAmplitudeParams(): AmplitudeParams? =
            (bindingAdapter as? DiscoveryRowAdapter)?.getAmplitudeParams()

        override fun onBind(
            itemData: ItemData<DiscoveryRowData<DiscoveryRow>>,
            callback: Any,
            payloads: List<Bundle>
        ) {
            val rowData = itemData.data
            // With a null row nothing is bound, so the view keeps whatever it showed before.
            rowData.row?.let { row ->
                (itemView as DiscoveryRowView).bind(
                    row,
                    rowData.viewModel,
                    rowData.lifecycleOwner,
                    rowData.itemClickListener,
                    getFeedPos,
                    rowData.callback,
                    getAmplitudeParams()
                )
            }
        }

        companion object {
            val viewType = listOf(0, 1, 2, 3, 4)
        }
    }

    /**
     * Shows the view model's title row in place of the first row; unlike DiscoveryRowViewHolder it
     * passes the whole row data and the adapter callback to its view.
     */
    class DiscoveryTitleRowViewHolder(
        itemView: DiscoveryTitleRowView,
        viewPool: RecyclerView.RecycledViewPool
    ) : BaseViewHolder<ItemData<DiscoveryRowData<DiscoveryTitleRow>>, WeakReference<DiscoveryAdapterCallback>>(itemView) {

        init {
            itemView.findViewById<RecyclerView>(ViewIds.rowRecycler).setRecycledViewPool(viewPool)
        }

        // Position of the row in the feed, starting at 1
        private val getFeedPos: () -> Int = { absoluteAdapterPosition + 1 }

        private fun getAmplitudeParams(): AmplitudeParams? =
            (bindingAdapter as? DiscoveryRowAdapter)?.getAmplitudeParams()

        override fun onBind(
            itemData: ItemData<DiscoveryRowData<DiscoveryTitleRow>>,
            callback: WeakReference<DiscoveryAdapterCallback>,
            payloads: List<Bundle>
        ) {
            val rowData = itemData.data
            (itemView as? DiscoveryTitleRowView)?.bind(rowData, callback, getFeedPos, getAmplitudeParams())
        }

        companion object {
            /**
             * These are the values 0–4 of DiscoveryRowViewHolder plus the offset of 5.
             */
            val viewType = listOf(5, 6, 7, 8, 9)
        }
    }

    class ShowcaseOfferViewHolder(
        itemView: ScrollAwareShowcaseRow
    ) : BaseViewHolder<ItemData<DiscoveryRowData<DiscoveryRow>>, WeakReference<DiscoveryAdapterCallback>>(itemView) {

        // Position of the row in the feed, starting at 1
        private val getFeedPos: () -> Int = { absoluteAdapterPosition + 1 }

        override fun onBind(
            itemData: ItemData<DiscoveryRowData<DiscoveryRow>>,
            callback: WeakReference<DiscoveryAdapterCallback>,
            payloads: List<Bundle>
        ) {
            // Every offer row except the first gets a top margin; a row at position 0 gets none.
            if (itemData.data.position != 0) {
                // A margin is set in both branches because recycled views keep their earlier
                // margin; without the reset to 0, a holder reused at position 0 would keep the top
                // spacing.
                itemView.setMargins(top = ContextUtils.getTopSpacing(itemView.context))
            } else {
                itemView.setMargins(top = 0)
            }
            val rowData = itemData.data
            (itemView as? ScrollAwareShowcaseRow)?.bindDiscoveryRow(rowData, callback, getFeedPos)
        }

        companion object {
            /**
             * onBindViewHolder calls this to choose the image orientation of an offer row.
             */
            fun getImageType(isTablet: Boolean): AdapterImageType {
                if (isTablet) {
                    return AdapterImageType.LANDSCAPE
                }
                return AdapterImageType.PORTRAIT
            }
        }
    }

    class ShowcaseProgramViewHolder(
        itemView: ShowcaseDescriptionRow
    ) : BaseViewHolder<ItemData<DiscoveryRowData<DiscoveryRow>>, Any>(itemView) {

        // Position of the row in the feed, starting at 1
        private val getFeedPos: () -> Int = { absoluteAdapterPosition + 1 }

        override fun onBind(
            itemData: ItemData<DiscoveryRowData<DiscoveryRow>>,
            callback: Any,
            payloads: List<Bundle>
        ) {
            val rowData = itemData.data
            // The tablet check is made again on every bind from the holder's context.
            val isTablet = DeviceUtils.isTablet(getContext())
            (itemView as? ShowcaseDescriptionRow)?.bindDescriptionRow(rowData, getFeedPos, isTablet)
        }

        companion object
    }

    /**
     * DiscoveryRowActions implements this. Because it is also a function of a row, a single object
     * can serve as both the asset callback and the removal function.
     */
    interface DiscoveryRowRemovalCallback : AssetAdapter.Callback, (DiscoveryRow) -> Unit {
        fun onRemoveRow(discoveryRowForRemoval: DiscoveryRow)

        /** A row's removal callback is also called as a plain function of the row. */
        override fun invoke(discoveryRow: DiscoveryRow) = onRemoveRow(discoveryRow)
    }
}
