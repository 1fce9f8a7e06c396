/*
 * Draws a green outline around the latest barcode it was given, mapping the barcode's box into
 * view coordinates with the overlay's scaleX and scaleY.
 */
package barcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import com.google.android.gms.vision.barcode.Barcode

/**
 * Frames a detected barcode on the overlay.
 */
class OverlayGraphic(overlay: GraphicOverlay<*>) : GraphicOverlay.Graphic(overlay) {

    /**
     * Volatile because the tracker writes it from detector callbacks while draw reads it.
     */
    @Volatile
    var barcode: Barcode? = null

    private val paint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }

    override fun draw(canvas: Canvas) {
        // Nothing is drawn until a barcode is set.
        val box = barcode?.boundingBox ?: return
        canvas.drawRect(
            RectF(scaleX(box.left.toFloat()), scaleY(box.top.toFloat()), scaleX(box.right.toFloat()), scaleY(box.bottom.toFloat())),
            paint
        )
    }
}
