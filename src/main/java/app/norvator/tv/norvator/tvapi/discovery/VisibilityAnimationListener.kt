/*
 * Set as an animator's listener to apply the final visibility and clear the controller's animating
 * flag once the animation ends.
 */
package app.norvator.tv.norvator.tvapi.discovery

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Updates visibility after hide/show animations finish. */
internal class VisibilityAnimationListener(
    private val view: View,
    private val visible: Boolean,
    private val controller: DiscoveryController,
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Hidden views become GONE, not INVISIBLE, so they stop taking layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
        controller.setAnimating(false)
    }
}
