/*
 * The contract between a discovery page and the code that collects its events and runs its header
 * animation. It exposes the page's rows, its ad host and its current section and row settings. It
 * also provides callbacks for refreshed markers, reloading by query and the animating flag.
 * DiscoveryFragment implements it and hands itself to the collectors.
 */
package app.norvator.tv.norvator.tvapi.discovery

import app.norvator.tv.norvator.model.avod.AvodData
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow

/**
 * A discovery page as its event collectors and animations drive it.
 */
interface DiscoveryController {
    /**
     * The page's row loader and query source.
     */
    val vm: PageModel

    /** Where the page shows the ads of its sections, if it shows any. */
    val detailsViewModel: AdsHost?

    /** The page section being shown, whose ads are wanted. */
    val currentSection: String?

    /** The page's last row, which loads more rows when its query changes. */
    val lastRow: DiscoveryRow?

    val rowSource: String?

    val rowSettings: Map<String, String>?

    fun hasLastRow(): Boolean = lastRow != null

    /** Called after the page's rows were refreshed because stop markers changed. */
    fun afterUnitUpdate()

    /** Loads the rows of [query]; [queryChanged] tells whether it differs from the last row's. */
    fun updateDiscovery(query: String, rowSource: String?, rowSettings: Map<String, String>?, queryChanged: Boolean)

    /**
     * DiscoveryFragment reads this flag to ignore toolbar changes while an animation runs.
     */
    fun setAnimating(animating: Boolean)

    /** The page's rows. */
    interface PageModel {
        /** Loads every row's assets again. */
        fun refresh()

        /** The query of the page's rows. */
        fun rowQuery(): String
    }

    /** Shows the ads of a page section. */
    interface AdsHost {
        /**
         * section picks which of the ads in avodData to show.
         */
        fun showAvod(avodData: AvodData, section: String?)
    }
}
