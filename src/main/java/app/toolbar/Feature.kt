/*
 * Shows a coach mark for a feature, anchored to a view and drawn into the activity's overlay.
 * Instances come from create. show checks the flavour switches first, then posts the placement to
 * the anchor's message queue.
 */
package app.toolbar

import android.view.View
import app.analytics.AnalyticsTracker
import app.config.ConfigSource
import app.core.TranslationService
import contexts.findActivity
import tv.norvator.norvator_components.ActivityComponents

/**
 * A feature tip: the coach mark for [key], placed below [anchor] in the activity's overlay. It
 * shows only while the flavour turns tips on, and this tip with them.
 */
class Feature private constructor(
    private val key: String,
    private val translator: TranslationService,
    private val flavorConstants: ConfigSource,
    private val anchor: View,
) {

    /**
     * Waits for the anchor's next layout, so the mark lands below its final position. An anchor
     * outside an activity shows nothing.
     */
    fun show() {
        // Both switches are read on each call, so a tip that has since been turned off no longer
        // shows.
        if (!flavorConstants.isTips || !isTipEnabled()) return
        anchor.post {
            val activity = anchor.context.findActivity() ?: return@post
            val overlay = ActivityComponents.from(activity)
            AnalyticsTracker.showCoachMark(key, translator, flavorConstants, anchor, overlay)
            overlay.show()
        }
    }

    /**
     * Only the chromecast key has a switch of its own; any other key is enabled whenever tips are.
     */
    private fun isTipEnabled(): Boolean = when (key) {
        CHROMECAST -> flavorConstants.isTipChromecast
        else -> true
    }

    companion object {
        private const val CHROMECAST = "chromecast"

        fun create(key: String, translator: TranslationService, flavorConstants: ConfigSource, anchor: View) =
            Feature(key, translator, flavorConstants, anchor)
    }
}
