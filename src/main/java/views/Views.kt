/*
 * Extension forms of ViewUtils helpers and image loading, plus text and size helpers that edit the
 * view directly.
 */
package views

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import images.loadImage

fun ViewGroup.inflate(layout: Int): View = ViewUtils.inflate(this, layout)

/** Shows the text, or hides the view when there is none. */
fun TextView.setTextOrHide(value: CharSequence?) {
    text = value
    // Blank text counts as none: whitespace is still set as the text, but the view becomes GONE
    // and takes no layout space.
    visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
}

fun MaterialButton.setButtonText(value: String?) = setTextOrHide(value)

fun TextView.applyStyle(style: Int) = ViewUtils.applyStyle(this, style)

fun View.applyDefaults() = ViewUtils.prepareView(this)

fun View.initLayout() = ViewUtils.prepareView(this)

fun View.resetLayout() = ViewUtils.resetLayout(this)

fun ImageView.displayImage(url: String?) = loadImage(url)

/** Replaces the sizes given; a null size keeps the current one. */
fun View.setDimensions(width: Int? = null, height: Int? = null) {
    // Without layout params there is nothing to edit, so nothing changes.
    val params = layoutParams ?: return
    width?.let { params.width = it }
    height?.let { params.height = it }
    layoutParams = params
}

/**
 * True when the view is shown and on screen. With [bottom], the line [bottom] pixels below the
 * view's top must be on screen; without it, any part of the view is enough.
 */
fun View?.isVisibleOnScreen(bottom: Int? = null): Boolean {
    if (this == null || !isShown) return false
    val visible = Rect()
    if (!getLocalVisibleRect(visible)) return false
    // The rect is in the view's own coordinates: for a 100 px view whose rows 0 to 60 are on
    // screen, 40 passes and 80 fails.
    return bottom == null || bottom in visible.top..visible.bottom
}
