/*
 * Shows a heading's title in the row the adapter created for it.
 */
package consentlist

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The heading row over the consents of one kind.
 */
class ConsentItemType(private val row: TextView) : RecyclerView.ViewHolder(row) {
    fun bind(item: ConsentItem.Type) {
        row.text = item.title
    }
}
