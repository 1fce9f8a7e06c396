/*
 * Builds a showcase row from its layout template and, whenever its view tree scrolls, passes
 * footer visibility and scroll progress to a discovery adapter callback that it holds weakly. The
 * callback is only set in bindDiscoveryRow, so scrolls before the first bind reach no one. Scroll
 * handling runs only while the bound row data has zero items.
 */
package app.norvator.tv.norvator.tvapi.library.collection.showcase

import android.content.Context
import android.view.ViewTreeObserver
import app.res.ResourceLayouts
import app.settings.store.UserPreferences
import app.core.TranslationService
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowAdapter
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowData
import com.google.android.material.R
import views.ViewUtils
import java.lang.ref.WeakReference
import utils.ContextUtils

/**
 * Showcase row that reports scroll changes to its discovery adapter callback.
 */
class ScrollAwareShowcaseRow(
    context: Context,
    translator: TranslationService,
    sharedPref: UserPreferences,
    hasSignupOption: Boolean,
    topSpace: Int? = null
) : ShowcaseRowBase(context, translator, sharedPref = sharedPref, hasSignupOption = hasSignupOption, topSpace = topSpace) {

    /**
     * Weak reference: once get() returns null, footer and progress updates are silently dropped.
     */
    private var callback: WeakReference<DiscoveryRowAdapter.DiscoveryAdapterCallback>? = null

    /**
     * A single listener instance, kept in a field, which init registers with the view tree
     * observer.
     */
    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener { onScrollChanged(this) }

    init {
        ViewUtils.applyTemplate(
            ViewUtils.resolveTemplate(this, ResourceLayouts.scroll_aware_showcase_row, true)
        )
        initViews()
        // Registered after the template and views are set up, so the first callback already sees
        // the inflated row.
        viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
    }

    private fun onScrollChanged(row: ScrollAwareShowcaseRow) {
        // Returns early when there is no bound data or the data has any items, so only empty rows
        // report scrolling.
        row.currentDiscoveryRowData?.takeIf { it.count() == 0 } ?: return
        // The footer flag comes from ViewUtils.scrollFooterVisible, and its lambda forwards each
        // computed fraction to onScrollProgress.
        callback?.get()?.setFooterVisible(
            ViewUtils.scrollFooterVisible(row) { percentage -> dispatchScrollFraction(row, percentage) }
        )
    }

    private fun dispatchScrollFraction(row: ScrollAwareShowcaseRow, percentage: Float) {
        row.callback?.get()?.onScrollProgress(percentage)
    }

    fun bindDiscoveryRow(
        discoveryRowData: DiscoveryRowData<DiscoveryRow>,
        callback: WeakReference<DiscoveryRowAdapter.DiscoveryAdapterCallback>,
        absoluteAdapterPosition: () -> Int
    ) {
        // Stored before super.bind, so scroll events fired during binding already reach the new
        // callback.
        this.callback = callback
        // An empty row keeps the action bar's height for its image, and a row with assets none. If
        // the attribute does not resolve, the minimum height becomes 0.
        image?.minimumHeight = if (discoveryRowData.count() == 0) ContextUtils.resolveAttrPixels(context, R.attr.actionBarSize) ?: 0 else 0
        super.bind(discoveryRowData, absoluteAdapterPosition)

    }
}
