/*
 * Shows one icon-font glyph by building a drawable with fontDrawable and tinting it with a colour
 * the view keeps between calls, so setIcon without a colour, and setIconResId, reuse the last
 * tint.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view that shows one icon-font glyph, see [FontDrawable]. */
class FontImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** The glyph shown, as its hex code point, or null before any icon is set. */
    var iconCode: String? = null
        private set

    /**
     * Starts white, so an icon set before any colour is given is tinted white.
     */
    private var iconColor: Int = Color.WHITE

    /** Shows the glyph [controlCode]; [color] replaces the icon colour, else the last one stays. */
    fun setIcon(controlCode: String, color: Int? = null) {
        color?.let { iconColor = it }
        iconCode = controlCode
        setImageDrawable(fontDrawable(context, controlCode) { setTint(ColorStateList.valueOf(iconColor)) })
    }

    fun setIconResId(controlCode: String) = setIcon(controlCode)
}
