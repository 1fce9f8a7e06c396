/*
 * Decides whether a member tile's container animates as a single transition group, from where the
 * list was opened and whether a shared avatar transition runs.
 */
package transitions

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Prepares a member tile for the transition into the member editor.
 */
object MemberTransitions {

    /**
     * A tile whose avatar flies into the editor lets its parts move apart: the avatar leaves as a
     * shared element, under the transition name the tile gave it, while the name stays with the
     * list. Any other tile, and every tile of the list opened from the settings, moves as one
     * piece, name and avatar together.
     */
    @Suppress("UNUSED_PARAMETER")
    fun apply(host: ViewGroup, avatar: View, nickname: TextView, isFromSettings: Boolean, sharedTransition: Boolean) {
        // Only a shared transition outside the settings list turns grouping off; the avatar and
        // nickname views are not touched here.
        host.isTransitionGroup = !(sharedTransition && !isFromSettings)
    }
}
