/*
 * Runs a QR-only barcode detector on a camera preview and reports each decoded value to the
 * callback. createView builds the detector, tracker and CameraSource and returns null in every
 * branch, so it is called only for these side effects. Afterwards onResume starts the preview,
 * onPause stops it and onDestroy releases the source. Decoded barcodes flow from BarcodeTracker
 * through handleBarcode to callback.onBarcodeScanned, while start failures go to the log or to
 * callback.onError.
 */
package app.res

import android.app.Activity
import android.hardware.Camera
import android.util.Log
import android.view.View
import app.norvator.tv.norvator.login.qr.QRScanningActivity
import app.norvator.tv.norvator.login.qr.ui.CameraNotFoundException
import app.norvator.tv.norvator.login.qr.ui.CameraSourcePreview
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import barcode.BarcodeTracker
import barcode.OverlayGraphic
import camera.CameraSource
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException
import scanner.ScannerLifecycle
import utils.ContextUtils

class QrScannerPresenter(
    private val preview: CameraSourcePreview,
    private val graphicOverlay: GraphicOverlay<OverlayGraphic>,
    private val callback: QRScanningActivity.Callback,
) : ScannerLifecycle {

    private var cameraSource: CameraSource? = null

    companion object {
        private const val TAG = "QRScanningActivity"
    }

    /**
     * Without camera access nothing is built, cameraSource stays null, and every later onResume
     * does nothing.
     */
    override fun createView(activity: Activity): View? = if (ContextUtils.canUseCamera(activity)) {
        @Suppress("DEPRECATION") val barcodeDetector = BarcodeDetector.Builder(activity.applicationContext)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
        val barcodeFactory = BarcodeTracker(graphicOverlay) { handleBarcode(it) }
        barcodeDetector.setProcessor(MultiProcessor.Builder(barcodeFactory).build())

        if (!barcodeDetector.isOperational) {
            // NOTE: The dependencies are not yet available.
            Log.w(TAG, "Detector dependencies are not yet available.")
            // Setup carries on after this notice, so the camera source is still built and started
            // on resume.
            callback.onDetectorUnavailable()
        }
        val builder = CameraSource.Builder(activity.applicationContext, barcodeDetector)
            .setFacing(0)
            .setRequestedPreviewSize(1600, 1024)
            .setRequestedFps(15.0f)
        @Suppress("DEPRECATION")
        cameraSource = builder
            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
            .build()
        null
    } else null

    override fun onResume() {
        startCameraSource()
    }

    override fun onStart() { //no-op
    }

    override fun onStop() { //no-op
    }

    /**
     * Clearing the field after release makes a later startCameraSource skip the released source.
     */
    override fun onDestroy() {
        cameraSource?.release()
        cameraSource = null
    }

    override fun onPause() {
        // Frees the camera; onResume opens it again.
        preview.stop()
    }

    private fun startCameraSource() {
        val cameraSource = this.cameraSource

        if (null != cameraSource) {
            try {
                preview.start(cameraSource, graphicOverlay)
            } catch (e: IOException) {
                Log.e(TAG, "Unable to start camera source.", e)
                // Only the IOException path drops the source, so later resumes stop trying. After
                // CameraNotFoundException the source is kept, and the next onResume tries again.
                this.cameraSource?.release()
                this.cameraSource = null
            } catch (e: CameraNotFoundException) {
                Log.e(TAG, "Unable to start camera source.", e)
                callback.onError("sg.ui.account.qr.camera.not_found")
            }
        }
    }

    private fun handleBarcode(barcode: Barcode) {
        callback.onBarcodeScanned(barcode.rawValue)
    }
}
