/*
 * Draws a single text glyph given as a hex code point, scaled to the smaller side of its bounds
 * and centred, with a filled circle as the fallback. Tint, alpha and colour filter are stored and
 * used on each draw, and a stateful tint triggers a redraw on state changes. fontDrawable builds
 * one and applies a setup block to it.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import kotlin.math.min

/**
 * An icon-font glyph as a drawable. [code] is the glyph's code point in hex, such as "e9c1". When
 * the typeface has no such glyph (or the code is no hex number), a solid circle stands in for it.
 * White unless tinted.
 */
class FontDrawable(context: Context, code: String) : Drawable() {

    /**
     * Parsed once: "41" gives code point 65, and non-hex text gives null, which always draws the
     * circle.
     */
    private val glyph: String? = code.toIntOrNull(16)?.let { String(Character.toChars(it)) }
    /**
     * The intrinsic size is 24 dp in pixels, e.g. 72 at density 3.0; drawing itself scales to the
     * bounds instead.
     */
    private val size = (DEFAULT_SIZE_DP * context.resources.displayMetrics.density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private var tint: ColorStateList? = null

    fun setTint(tint: ColorStateList?) = setTintList(tint)

    override fun setTintList(tint: ColorStateList?) {
        this.tint = tint
        invalidateSelf()
    }

    override fun isStateful(): Boolean = tint?.isStateful == true

    /**
     * Redraws on every state change so a stateful tint shows its new color, and reports a change
     * only when the tint is stateful.
     */
    override fun onStateChange(state: IntArray): Boolean {
        invalidateSelf()
        return isStateful
    }

    override fun getIntrinsicWidth(): Int = size

    override fun getIntrinsicHeight(): Int = size

    override fun draw(canvas: Canvas) {
        val box = bounds
        val side = min(box.width(), box.height()).toFloat()
        // Empty or zero-sized bounds draw nothing.
        if (side <= 0f) return
        // Uses the tint's color for the current state, or its default when that state has none;
        // without a tint the color is white.
        paint.color = tint?.getColorForState(state, tint!!.defaultColor) ?: Color.WHITE
        // The text size equals the shorter side, so 48 by 96 bounds draw at 48 px.
        paint.textSize = side
        if (glyph != null && paint.hasGlyph(glyph)) {
            // Ascent is negative, so subtracting half of descent plus ascent puts the baseline
            // where the glyph's vertical middle sits on the box centre.
            val baseline = box.exactCenterY() - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(glyph, box.exactCenterX(), baseline, paint)
        } else {
            // The radius is 0.35 of the side, so a 48 px box gets a 33.6 px wide circle.
            canvas.drawCircle(box.exactCenterX(), box.exactCenterY(), side * PLACEHOLDER_RADIUS, paint)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Always translucent, since the glyph or circle leaves the rest of the bounds empty.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private companion object {
        const val DEFAULT_SIZE_DP = 24
        const val PLACEHOLDER_RADIUS = 0.35f
    }
}

/**
 * Runs setup right after construction, so a tint set there applies from the first draw.
 */
fun fontDrawable(context: Context, code: String, setup: FontDrawable.() -> Unit = {}): Drawable =
    FontDrawable(context, code).apply(setup)
