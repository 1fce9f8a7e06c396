/*
 * Posts a fragment result on the activity's manager under a fixed key; MembersListFragment reloads
 * its members when that key arrives.
 */
package app.norvator.tv.norvator.tvapi.members

import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity

/**
 * Tells the activity that the member editor closed, as a fragment result under [REQUEST_KEY].
 */
object MemberEditorEvents {
    const val REQUEST_KEY = "member_editor_closed"
    const val RESULT = "result"

    /**
     * The result goes under RESULT; bundleOf takes null but throws for a type a Bundle can't hold.
     */
    fun onEditorClosed(activity: FragmentActivity, result: Any?) {
        activity.supportFragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(RESULT to result))
    }
}
