/*
 * Hosts a SurfaceView and starts the given camera source on it once both the source is set and the
 * surface exists, whichever happens second. start and the surface callback both go through
 * startIfReady. startIfReady also passes the preview size to the overlay so graphics can be
 * scaled. stop only stops the source, which stays stored.
 */
package app.norvator.tv.norvator.login.qr.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import camera.CameraSource
import java.io.IOException

/**
 * Shows the camera preview. The camera starts once both a source is given and the surface exists.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val surfaceView = SurfaceView(context)
    /**
     * Tracks the surface lifecycle; the camera is started only while the surface exists.
     */
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null
    private var overlay: GraphicOverlay<*>? = null

    init {
        addView(surfaceView)
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // Set before starting, so startIfReady sees the surface as ready.
                surfaceAvailable = true
                try {
                    startIfReady()
                } catch (e: IOException) {
                    Log.e(TAG, "Could not start the camera source.", e)
                } catch (e: CameraNotFoundException) {
                    Log.e(TAG, "Could not start the camera source.", e)
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Only the flag is cleared; the source is not stopped here.
                surfaceAvailable = false
            }
        })
    }

    @Throws(IOException::class, CameraNotFoundException::class)
    fun start(cameraSource: CameraSource, overlay: GraphicOverlay<*>) {
        this.cameraSource = cameraSource
        this.overlay = overlay
        startIfReady()
    }

    fun stop() {
        cameraSource?.stop()
    }

    private fun startIfReady() {
        val source = cameraSource ?: return
        if (!surfaceAvailable) return
        source.start(surfaceView.holder)
        // Read after start. When it is null, the overlay keeps its previous preview size and
        // scale.
        source.previewSize?.let { overlay?.setPreviewSize(it.width, it.height) }
    }

    private companion object {
        const val TAG = "CameraSourcePreview"
    }
}
