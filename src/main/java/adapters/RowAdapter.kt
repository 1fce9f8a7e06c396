/*
 * Declares what a page row exposes for analytics and layout. countProvider wraps itemCount only
 * when the implementer is a RecyclerView adapter, and returns null otherwise. rowId returns feedID
 * by default.
 */
package adapters

import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.tvapi.BaseTvApiFragment

/**
 * An adapter that shows one row of a page, with what the row's tiles report to analytics.
 */
interface RowAdapter {
    val internalId: String?
    val isDeletable: Boolean?
    val renderType: RenderType?
    val mode: BaseTvApiFragment.Mode?
    val tvApiPosition: String?
    var playlist: String?
    val rowTitle: String?
    val feedPos: (() -> Int)?
    var topInset: Int
    val feedID: String?

    /** Reads the number of entries the row holds, when the row is a RecyclerView adapter. */
    fun countProvider(): (() -> Int)? = (this as? RecyclerView.Adapter<*>)?.let { adapter -> { adapter.itemCount } }

    /** The id of the feed the row belongs to. */
    fun rowId(): String? = feedID
}
