/*
 * Each ConsentItem becomes a full-width TextView built in code. Headings are bound by
 * ConsentItemType. Consents are bound by a private holder that shows the title over the state,
 * makes the row focusable and reports the consent's id to the listener when clicked. ListAdapter
 * diffs submitted lists off the main thread, matching consents by id and headings by equality.
 */
package consentlist

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * The consent list: headings, then one focusable row per consent that reports its id when picked.
 */
class ConsentAdapter(
    private val listener: ConsentListener,
) : ListAdapter<ConsentItem, RecyclerView.ViewHolder>(DIFF) {

    /**
     * The holder type follows the item class, which keeps the casts in onBindViewHolder valid.
     */
    override fun getItemViewType(position: Int): Int = if (getItem(position) is ConsentItem.Type) TYPE else CONSENT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 16dp in pixels: density 2 gives 32.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        return if (viewType == TYPE) ConsentItemType(row) else ConsentViewHolder(row)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is ConsentItem.Type -> (holder as ConsentItemType).bind(item)
            is ConsentItem.Consent -> (holder as ConsentViewHolder).bind(item, listener)
        }
    }

    private class ConsentViewHolder(private val row: TextView) : RecyclerView.ViewHolder(row) {
        fun bind(item: ConsentItem.Consent, listener: ConsentListener) {
            row.text = "${item.title}\n${item.state}"
            row.isFocusable = true
            // Set on every bind, so a recycled row reports the id of the consent it now shows.
            row.setOnClickListener { listener.onConsentSelected(item.id) }
        }
    }

    companion object {
        private const val TYPE = 0
        private const val CONSENT = 1

        private val DIFF = object : DiffUtil.ItemCallback<ConsentItem>() {
            // A consent whose state changed keeps its id, so it is rebound in place rather than
            // removed and inserted.
            override fun areItemsTheSame(oldItem: ConsentItem, newItem: ConsentItem): Boolean =
                if (oldItem is ConsentItem.Consent && newItem is ConsentItem.Consent) oldItem.id == newItem.id else oldItem == newItem

            override fun areContentsTheSame(oldItem: ConsentItem, newItem: ConsentItem): Boolean = oldItem == newItem
        }
    }
}
