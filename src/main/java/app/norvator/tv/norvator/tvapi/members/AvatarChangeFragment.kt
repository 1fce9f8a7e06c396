/*
 * Fetches the avatars once the view exists and fills a four-column grid with them. A tap stores
 * the chosen icon on the activity-scoped presenter and pops this fragment, so the screen it
 * replaced shows again with the presenter already holding the pick.
 */
package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.ViewModelFactory
import app.dialogs.ViewModelStoreSupplier
import app.norvator.tv.norvator.R
import di.members.MemberPresenter
import kotlinx.coroutines.launch

/**
 * The avatars a member can take, as a grid. The chosen one goes to the editor's presenter, which
 * the editor shares through the activity, and the editor comes back.
 */
class AvatarChangeFragment : Fragment() {

    /**
     * Resolved from the activity's view-model store rather than this fragment's, so it is the same
     * instance MembersListFragment gets with the same factory.
     */
    private val viewModel: MemberPresenter by createViewModelLazy(
        MemberPresenter::class,
        ViewModelStoreSupplier { requireActivity() },
        factoryProducer = { ViewModelFactory }
    )

    /**
     * Created with the fragment, not its view, so the adapter outlives view recreation; the lambda
     * reads viewModel only when a tile is clicked.
     */
    private val avatarAdapter = MemberIconAdapter { icon ->
        viewModel.setSelectedIcon(icon)
        // Relies on ChangeFragmentHelper having added this fragment to the back stack; popping
        // brings back the fragment it replaced.
        parentFragmentManager.popBackStack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(context, SPAN_COUNT)
            adapter = avatarAdapter
            // It shows over the members page.
            setBackgroundResource(R.color.screen_background)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to the view's lifecycle, so the fetch is cancelled if the view is destroyed before
        // it returns.
        viewLifecycleOwner.lifecycleScope.launch {
            avatarAdapter.setAvatars(viewModel.fetchAvatars())
        }
    }

    private companion object {
        const val SPAN_COUNT = 4
    }
}
