/*
 * Gives each barcode the vision detector finds its own tracker and frame graphic. A new barcode
 * adds its graphic to the overlay and is passed to onDetected once. Updates move the frame and
 * redraw it, and the graphic is removed when the barcode goes missing or tracking ends.
 */
package barcode

import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Follows each detected barcode on the overlay and reports it once, when it first appears.
 */
class BarcodeTracker(
    private val overlay: GraphicOverlay<OverlayGraphic>,
    private val onDetected: (Barcode) -> Unit
) : MultiProcessor.Factory<Barcode> {

    override fun create(barcode: Barcode): Tracker<Barcode> = object : Tracker<Barcode>() {
        private val graphic = OverlayGraphic(overlay)

        override fun onNewItem(id: Int, item: Barcode) {
            graphic.barcode = item
            overlay.add(graphic)
            onDetected(item)
        }

        override fun onUpdate(detections: Detector.Detections<Barcode>, item: Barcode) {
            graphic.barcode = item
            // postInvalidate works from any thread, so the redraw can be requested from the
            // detector's callback.
            overlay.postInvalidate()
        }

        override fun onMissing(detections: Detector.Detections<Barcode>) {
            overlay.remove(graphic)
        }

        override fun onDone() {
            overlay.remove(graphic)
        }
    }
}
