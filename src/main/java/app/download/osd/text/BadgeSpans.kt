/*
 * Draws text labels as outlined badges inside a SpannableStringBuilder. Each label is appended as
 * plain text and then covered by an ImageSpan whose drawable is a TextBadge, which paints the
 * label inside a rounded outline. appendIconSpans sizes its badges from a fixed sp text size.
 * appendRating sizes its single badge as a share of a given pixel height and takes the label from
 * the authority's rating map. Because the characters stay under the span, the builder's plain text
 * still holds the labels.
 */
package app.download.osd.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.TypedValue
import androidx.core.content.ContextCompat
import app.norvator.tv.norvator.model.parentalControl.PGIconType

/**
 * Appends each label as an outlined badge in the colour [colorRes], with a space between badges
 * when [addSpacing].
 */
fun Context.appendIconSpans(
    icons: List<String>,
    builder: SpannableStringBuilder,
    colorRes: Int,
    addSpacing: Boolean,
) {
    val color = ContextCompat.getColor(this, colorRes)
    // Converts 12sp to pixels for this screen and font scale; at a scaled density of 2.0 this
    // gives 24 px.
    val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, BADGE_TEXT_SP, resources.displayMetrics)
    // Spaces go only between badges, never before the first badge or after the last.
    icons.forEachIndexed { index, label ->
        if (addSpacing && index > 0) builder.append(' ')
        builder.appendBadge(TextBadge(label, color, size))
    }
}

/**
 * Appends the age rating, [imageSize] pixels high, as the label the authority's rating scheme
 * gives it ("16+"); nothing for an asset without a rating.
 */
fun Context.appendRating(
    rating: Int,
    imageSize: Int,
    builder: SpannableStringBuilder,
    pgAuthority: String?,
) {
    // A zero or negative rating adds nothing to the builder, not even a space.
    if (rating <= 0) return
    val ratings = PGIconType.mapPgGuidanceRating(PGIconType.parse(pgAuthority))
    // Takes the last entry, in the map's iteration order, whose key is at most rating. With keys
    // 0, 6, 12, 16 in that order and rating 14, this is the label for 12. If no key qualifies, the
    // label falls back to "14+".
    val label = ratings.entries.lastOrNull { it.key <= rating }?.value ?: "$rating+"
    val color = ContextCompat.getColor(this, android.R.color.white)
    // Text is 60% of imageSize, so 40 px gives 24 px text. Padding then makes the badge 32 px high
    // rather than 40.
    builder.appendBadge(TextBadge(label, color, imageSize * RATING_TEXT_SHARE))
}

private fun SpannableStringBuilder.appendBadge(badge: TextBadge) {
    // start is read before appending, so the span covers exactly the label. EXCLUSIVE_EXCLUSIVE
    // keeps text appended later outside the span.
    val start = length
    append(badge.label)
    setSpan(ImageSpan(badge, ImageSpan.ALIGN_BASELINE), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}

/**
 * A label in a rounded outline.
 */
private class TextBadge(val label: String, color: Int, textSize: Float) : Drawable() {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        this.textSize = textSize
        textAlign = Paint.Align.CENTER
    }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.STROKE
        // Outline thickness follows the text size: 24 px text gives a 2 px stroke.
        strokeWidth = textSize / 12
    }
    private val padding = textSize / 3

    init {
        // ImageSpan sizes the badge from these bounds, which are fixed once here. The width is the
        // label width plus padding on both sides, and the height is the text size plus one
        // padding. For example, 24 px text with 8 px padding and a 30 px wide label gives a 46 by
        // 32 badge.
        setBounds(0, 0, (textPaint.measureText(label) + 2 * padding).toInt(), (textSize + padding).toInt())
    }

    override fun draw(canvas: Canvas) {
        val box = RectF(bounds)
        // Insets the box by the stroke width, so the stroke, which is drawn centred on the path,
        // stays inside the bounds.
        box.inset(outlinePaint.strokeWidth, outlinePaint.strokeWidth)
        canvas.drawRoundRect(box, padding, padding, outlinePaint)
        // Centres the glyphs vertically. Ascent is negative, so subtracting half of descent plus
        // ascent puts the baseline below the box centre.
        val baseline = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(label, box.centerX(), baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
        outlinePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
        outlinePaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

private const val BADGE_TEXT_SP = 12f
private const val RATING_TEXT_SHARE = 0.6f
