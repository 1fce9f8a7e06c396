/*
 * Binds a list of channels into guide rows, where each row shows a logo, a label, a favourite
 * toggle and a programs strip. Rows are diffed by channel asset id. Favourite state is read from
 * the optional view model at bind time and re-read after each successful toggle. The shared scroll
 * subject and the scroll model's timestamp are passed to every programs strip, so all rows start
 * from the same time. The view model must be set before binding for favourites to show.
 */
package app.di.tvguide

import reactive.Subject
import datetime.DateTimeUtil
import app.config.ConfigSource
import app.core.TranslationService
import app.dialogs.DialogManager
import app.injection2.AssetItemSizeFinder
import app.res.ResourceLayouts
import app.res.ViewIds
import app.resources.colors.ColorIds
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.library.collection.AssetLabelBinder
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView
import app.analytics.AnalyticsTracker
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import views.inflate
import kotlinx.coroutines.launch
import scope.ViewScopes
import imaging.ImageLoader
import accessibility.AccessibilityHelper
import accessibility.AccessibilityRole
import tv.norvator.norvator_components.ActivityComponents
import tv.norvator.norvator_components.FontImageView

/**
 * selectedDate and the scroll model are read on every bind, so changes affect only rows bound
 * afterwards.
 */
class SlotMachineGuideAdapter(
    private val scrollTimestampSubject: Subject<ScrollTimestamp>,
    var selectedDate: Long,
    private val slotMachineGuideScrollModel: ScrollTimestamp,
    private val translator: TranslationService,
    private val flavorConstants: ConfigSource,
    private val assetsItemSizeFinder: AssetItemSizeFinder,
    private val isDemoUser: Boolean,
    private val onFavouriteClicked: suspend (inChannel: BouquetChannelModel, favourite: Boolean) -> Boolean,

) : ListAdapter<BouquetChannelModel, SlotMachineGuideAdapter.ChannelViewHolder>(ChannelDiffCallback()) {

    /**
     * When this is null, every channel reads as not favourite and toggling leaves the local state
     * false.
     */
    var viewModel: GuideViewModel? = null


    inner class ChannelViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Cached for the currently bound channel. It is refreshed in bind and after a successful
         * toggle.
         */
        private var isFavourite: Boolean = false
        private val channelIcon = itemView.findViewById<ImageView>(ViewIds.channel_icon)
        private val assetLabel = itemView.findViewById<TextView>(ViewIds.asset_label)
        private val favClickableView = itemView.findViewById<View>(ViewIds.fav_clickable_view)
        private val programsContainer = itemView.findViewById<SlotMachineGuideProgramsItemView>(ViewIds.programs_container)
        private val favouriteButton = itemView.findViewById<FontImageView>(ViewIds.favourite_button)

        /**
         * The coroutine runs in a scope tied to the row's view.
         */
        private fun launchFavouriteToggle(inChannel: BouquetChannelModel, view: View) {
            ViewScopes.scopeOf(itemView).launch { toggleFavourite(inChannel) }
        }

        /**
         * Asks for the opposite of the cached state, and changes nothing if the callback returns
         * false.
         */
        private suspend fun toggleFavourite(inChannel: BouquetChannelModel) {
            val success = onFavouriteClicked(inChannel, !isFavourite)
            if (success) {
                // This must run before updateFavouriteState, while !isFavourite still means the
                // requested state. Run afterwards, the toast would report the wrong action.
                showFavouriteToast(!isFavourite)
                updateFavouriteState(inChannel.channelAsset.id)
                updateFavouriteIcon()
            }
        }

        private fun showFavouriteToast(mIsFavourite: Boolean) {
            val translationKey = if (mIsFavourite) "sg.ui.notification.favorite.added" else "sg.ui.notification.favorite.removed"
            DialogManager.showNotification(itemView, translator.translateArgs(translationKey))
        }

        /**
         * State is re-read from the view model's set after toggling, not flipped locally. For
         * example, a channel absent from the set becomes favourite only if toggleFavorite adds it.
         */
        private fun updateFavouriteState(channelId: String) {
            viewModel?.toggleFavorite(channelId)
            isFavourite = viewModel?.favoriteChannels?.contains(channelId) ?: false
        }

        /**
         * Both the icon code and the colour follow isFavourite, so call this only after the flag
         * is current.
         */
        private fun updateFavouriteIcon() {
            val favouriteColor = if (isFavourite) ColorIds.titleColor else ColorIds.iconGrayActive
            favouriteButton.setIcon(
                controlCode = if (isFavourite) "e917" else "e916",
                color = ResourcesCompat.getColor(favouriteButton.context.resources, favouriteColor, null)
            )
        }

        fun bind(channel: BouquetChannelModel) {
            val asset = channel.channelAsset

            // Computed first, because the content description and the icon below depend on it.
            isFavourite = viewModel?.favoriteChannels?.contains(asset.id) ?: false

            ImageLoader.load(channelIcon, asset.images.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO).urlForViewOrNull(itemView))

            AssetLabelBinder.bind(assetLabel, channel.channelAsset.assetLabel, 4)

            // Init favourite functionality
            favClickableView.apply {

                AccessibilityHelper.setRole(favClickableView, AccessibilityRole.BUTTON)
                // Demo users get the header tooltip text regardless of favourite state. For
                // example, a favourite channel for a demo user still gets "channel_header".
                val translationKey = when {
                    isDemoUser -> "sg.ui.tooltip.channel_header"
                    isFavourite -> "sg.ui.action.fav.remove"
                    else -> "sg.ui.action.fav.set"
                }
                val contentDescription = "${asset.title} : ${translator.translateArgs(translationKey)}"
                setContentDescription(contentDescription)
                setOnClickListener { view -> launchFavouriteToggle(channel, view) }
            }

            // Only the icon is hidden for demo users. The clickable view keeps its listener.
            favouriteButton.setVisibility(
                if (isDemoUser) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            )

            updateFavouriteIcon()

            // The start time comes from the scroll model on each bind. For example, a timestamp of
            // 0 becomes 15 o'clock on selectedDate.
            programsContainer.bind(
                channel,
                selectedDate,
                scrollTimestampSubject,
                // When there is no timestamp provided we use 15:00 as a default
                if (slotMachineGuideScrollModel.timestamp <= 0) DateTimeUtil.timestampAt(selectedDate, 15)
                else slotMachineGuideScrollModel.timestamp,
                viewModel,
                assetsItemSizeFinder
            )
        }

        fun showFavouriteTooltip() {
            // Returns without showing the coach mark when the row's context is not an Activity.
            val activity = itemView.context as? Activity ?: return
            val overlayInfo = ActivityComponents.from(activity)
            AnalyticsTracker.showCoachMark("TVGUIDE_FAV", translator, flavorConstants, favouriteButton, overlayInfo)
            overlayInfo.show()
        }

        fun recycle() {
            programsContainer.recycle()
        }
    }

    /**
     * Delegates to ListAdapter's current list for the given position.
     */
    fun getChannelAt(position: Int): BouquetChannelModel? = getItem(position)

    /**
     * The coach mark is requested each time position 0 is bound, not just once.
     */
    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = getItem(position)
        holder.bind(channel)

        if (position == 0) {
            holder.showFavouriteTooltip()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        // Inflating through the parent gives the view layout params, which the width override
        // below relies on.
        val mView = parent.inflate(ResourceLayouts.slot_machine_guide_channel_item)

        // Override the width set by the layout
        val lp = mView.layoutParams
        lp.width = assetsItemSizeFinder.itemWidth()

        return ChannelViewHolder(mView)
    }

    /**
     * Lets the programs strip release its state before the holder is reused for another channel.
     */
    override fun onViewRecycled(holder: ChannelViewHolder) {
        super.onViewRecycled(holder)
        holder.recycle()
    }

    /**
     * Identity is the channel asset id, and contents use full equality. A channel with the same id
     * but changed data is rebound in place rather than moved.
     */
    class ChannelDiffCallback : DiffUtil.ItemCallback<BouquetChannelModel>() {

        override fun areItemsTheSame(
            oldItem: BouquetChannelModel,
            newItem: BouquetChannelModel
        ): Boolean = oldItem.channelAsset.id == newItem.channelAsset.id

        override fun areContentsTheSame(
            oldItem: BouquetChannelModel,
            newItem: BouquetChannelModel
        ): Boolean = oldItem == newItem
    }
}
