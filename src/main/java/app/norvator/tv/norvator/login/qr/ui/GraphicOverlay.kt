/*
 * Keeps a set of graphics drawn over the camera preview and gives each a scale from preview pixels
 * to view pixels. setPreviewSize supplies the preview size. The scale is recomputed at every draw,
 * so Graphic.scaleX and scaleY use the values from the latest draw.
 */
package app.norvator.tv.norvator.login.qr.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * Draws graphics over the camera preview, scaling preview coordinates to the view's size.
 */
class GraphicOverlay<T : GraphicOverlay.Graphic>(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    abstract class Graphic(private val overlay: GraphicOverlay<*>) {
        abstract fun draw(canvas: Canvas)

        fun scaleX(x: Float) = x * overlay.widthScale

        fun scaleY(y: Float) = y * overlay.heightScale
    }

    /**
     * Guarded by its own lock, since add and remove may run on threads other than the drawing one;
     * postInvalidate can request a redraw from any thread.
     */
    private val graphics = mutableSetOf<T>()
    private var previewWidth = 0
    private var previewHeight = 0
    private var widthScale = 1f
    private var heightScale = 1f

    fun setPreviewSize(width: Int, height: Int) {
        previewWidth = width
        previewHeight = height
        postInvalidate()
    }

    fun add(graphic: T) {
        synchronized(graphics) { graphics.add(graphic) }
        postInvalidate()
    }

    fun remove(graphic: T) {
        synchronized(graphics) { graphics.remove(graphic) }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Until a preview size is known, the scale stays 1. A 1280-wide preview in a 1920-wide
        // view gives a width scale of 1.5.
        if (previewWidth > 0 && previewHeight > 0) {
            widthScale = width.toFloat() / previewWidth
            heightScale = height.toFloat() / previewHeight
        }
        synchronized(graphics) { graphics.forEach { it.draw(canvas) } }
    }
}
