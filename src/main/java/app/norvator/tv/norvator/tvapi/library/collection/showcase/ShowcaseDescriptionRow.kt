/*
 * Builds a showcase row from the description layout template. When bound on a tablet, it first
 * attaches a DescriptionLayoutListener to the description view and then hands the data to the base
 * bind.
 */
package app.norvator.tv.norvator.tvapi.library.collection.showcase

import android.content.Context
import app.core.TranslationService
import app.res.ResourceLayouts
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowData
import views.ViewUtils

/**
 * Showcase row that, on tablets, attaches a layout listener to its description.
 */
class ShowcaseDescriptionRow(context: Context, translator: TranslationService) :
    ShowcaseRowBase(context, translator, true) {

    init {
        ViewUtils.applyTemplate(ViewUtils.resolveTemplate(this, ResourceLayouts.showcase_description_row, true))
        initViews()
    }

    private fun addDescriptionLayoutListener() {
        // Does nothing when the description view is absent.
        description?.let { it.viewTreeObserver?.addOnGlobalLayoutListener(DescriptionLayoutListener(it)) }
    }

    fun bindDescriptionRow(
        discoveryRowData: DiscoveryRowData<DiscoveryRow>,
        absoluteAdapterPosition: () -> Int,
        isTablet: Boolean
    ) {
        // Runs on every tablet bind, before the base bind, and does not check for a listener added
        // by an earlier bind.
        if (isTablet) addDescriptionLayoutListener()

        super.bind(discoveryRowData, absoluteAdapterPosition)
    }
}
