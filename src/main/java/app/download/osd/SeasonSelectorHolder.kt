/*
 * Draws a list item with one button per season in a horizontally scrolling row and reports taps
 * with the season's position. bind clears old buttons, then builds new ones from SeasonsItem with
 * the selected index marked. It then scrolls the selected button into view, waiting for a layout
 * pass if the row is not yet laid out. The companion's diffFinder builds change bundles that hold
 * the new selected index.
 */
package app.download.osd

import accessibility.AccessibilityRole
import accessibility.setRole
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.core.TranslationService
import app.res.ResourceLayouts
import app.res.StyleIds
import app.res.ViewIds
import models.SeasonsItem
import base.ViewHolderBase
import base.ItemData
import views.applyStyle
import views.inflate
import views.resetLayout

class SeasonSelectorHolder(
    parent: ViewGroup,
    private val translator: TranslationService,
    private val fromModalCastView: Boolean = false
) : ViewHolderBase<SeasonsItem, SeasonSelectorHolder.SeasonClickListener>(
    parent.inflate(ResourceLayouts.itemSeasonSelector)
) {
    private val seasonItemsLayout = itemView.findViewById<LinearLayout>(ViewIds.seasonItems)
    private val scrollView = itemView.findViewById<HorizontalScrollView>(ViewIds.seasonScroll)
    private val episodesInfo = itemView.findViewById<TextView>(ViewIds.episodesInfo)
    private val seasonContainer = itemView.findViewById<ConstraintLayout>(ViewIds.seasonContainer)
    /**
     * Read once at construction and used as the threshold for deciding whether to scroll.
     */
    val screenWidth: Int = itemView.context.resources.displayMetrics.widthPixels

    interface SeasonClickListener {
        fun onSeasonClick(position: Int, model: SeasonsItem)
    }

    private fun createSeasonView(
        season: String,
        isSeasonSelected: Boolean,
        position: Int,
        model: SeasonsItem,
        callback: SeasonClickListener
    ): TextView =
        AppCompatTextView(ContextThemeWrapper(itemView.context, StyleIds.seasonButton)).apply {
            // Two seasons with the same label get the same view id.
            id = season.hashCode()
            applyStyle(StyleIds.seasonButton)
            resetLayout()

            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Outside the cast modal, the translated short prefix is joined directly to the season
            // label. In the cast modal, the raw label is shown.
            text = if (!fromModalCastView) {
                translator.translateArgs("sg.ui.season.short") + season
            } else {
                season
            }
            setRole(AccessibilityRole.BUTTON)
            isSelected = isSeasonSelected

            setOnClickListener {
                // Reports the button's index along with the whole SeasonsItem, not only the label.
                callback.onSeasonClick(position, model)
            }
        }

    private fun removeSeasonViews() {
        // Only TextView children are removed; any other child of the layout stays in place.
        seasonItemsLayout?.let { layout ->
            // Iterate backwards since views are removed while looping
            for (i in layout.childCount - 1 downTo 0) {
                val child = layout.getChildAt(i)!!
                if (child is TextView) {
                    layout.removeView(child)
                }
            }
        }
    }

    override fun bind(
        itemData: ItemData<SeasonsItem>,
        callback: SeasonClickListener,
        payloads: MutableList<Bundle>?
    ) {
        // Runs first so that rebinding does not stack new buttons on top of old ones.
        removeSeasonViews()
        if (fromModalCastView) {
            // In the cast modal, start and end padding drop to zero, while top and bottom keep
            // their values.
            seasonContainer.setPaddingRelative(
                0,
                seasonContainer.paddingTop,
                0,
                seasonContainer.paddingBottom
            )
        }
        val selectedIndex: Int = itemData.data.selectedIndex

        for ((index, season) in itemData.data.seasons.withIndex()) {
            val isSelected: Boolean =
                (index == selectedIndex)
            val seasonView: TextView =
                createSeasonView(
                    season,
                    isSelected,
                    index,
                    itemData.data,
                    callback
                )
            seasonItemsLayout?.addView(seasonView)
        }
        // The count argument is the number of seasons.
        episodesInfo?.text = translator.translateArgs(
            "sg.ui.season.number_episodes",
            itemData.data.seasons.size
        )
        episodesInfo?.isVisible = false
        // Scroll the selected season into view once the row has been laid out
        if (!seasonItemsLayout.isLaidOut || seasonItemsLayout.isLayoutRequested) {
            seasonItemsLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed on its first call, so the scroll check runs once per bind.
                    v.removeOnLayoutChangeListener(this)
                    // getChildAt returns null for an index outside the children, and then no
                    // scroll happens.
                    val selectedView = seasonItemsLayout.getChildAt(selectedIndex)
                    selectedView?.let {
                        // The right edge is measured within the row and compared with the screen
                        // width. For example, x 900 plus width 200 gives 1100; that is at least
                        // 1080, so the row scrolls to 1100 less its own width: the button ends at its edge.
                        val rightPosition = it.x.toInt() + it.width
                        if (rightPosition >= screenWidth) {
                            scrollView.scrollTo(rightPosition - scrollView.width, 0)
                        }
                    }
                }
            })
        } else {
            // The layout is already current here, so the same right-edge check runs at once.
            val selectedView = seasonItemsLayout.getChildAt(selectedIndex)
            selectedView?.let {
                val rightPosition = it.x.toInt() + it.width
                if (rightPosition >= screenWidth) {
                    scrollView.scrollTo(rightPosition - scrollView.width, 0)
                }
            }
        }
    }

    companion object {
        /**
         * If the old index is 0 and the new one is 2, the bundle holds 2 under the key. Equal
         * indexes give an empty bundle.
         */
        val diffFinder: (SeasonsItem, SeasonsItem) -> Bundle = { old, new ->
            Bundle().apply {
                if (old.selectedIndex != new.selectedIndex) {
                    putInt(KEY_SELECTED_SEASON, new.selectedIndex)
                }
            }
        }
        private const val KEY_SELECTED_SEASON = "key_selected_season"

        /**
         * Returns the same shared lambda on every call.
         */
        fun payloadProvider() = diffFinder
    }
}
