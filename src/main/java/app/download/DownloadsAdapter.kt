/*
 * The adapter keeps the current list and the download id of the focused row. Focus listeners set
 * on each bound row write that id, and submit keeps or clears it when a new list comes in.
 * DownloadSettings reads hasSelection to decide keepSelection, and positionOfSelection to scroll
 * back to the row.
 */
package app.download

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.TranslationService
import tv.norvator.download_to_go.exoplayer.model.DownloadEntry
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.DownloadTextFormatter
import views.setTextOrHide

/**
 * The rows of the downloads list: each download's title, series and state. The row the remote
 * is on is the selection, which a new list keeps when it still holds that download.
 */
class DownloadsAdapter(
    private val translator: TranslationService,
    private val onClick: (DownloadEntry) -> Unit,
) : RecyclerView.Adapter<DownloadsAdapter.RowHolder>() {

    private var items: List<DownloadEntry> = emptyList()
    /**
     * Download id of the row holding focus; null when no row has focus, or when the focused
     * download has left the list.
     */
    private var selectedId: String? = null

    init {
        // Item ids come from getItemId, so a row keeps its id across new lists for the same
        // download.
        setHasStableIds(true)
    }

    val hasSelection: Boolean
        get() = selectedId != null

    /**
     * Shows [entries]; without [keepSelection] the selection is dropped.
     */
    fun submit(entries: List<DownloadEntry>, keepSelection: Boolean) {
        items = entries
        // Example: with selection "a", a new list [b, a] submitted with keepSelection keeps "a". A
        // list [b] clears it, and so does any list submitted without keepSelection.
        if (!keepSelection || entries.none { it.info.downloadId == selectedId }) selectedId = null
        // Every row is rebound on each submit, which also sets its click and focus listeners
        // again.
        notifyDataSetChanged()
    }

    /**
     * Returns -1 when nothing is selected or the selected id is not in the list.
     */
    fun positionOfSelection(): Int = items.indexOfFirst { it.info.downloadId == selectedId }

    override fun getItemCount(): Int = items.size

    /**
     * The download id's hash widened to Long, so equal download ids always give equal item ids.
     */
    override fun getItemId(position: Int): Long = items[position].info.downloadId.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder = RowHolder(LinearLayout(parent.context))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val entry = items[position]
        holder.title.text = DownloadTextFormatter.title(entry)
        holder.subtitle.setTextOrHide(DownloadTextFormatter.subtitle(entry))
        holder.state.setTextOrHide(stateText(entry))
        // The listeners capture this binding's entry.
        holder.itemView.setOnClickListener { onClick(entry) }
        // Losing focus clears the selection only if it still points at this row, so a late focus
        // loss cannot wipe a selection another row has already taken.
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) selectedId = entry.info.downloadId
            else if (selectedId == entry.info.downloadId) selectedId = null
        }
    }

    /**
     * Completed and removing rows get null and so no state line. Expired and failed rows get fixed
     * messages, and every other state gets the status text with its progress, such as 40 for 40%.
     */
    private fun stateText(entry: DownloadEntry): String? = when (entry.info.downloadState.state) {
        DownloadState.COMPLETED, DownloadState.REMOVING -> null
        DownloadState.EXPIRED -> translator.translateArgs("sg.ui.download.osd.expired.offline.desc")
        DownloadState.FAILED -> translator.translateArgs("sg.ui.error.something.wrong")
        else -> translator.translateArgs("sg.ui.download.status", entry.info.downloadState.progress)
    }

    /**
     * Rows are built in code as focusable vertical layouts, full width and wrapping their height,
     * so remote focus can land on a row and drive the selection.
     */
    class RowHolder(row: LinearLayout) : RecyclerView.ViewHolder(row) {
        val title = TextView(row.context)
        val subtitle = TextView(row.context)
        val state = TextView(row.context)

        init {
            row.orientation = LinearLayout.VERTICAL
            row.isFocusable = true
            row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            listOf(title, subtitle, state).forEach(row::addView)
            subtitle.visibility = View.GONE
        }
    }
}
