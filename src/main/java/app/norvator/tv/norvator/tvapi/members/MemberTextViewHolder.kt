/*
 * A header row whose view is a styled text view created in code. Binding only sets the item string
 * as its text.
 */
package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.res.StyleIds
import base.ItemData
import tv.norvator.norvator_components.ComponentDimens

class MemberTextViewHolder(itemView: View) : BaseViewHolder<String>(itemView) {
    /**
     * The cast relies on createView having built a TextView. The callback and payloads are not
     * used.
     */
    override fun bind(
        itemData: ItemData<String>,
        callback: MemberListAdapter.MemberSelectionCallback,
        payloads: List<Bundle>?
    ) {
        (itemView as TextView).text = itemData.item
    }

    companion object {
        fun createView(parent: ViewGroup): MemberTextViewHolder {
            // The themed wrapper applies the member_list_header style to the new text view.
            val view = AppCompatTextView(ContextThemeWrapper(parent.context, StyleIds.member_list_header))
            val lp = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // One dimension sets both the top and bottom margin.
            val dimenPixelSize =
                parent.context.resources.getDimensionPixelSize(ComponentDimens.member_header_margin)
            lp.topMargin = dimenPixelSize
            lp.bottomMargin = dimenPixelSize
            view.layoutParams = lp
            return MemberTextViewHolder(view)
        }
    }
}
