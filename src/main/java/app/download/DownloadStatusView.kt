/*
 * A horizontal row holding an indeterminate spinner and a column with a title and a subtitle. It
 * stays hidden until updateStatus is given a title that is not blank.
 */
package app.download

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import views.setTextOrHide

/**
 * The downloads list's status line: the download an event was about, with a spinner while that
 * download is still waiting.
 */
class DownloadStatusView(context: Context) : LinearLayout(context) {

    private val spinner = ProgressBar(context).apply { isIndeterminate = true }
    private val title = TextView(context)
    private val subtitle = TextView(context)

    init {
        orientation = HORIZONTAL
        visibility = View.GONE
        addView(spinner)
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(title)
            addView(subtitle)
        })
    }

    fun updateStatus(title: String?, subtitle: String?, done: Boolean) {
        // A null or blank title hides the whole row, whatever the subtitle and done flag are.
        visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        this.title.text = title
        this.subtitle.setTextOrHide(subtitle)
        // done hides only the spinner, so a finished event still shows its text.
        spinner.visibility = if (done) View.GONE else View.VISIBLE
    }
}
