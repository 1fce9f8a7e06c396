/*
 * Shows the list footer in one of two states. showLoading shows only the spinner and removes the
 * click action; showText shows only the message and makes the whole footer clickable. Each call
 * sets both views, so the states can switch in any order.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.R

/**
 * The last entry of an asset list: a spinner, or a text that does something when clicked.
 */
class FooterHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(VIEW_TYPE, parent, false)) {

    private val progress: ProgressBar = itemView.findViewById(R.id.footer_progress)
    private val text: TextView = itemView.findViewById(R.id.footer_text)

    fun showLoading() {
        progress.isVisible = true
        text.isVisible = false
        // Without this, a click during loading would run the last showText action.
        itemView.setOnClickListener(null)
    }

    fun showText(message: String?, onClick: () -> Unit) {
        progress.isVisible = false
        text.isVisible = true
        text.text = message
        itemView.setOnClickListener { onClick() }
    }

    companion object {
        /**
         * The layout id also serves as the view type.
         */
        val VIEW_TYPE = R.layout.item_list_footer
    }
}
