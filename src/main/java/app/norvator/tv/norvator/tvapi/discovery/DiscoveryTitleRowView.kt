/*
 * Shows a discovery page's title above the page's first row, and keeps the page's own header
 * hidden while any part of that title is visible in the window. bind stores the page callback,
 * clears the remembered visibility, pads the top by the callback's offset, binds the inner row and
 * checks visibility at once. While the view is attached, a scroll listener repeats the check on
 * every scroll. updateHeader calls setHeaderVisible only when the visibility actually changes, so
 * a steady stream of scroll events reaches the callback just once per change.
 */
package app.norvator.tv.norvator.tvapi.discovery

import amplitude.AmplitudeParams
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import app.core.TranslationService
import app.norvator.tv.norvator.model.discovery.DiscoveryTitleRow
import app.settings.store.UserPreferences
import views.ViewUtils
import java.lang.ref.WeakReference

/**
 * The first row of a discovery page shown with the page's title above it. While the title is on
 * screen the page hides its own header; once it scrolls away the header comes back.
 */
class DiscoveryTitleRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    lateinit var sharedPrefs: UserPreferences
    lateinit var translator: TranslationService

    private val titleView = TextView(context).apply { setTextAppearance(android.R.style.TextAppearance_Large) }
    private val rowView = DiscoveryRowView(context)
    private var callback: WeakReference<DiscoveryRowAdapter.DiscoveryAdapterCallback>? = null
    /**
     * Null means nothing has been reported yet. A Boolean never equals null, so the first
     * updateHeader after a bind always tells the callback.
     */
    private var titleShown: Boolean? = null

    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener { updateHeader() }

    init {
        orientation = VERTICAL
        ViewUtils.prepareView(this)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(rowView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setSmallSpaceStyle(smallSpace: Boolean) = rowView.setSmallSpaceStyle(smallSpace)

    fun bind(
        rowData: DiscoveryRowData<DiscoveryTitleRow>,
        callback: WeakReference<DiscoveryRowAdapter.DiscoveryAdapterCallback>,
        feedPosition: () -> Int,
        amplitudeParams: AmplitudeParams?
    ) {
        this.callback = callback
        // Cleared so that a recycled view reports its state to the newly stored callback, even
        // when the visibility is the same as before.
        titleShown = null
        val titleRow = rowData.row ?: return
        titleView.text = titleRow.title
        // The title starts below the page's own header.
        setPadding(paddingLeft, callback.get()?.getTopOffset() ?: 0, paddingRight, paddingBottom)
        rowView.bind(
            titleRow.firstRow,
            rowData.viewModel,
            rowData.lifecycleOwner,
            rowData.itemClickListener,
            feedPosition,
            rowData.callback,
            amplitudeParams
        )
        // Checked once here so the header is right before any scroll happens.
        updateHeader()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is tied to attachment, so a detached view gets no scroll events and holds
        // no registration on a tree it has left.
        viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
        super.onDetachedFromWindow()
    }

    private fun updateHeader() {
        // getGlobalVisibleRect is false when no part of the title lies in the window. A detached
        // view also counts as not shown, which makes the header visible.
        val shown = isAttachedToWindow && titleView.getGlobalVisibleRect(Rect())
        if (shown == titleShown) return
        titleShown = shown
        // The header is visible exactly when the title is not.
        callback?.get()?.setHeaderVisible(!shown)
    }
}
