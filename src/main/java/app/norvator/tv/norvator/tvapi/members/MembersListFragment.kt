/*
 * Shows the account's members in a RecyclerView and is itself the callback its tiles use. The edit
 * flag lives in the arguments set by newInstance, so it survives recreation; it shows the add
 * button and turns off selection. Editing first puts the member, or null for a new one, on the
 * activity-scoped presenter and then shows the editor. The list is fetched on every start and
 * whenever the editor reports that it closed. Selecting either runs the login's member session or
 * saves the id, and then pops this page.
 */
package app.norvator.tv.norvator.tvapi.members

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.core.TranslationService
import app.dialogs.ViewModelFactory
import app.dialogs.ViewModelStoreSupplier
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import app.res.AppComponentImpl
import di.members.MemberPresenter
import kotlinx.coroutines.launch
import login.OroLoginViewModel
import tv.norvator.norvator_components.FontImageView

/**
 * The members page: the account's members as tiles. A tile makes its member the active one; in
 * edit mode (managing the members from the settings) it opens the member editor, as "new" does.
 */
class MembersListFragment : Fragment(R.layout.fragment_members_list), MemberListAdapter.MemberSelectionCallback {

    /**
     * Read again on every access; the cast throws ClassCastException if the app component is not
     * an AppComponentImpl.
     */
    private val component get() = ExApplication.appComponent() as AppComponentImpl
    /**
     * A missing argument bundle or key counts as false, so a fragment built without newInstance is
     * not in edit mode.
     */
    private val editMode get() = arguments?.getBoolean(kEditMode) == true

    // Shared with the member editor, which reads the member to edit from it.
    private val presenter: MemberPresenter by createViewModelLazy(
        MemberPresenter::class,
        ViewModelStoreSupplier { requireActivity() },
        factoryProducer = { ViewModelFactory }
    )
    /**
     * Lazy because editMode reads the arguments, which newInstance sets only after the constructor
     * has run.
     */
    private val adapter by lazy { MemberListAdapter(this, editMode) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        component.inject(this)
        view.findViewById<RecyclerView>(R.id.members_list).adapter = adapter
        view.findViewById<Button>(R.id.add_member).apply {
            text = translator().translateArgs("sg.ui.member.new")
            visibility = if (editMode) View.VISIBLE else View.GONE
            // Passes nulls for the member and its views because no tile is involved when a member
            // is added.
            setOnClickListener { edit(null, null, null, null) }
        }
        // The editor shows over this page: the members are read again when it closes.
        parentFragmentManager.setFragmentResultListener(MemberEditorEvents.REQUEST_KEY, viewLifecycleOwner) { _, _ -> showMembers() }
    }

    /** The members are read again each time the page shows. */
    override fun onStart() {
        super.onStart()
        // onStart runs after onViewCreated, so viewLifecycleOwner exists when showMembers
        // launches.
        showMembers()
    }

    private fun showMembers() {
        // When data is null the adapter keeps what it already shows; the fetch is cancelled if the
        // view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch { component.members.fetchMembers().data?.let(adapter::setMembers) }
    }

    /**
     * Read from the member id saved in the user preferences.
     */
    override fun currentMemberId(): String = component.getUserPreferences().getMemberId()

    /**
     * While the page edits members, tiles can't make a member the active one.
     */
    override fun canSelect(): Boolean = !editMode

    override fun isEditMode(): Boolean = editMode

    override fun startEdit(member: Member, avatar: MemberAvatar, editIcon: AppCompatImageView, kidsIndicator: FontImageView?) =
        edit(member, avatar, editIcon, kidsIndicator)

    /** With member selection on, the login opens the member's session (saving the id); the main screen follows once it is done. */
    override fun selectMember(memberId: String) {
        // Taken from the activity's store, so it is the one login view model shared by everything
        // in the activity that asks for it.
        val login = ViewModelProvider(requireActivity(), ViewModelFactory)[OroLoginViewModel::class.java]
        // Runs in the fragment's scope rather than the view's, so the switch goes on if only the
        // view is destroyed meanwhile.
        lifecycleScope.launch {
            // join waits for the session job, so the page is popped only after that job completes.
            if (login.isMemberSelectionEnabled()) login.checkMemberSession(memberId).join()
            else component.getUserPreferences().saveMemberId(memberId)
            parentFragmentManager.popBackStack()
        }
    }

    override fun translator(): TranslationService = component.getTranslationService()

    /**
     * Order matters: the member must be on the presenter before the editor is shown in
     * members_container.
     */
    private fun edit(member: Member?, avatar: View?, editIcon: View?, kidsIndicator: View?) {
        presenter.startEditing(member)
        MemberEditFragment.show(parentFragmentManager, R.id.members_container, avatar, editIcon, kidsIndicator)
    }

    companion object {
        /**
         * The argument key that newInstance writes and editMode reads.
         */
        private const val kEditMode = "editMode"

        fun newInstance(editMode: Boolean) = MembersListFragment().apply { arguments = bundleOf(kEditMode to editMode) }
    }
}
