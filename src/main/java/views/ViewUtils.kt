/*
 * Stateless view helpers, many of them one-line forwarders to AndroidX compat classes or to other
 * functions in this object. Layout helpers edit the view's existing params object in place and
 * assign it back.
 */
package views

import accessibility.AccessibilityHelper
import accessibility.AccessibilityRole
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import app.core.TranslationService
import helpers.AnimationUtils
import utils.getThemeColorRes

object ViewUtils {

    private const val VISIBILITY_ANIMATION_MS = 300L

    fun findOptionalView(root: View, id: Int): View? = root.findViewById(id)

    /**
     * A null view is skipped; otherwise setTextOrHide decides whether the view shows.
     */
    fun setOptionalText(view: TextView?, text: CharSequence?) {
        view?.setTextOrHide(text)
    }

    fun getThemeColorRes(context: Context): Int? = context.getThemeColorRes()

    fun setVisibleAnimated(view: View, visible: Boolean) {
        if (visible) {
            AnimationUtils.fadeIn(view, VISIBILITY_ANIMATION_MS)
        } else {
            AnimationUtils.fadeOut(view, VISIBILITY_ANIMATION_MS, true) {}
        }
    }

    /** A view without layout params gets the full width and its own height. */
    fun prepareView(view: View) {
        // Params that already exist, from XML or a parent, are left untouched.
        if (view.layoutParams == null) {
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /** Inflates [layout] for [parent]; with [attach] the views go into [parent], which is returned. */
    fun resolveTemplate(parent: ViewGroup, layout: Int, attach: Boolean): View =
        LayoutInflater.from(parent.context).inflate(layout, parent, attach)

    fun applyTemplate(view: View) = prepareView(view)

    /**
     * Reports how far [view] has scrolled out of sight, from 0 (all shown) to 1 (all hidden), and
     * returns whether the footer should show: once any part of the view is out of sight.
     */
    fun scrollFooterVisible(view: View, onScroll: (Float) -> Unit): Boolean {
        val height = view.height
        // A view not laid out yet has height 0; it returns false without calling onScroll, which
        // also avoids dividing by zero.
        if (height <= 0) return false
        val visible = Rect()
        // No visible rect counts as fully hidden; otherwise the clipped part is subtracted. A 200
        // px view showing 150 px hides 50, so onScroll gets 0.25 and the footer shows.
        val hidden = if (view.getGlobalVisibleRect(visible)) (height - visible.height()).coerceIn(0, height) else height
        onScroll(hidden.toFloat() / height)
        return hidden > 0
    }

    fun setTransitionName(view: View, name: String) = ViewCompat.setTransitionName(view, name)

    fun applyBackTooltip(view: View, translator: TranslationService) =
        TooltipCompat.setTooltipText(view, translator.translateArgs("sg.ui.action.back"))

    fun setTextAppearanceCompat(textView: TextView, style: Int) = TextViewCompat.setTextAppearance(textView, style)

    fun applyStyle(textView: TextView, style: Int) = setTextAppearanceCompat(textView, style)

    /** Gives a view built in code an id derived from the component it shows. */
    fun setViewIdentifier(view: View, identifier: String) {
        // Equal identifiers always give equal ids, so the view can be found again from its
        // identifier's hashCode.
        view.id = identifier.hashCode()
    }

    /** Adds [child] to [parent], taking it out of any parent it had. */
    fun addChild(parent: ViewGroup, child: View) {
        (child.parent as? ViewGroup)?.removeView(child)
        // The child was taken from any old parent just above, as addView throws
        // IllegalStateException for a child that still has one; re-adding to the same parent moves
        // it to the end.
        parent.addView(child)
    }

    fun removeChild(parent: ViewGroup, child: View) = parent.removeView(child)

    /** Inflates [layout] with [parent]'s layout params, without adding it to [parent]. */
    fun inflate(parent: ViewGroup, layout: Int): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)

    /** Back to its own size and no margins, keeping the kind of layout params its parent needs. */
    fun resetLayout(view: View) {
        val params = view.layoutParams
        if (params == null) {
            // With no params there is no parent type to keep, so plain ViewGroup params are
            // enough.
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return
        }
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        (params as? ViewGroup.MarginLayoutParams)?.setMargins(0, 0, 0, 0)
        // Assigning the params back calls requestLayout; changing their fields alone would not
        // re-measure the view.
        view.layoutParams = params
    }

    fun setHeight(view: View, height: Int) {
        // A view without params is left as it is.
        val params = view.layoutParams ?: return
        params.height = height
        view.layoutParams = params
    }

    /** Enables or disables a view and everything inside it. */
    fun setEnabledState(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            // Every descendant gets the same value, so children's own earlier enabled states are
            // overwritten and not restored.
            for (i in 0 until view.childCount) setEnabledState(view.getChildAt(i), enabled)
        }
    }

    /** Finds the view with [id] under [root] and gives it [role]. */
    fun findViewWithRole(root: View, id: Int, role: AccessibilityRole): View? =
        root.findViewById<View>(id)?.also { AccessibilityHelper.setRole(it, role) }
}
