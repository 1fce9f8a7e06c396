/*
 * Puts the avatar grid into a container in one back-stack transaction, so popping it restores what
 * was there.
 */
package app.norvator.tv.norvator.tvapi.members

import androidx.fragment.app.FragmentManager

/**
 * Opens the avatar choice of the member editor.
 */
object ChangeFragmentHelper {
    /**
     * One tag names both the fragment and its back-stack entry.
     */
    private val TAG = AvatarChangeFragment::class.java.simpleName

    /**
     * Shows the avatar grid in [containerId], over the editor, which back brings back. A destroyed
     * manager shows nothing.
     */
    fun show(fm: FragmentManager, containerId: Int) {
        // Committing on a destroyed FragmentManager throws IllegalStateException, so that case
        // returns first.
        if (fm.isDestroyed) return
        fm.beginTransaction()
            .replace(containerId, AvatarChangeFragment(), TAG)
            .addToBackStack(TAG)
            .commit()
    }
}
