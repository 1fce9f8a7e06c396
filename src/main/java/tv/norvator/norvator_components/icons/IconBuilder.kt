/*
 * Builds a glyph drawable with fontDrawable and tints it only when a colour was set, keeping
 * fontDrawable's own colour otherwise; the nested Builder wraps one IconBuilder and forwards color
 * and build to it.
 */
package tv.norvator.norvator_components.icons

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import tv.norvator.norvator_components.fontDrawable

/** Builds an icon-font glyph drawable, white unless given a colour. */
class IconBuilder(private val context: Context, private val glyph: String) {

    private var color: Int? = null

    fun setColor(color: Int): IconBuilder = apply { this.color = color }

    fun build(): Drawable = fontDrawable(context, glyph) { color?.let { setTint(ColorStateList.valueOf(it)) } }

    class Builder(context: Context, name: String) {
        private val builder = IconBuilder(context, name)

        fun color(color: Int): Builder = apply { builder.setColor(color) }

        fun build(): Drawable = builder.build()
    }
}
