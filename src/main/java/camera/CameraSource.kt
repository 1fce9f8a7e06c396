/*
 * Builder collects the wanted facing, preview size, frame rate and focus mode. start opens the
 * first matching camera, picks the closest supported size and frame-rate range, sets NV21 and the
 * focus mode where supported, and forwards every preview frame to the detector. stop frees the
 * camera and allows another start; release also frees the detector.
 */
package camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.SystemClock
import android.view.SurfaceHolder
import app.norvator.tv.norvator.login.qr.ui.CameraNotFoundException
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.abs

/**
 * Streams camera preview frames into a vision detector.
 */
@Suppress("DEPRECATION")
class CameraSource private constructor(
    private val detector: Detector<*>,
    private val facing: Int,
    private val requestedWidth: Int,
    private val requestedHeight: Int,
    private val requestedFps: Float,
    private val focusMode: String?
) {
    private var camera: Camera? = null

    /**
     * Size chosen by the last start; null if the camera listed no sizes, and kept after stop.
     */
    var previewSize: Camera.Size? = null
        private set

    @Throws(IOException::class, CameraNotFoundException::class)
    fun start(holder: SurfaceHolder): CameraSource {
        // A second start while running returns at once and ignores the new holder.
        if (camera != null) return this
        val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull { id ->
            Camera.CameraInfo().also { Camera.getCameraInfo(id, it) }.facing == facing
        } ?: throw CameraNotFoundException()
        val opened = Camera.open(cameraId)
        val parameters = opened.parameters
        // Closest by summed width and height distance: for 1024x768, 1280x720 scores 304 and
        // 800x600 scores 392, so 1280x720 wins.
        val size = parameters.supportedPreviewSizes
            .minByOrNull { abs(it.width - requestedWidth) + abs(it.height - requestedHeight) }
        size?.let { parameters.setPreviewSize(it.width, it.height) }
        // Camera frame-rate ranges are in thousandths of a frame per second: 30f gives 30000, so
        // [30000, 30000] scores 0 and [15000, 30000] scores 15000.
        val fps = (requestedFps * 1000).toInt()
        parameters.supportedPreviewFpsRange
            ?.minByOrNull { abs(fps - it[0]) + abs(fps - it[1]) }
            ?.let { parameters.setPreviewFpsRange(it[0], it[1]) }
        // An unsupported or absent focus mode leaves the camera's default in place.
        if (focusMode != null && parameters.supportedFocusModes?.contains(focusMode) == true) {
            parameters.focusMode = focusMode
        }
        parameters.previewFormat = ImageFormat.NV21
        opened.parameters = parameters
        previewSize = size
        // With no preview size the frames are dropped, as their dimensions are unknown.
        opened.setPreviewCallback { data, _ -> size?.let { receiveFrame(data, it) } }
        opened.setPreviewDisplay(holder)
        opened.startPreview()
        camera = opened
        return this
    }

    /**
     * The frame wraps the camera's buffer rather than copying it, and is stamped with time since
     * boot.
     */
    private fun receiveFrame(data: ByteArray, size: Camera.Size) {
        val frame = Frame.Builder()
            .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
            .setTimestampMillis(SystemClock.elapsedRealtime())
            .build()
        detector.receiveFrame(frame)
    }

    fun stop() {
        camera?.apply {
            // The callback is cleared first, so no frame reaches the detector from a camera being
            // released.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    fun release() {
        stop()
        detector.release()
    }

    class Builder(context: Context, private val detector: Detector<*>) {
        private var facing = Camera.CameraInfo.CAMERA_FACING_BACK
        private var width = 1024
        private var height = 768
        private var fps = 30f
        private var focusMode: String? = null

        fun setFacing(facing: Int) = apply { this.facing = facing }

        fun setRequestedPreviewSize(width: Int, height: Int) = apply {
            this.width = width
            this.height = height
        }

        fun setRequestedFps(fps: Float) = apply { this.fps = fps }

        fun setFocusMode(mode: String?) = apply { focusMode = mode }

        fun build() = CameraSource(detector, facing, width, height, fps, focusMode)
    }
}
