/*
 * Draws one dot per item of a ViewPager2's adapter and colours the current page's dot. attachTo
 * registers two listeners: the page callback moves the selection and redraws, while the adapter
 * observer recounts items, re-measures and redraws.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/** One dot per page of a ViewPager2; the current page's dot is highlighted. */
class ProgressDotsIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val dotSize = resources.getDimensionPixelSize(R.dimen.progress_dot_size)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectedColor = ContextCompat.getColor(context, R.color.titleColor)
    private val idleColor = ContextCompat.getColor(context, R.color.iconGrayActive)

    private var pager: ViewPager2? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var count = 0
    private var selected = 0

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            selected = position
            invalidate()
        }
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = refreshCount()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = refreshCount()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = refreshCount()
    }

    /** Follows [pager] and its current adapter; a later call replaces the pager followed. */
    fun attachTo(pager: ViewPager2) {
        // Dropping the old pager and adapter first keeps them from changing the selection or count
        // after a re-attach.
        this.pager?.unregisterOnPageChangeCallback(pageCallback)
        adapter?.unregisterAdapterDataObserver(dataObserver)
        this.pager = pager
        // Only the adapter set on the pager at this moment is observed; a pager with none yields
        // zero dots.
        adapter = pager.adapter?.also { it.registerAdapterDataObserver(dataObserver) }
        pager.registerOnPageChangeCallback(pageCallback)
        // Starts from the pager's current item rather than waiting for a page change.
        selected = pager.currentItem
        refreshCount()
    }

    private fun refreshCount() {
        count = adapter?.itemCount ?: 0
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Dots and gaps are both dotSize wide, so n dots need 2n − 1 sizes: three 10 px dots
        // measure 30 + 20 = 50 px, and zero dots measure 0 instead of −10.
        val width = if (count == 0) 0 else count * dotSize + (count - 1) * dotSize
        setMeasuredDimension(resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec), resolveSize(dotSize + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val radius = dotSize / 2f
        val centerY = paddingTop + radius
        for (i in 0 until count) {
            paint.color = if (i == selected) selectedColor else idleColor
            // Centres step two dot sizes apart, matching the measured width: with 10 px dots they
            // sit 5, 25 and 45 px past the left padding.
            canvas.drawCircle(paddingLeft + radius + i * 2 * dotSize, centerY, radius, paint)
        }
    }
}
