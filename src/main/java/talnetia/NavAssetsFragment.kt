/*
 * Carries a collection row in its arguments and binds it to a grid view built in code once the
 * view exists. show is the way in: it stores the row under KEY_ROW and places the fragment over
 * the activity's content with a back-stack entry.
 */
package talnetia

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.norvator.tv.norvator.model.tvapi.CollectionRow

/**
 * A page showing one collection row as a grid of all its assets.
 */
class NavAssetsFragment : Fragment() {

    /**
     * Read from the arguments on every access; requireArguments throws when the fragment has no
     * arguments, and only show sets them.
     */
    private val row: CollectionRow
        get() = requireArguments().getSerializable(KEY_ROW) as CollectionRow

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        NavAssetsView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as NavAssetsView).bind(row, row.imageType, this, viewLifecycleOwner, null)
    }

    companion object {
        private const val KEY_ROW = "talnetia_row"

        /** Opens the grid of [row] over [activity]'s content, back returning to the page it came from. */
        fun show(activity: FragmentActivity, row: CollectionRow) {
            val fragment = NavAssetsFragment().apply { arguments = Bundle().apply { putSerializable(KEY_ROW, row) } }
            // commit schedules the replace; it does not run at once.
            activity.supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit()
        }
    }
}
