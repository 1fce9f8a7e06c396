/*
 * Shows one MaterialButton tab per row inside a horizontal scroll view. Each button keeps its key
 * in its tag. setRows rebuilds every tab and then marks the selected one. select only flips the
 * selected flags, so it can run on its own when only the choice changes. A tap hands the tab's key
 * to the onSelect lambda passed to setRows.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.view.children
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import com.google.android.material.button.MaterialButton

/**
 * The strip of a details page's rows (episodes, single lists, related rows), one tab each, the
 * shown row's tab selected. It scrolls sideways when the tabs do not fit.
 */
class FloatingRelatedRow(context: Context) : HorizontalScrollView(context) {

    /**
     * Told which row a tab chose.
     */
    interface Callback {
        fun onRelatedRowSelected(detailsAssetRow: DetailsAssetRow)
    }

    /**
     * A HorizontalScrollView holds a single child, so the tabs sit in this one horizontal layout.
     */
    private val tabs = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        isHorizontalScrollBarEnabled = false
        addView(tabs)
    }

    /**
     * One tab per row, as (key, title), each telling [onSelect] its key.
     */
    fun setRows(rows: List<Pair<String, String>>, selectedKey: String, onSelect: (String) -> Unit) {
        tabs.removeAllViews()
        rows.forEach { (key, title) ->
            tabs.addView(MaterialButton(context).apply {
                text = title
                // The key kept in the tag is what select compares against later.
                tag = key
                setOnClickListener { onSelect(key) }
            })
        }
        // Runs after all tabs exist, so the selected tab is marked on the new buttons.
        select(selectedKey)
    }

    /** Marks the tab of [key] as the one shown. */
    fun select(key: String) {
        // Each tab is selected only if its tag equals key. An unknown key leaves no tab selected.
        tabs.children.forEach { it.isSelected = it.tag == key }
    }
}
