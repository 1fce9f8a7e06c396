/*
 * Drives the QR scanner presenter under Robolectric, with a shadow camera and a callback that
 * records each report as a string. Each test then compares the ordered list of reports.
 * scanOnResume follows the real sequence: create the preview view, fire surfaceCreated on its fake
 * surface holder, then resume. The cases are a back camera opening, no camera at all, no
 * permission, and the camera released on pause and reopened on resume.
 */
package app.res

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.SurfaceView
import app.norvator.tv.norvator.login.qr.QRScanningActivity
import app.norvator.tv.norvator.login.qr.ui.CameraSourcePreview
import app.norvator.tv.norvator.login.qr.ui.GraphicOverlay
import barcode.OverlayGraphic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class QrScannerPresenterTest {

    /**
     * Ordered log of callback calls. A detector failure, an error message and a scan each add one
     * entry.
     */
    private val reports = mutableListOf<String>()
    private val callback = object : QRScanningActivity.Callback {
        override fun onDetectorUnavailable() {
            reports += "detector unavailable"
        }

        override fun onError(message: String) {
            reports += message
        }

        override fun onBarcodeScanned(rawValue: String?) {
            reports += "scanned $rawValue"
        }
    }
    /**
     * A plain activity taken through create, start and resume supplies the context for the preview
     * and the overlay.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val preview = CameraSourcePreview(activity)
    private val presenter = QrScannerPresenter(preview, GraphicOverlay<OverlayGraphic>(activity), callback)

    private fun allowCamera() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
    }

    private fun scanOnResume() {
        presenter.createView(activity)
        // Expects the preview's first child to be its SurfaceView; the cast fails otherwise.
        val holder = shadowOf(preview.getChildAt(0) as SurfaceView).fakeSurfaceHolder
        // Iterates over a copy, so a callback that registers or unregisters during surfaceCreated
        // cannot disturb the loop.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        presenter.onResume()
    }

    @Test
    fun backCameraPreviewStartsOnResume() {
        allowCamera()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })

        scanOnResume()

        assertEquals(0, ShadowCamera.getLastOpenedCameraId())
        // Under Robolectric the detector is expected to be reported unavailable, yet camera 0
        // still opens.
        assertEquals(listOf("detector unavailable"), reports)
    }

    @Test
    fun deviceWithoutCameraIsReported() {
        allowCamera()
        ShadowCamera.clearCameraInfo()

        scanOnResume()

        // With no camera info, the not-found message key follows the detector report.
        assertEquals(listOf("detector unavailable", "sg.ui.account.qr.camera.not_found"), reports)
    }

    @Test
    fun withoutCameraPermissionNothingStarts() {
        // The camera feature is present but the permission is never granted, so no report at all
        // is expected, not even the detector one.
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)

        scanOnResume()

        assertEquals(emptyList<String>(), reports)
    }

    @Test
    fun leavingTheScreenReleasesTheCameraAndComingBackOpensItAgain() {
        allowCamera()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        // Reads the presenter's private cameraSource and then its camera field by reflection on
        // every call, so each call sees the Camera held at that moment.
        val camera = { ReflectionHelpers.getField<Camera?>(ReflectionHelpers.getField(presenter, "cameraSource"), "camera") }
        scanOnResume()
        val first = camera()!!

        presenter.onPause()
        assertTrue(shadowOf(first).isReleased)
        presenter.onResume()
        // After resume the presenter holds a new Camera that is not released.
        assertFalse(shadowOf(camera()!!).isReleased)
    }
}
