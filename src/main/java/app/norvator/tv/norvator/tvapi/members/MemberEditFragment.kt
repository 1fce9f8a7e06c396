/*
 * Lets the user edit one member's nickname, avatar and kids flag, working on a Member object taken
 * from a MemberPresenter that is shared with the hosting activity. onCreate postpones the enter
 * transition and sets up shared-element animation. onViewCreated reads the member, wires the
 * views, and then starts the postponed transition. Avatar changes arrive through the presenter's
 * iconFlow and are copied into the same Member object, which saveMember later hands back to the
 * presenter. Leaving the screen is driven by the presenter's saveEvents flow, or happens directly
 * after removal or a back press.
 */
package app.norvator.tv.norvator.tvapi.members

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.createViewModelLazy
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.transition.ChangeBounds
import androidx.transition.ChangeClipBounds
import androidx.transition.ChangeTransform
import androidx.transition.TransitionSet
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import tv.norvator.norvator_components.FontImageView
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import accessibility.AccessibilityRole
import accessibility.setAccessibilityRole
import common.R as CommonR
import app.config.ConfigSource
import app.config.isToolbarLogoAndTitleLeftAlignment
import utils.ContextUtils
import app.dialogs.ViewModelFactory
import app.dialogs.ViewModelStoreSupplier
import extensions.addKeyboardVisibilityListener
import extensions.removeKeyboardVisibilityListener
import keyboard.hideKeyboard
import keyboard.showKeyboard
import di.members.MemberPresenter
import resources.R
import app.core.TranslationService
import views.ViewUtils
import java.util.regex.Pattern
import javax.inject.Inject

/**
 * isFromSettings only reports the entry point to the presenter in onCreate; show() always builds
 * the fragment with the default false.
 */
class MemberEditFragment(private val isFromSettings: Boolean = false) : Fragment(R.layout.fragment_member_edit) {

    private var back: FontImageView? = null
    private var save: MaterialButton? = null
    private var memberAvatar: MemberAvatar? = null
    private var memberNickname: AppCompatTextView? = null
    private var nicknameInput: TextInputLayout? = null
    private var isKids: SwitchMaterial? = null
    private var removeMember: MaterialButton? = null
    private var divider: View? = null
    private var nickname: TextInputEditText? = null
    private var memberEdit: FontImageView? = null
    private var memberLimitation: AppCompatTextView? = null
    private var title: AppCompatTextView? = null
    private var kidsIndicator: FontImageView? = null
    private var keyboardVisibilityListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Assigned in onViewCreated before any configure step reads it, then changed in place by the
     * icon collector and by saveMember, so that later presenter calls see those edits.
     */
    private lateinit var memberToEdit: Member

    // Shared with the hosting activity.
    private val viewModel: MemberPresenter by createViewModelLazy(
        MemberPresenter::class,
        ViewModelStoreSupplier { requireActivity() },
        factoryProducer = { ViewModelFactory }
    )

    companion object {
        // Enforced twice: by the LengthFilter on the input field and again in saveMember after
        // trimming.
        private const val MAX_MEMBER_NAME_LENGTH = 12
        private val TAG = MemberEditFragment::class.java.simpleName
        fun getTag(): String = TAG

        // Any of the three shared views may be null and is then skipped. A view without a
        // transition name is registered under the empty string.
        fun show(
            fm: FragmentManager,
            containerId: Int,
            sharedAvatar: View? = null,
            sharedEdit: View? = null,
            sharedKids: View? = null
        ) {
            val transaction = fm.beginTransaction()
            val fragment = MemberEditFragment()
            // Replacing the container and adding the transaction to the back stack lets
            // navigateBack pop back to the previous screen.
            transaction.replace(containerId, fragment, getTag())
            if (sharedAvatar != null) {
                transaction.addSharedElement(sharedAvatar, ViewCompat.getTransitionName(sharedAvatar) ?: "")
            }
            if (sharedEdit != null) {
                transaction.addSharedElement(sharedEdit, ViewCompat.getTransitionName(sharedEdit) ?: "")
            }
            if (sharedKids != null) {
                transaction.addSharedElement(sharedKids, ViewCompat.getTransitionName(sharedKids) ?: "")
            }
            transaction.addToBackStack(getTag())
            // Committing on a destroyed manager would throw, so in that case the transaction is
            // dropped without a commit.
            if (!fm.isDestroyed) {
                transaction.commit()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The returned listener is kept so that onDetach can remove exactly this instance from the
        // activity.
        keyboardVisibilityListener = requireActivity().addKeyboardVisibilityListener { isOpen -> onKeyboardVisibilityChanged(isOpen) }
    }

    /**
     * Keeps the nickname field's focus in step with the soft keyboard: hiding the keyboard clears
     * focus, and showing it requests focus.
     */
    private fun onKeyboardVisibilityChanged(isOpen: Boolean) {
        if (!isOpen) {
            nickname?.clearFocus()
        } else {
            nickname?.requestFocus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to run before anything reads translator or flavorConstants, which are
        // first used in onViewCreated.
        ExApplication.appComponent().inject(this)
        // Paired with startPostponedEnterTransition at the end of view setup, so the shared
        // elements animate only after their transition names have been set.
        postponeEnterTransition()
        if (isFromSettings) {
            viewModel.markOpenedFromSettings()
        }
        val transitionSet = TransitionSet().apply {
            duration = requireContext().resources.getInteger(R.integer.shared_element_transition_duration).toLong()
            interpolator = FastOutSlowInInterpolator()
            addTransition(ChangeBounds())
            addTransition(ChangeClipBounds())
            addTransition(ChangeTransform())
        }
        // The same set is used for both directions, so entering and returning animate with the
        // same duration and interpolator.
        this.sharedElementEnterTransition = transitionSet
        this.sharedElementReturnTransition = transitionSet
        super.onCreate(savedInstanceState)
    }

    override fun onDetach() {
        // The presenter is scoped to the activity, so the reset is skipped when no activity is
        // attached.
        activity?.let { viewModel.resetEditState() }
        keyboardVisibilityListener?.let { requireActivity().removeKeyboardVisibilityListener(it) }
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViews(view)
        // This must run before the configure calls, because all of them read memberToEdit.
        // setSelectedIcon seeds the presenter with the member's current icon.
        memberToEdit = viewModel.getMemberToEdit()
        viewModel.setSelectedIcon(memberToEdit.icon)
        configureHeaderActions()
        applyLocalizedTexts(isNewMember = memberToEdit.id.isBlank())
        configureAvatar(view)
        configureNickname()
        configureKidsToggle()
        observeMemberUpdates()
        observeExitCommands()
        // Shared-element transitions match views by transition name, so these suffixes must equal
        // the names on the views passed to show. For id "7" the names are "7avatar", "7edit" and
        // "7kids".
        memberAvatar?.let { ViewUtils.setTransitionName(it, memberToEdit.id + "avatar") }
        memberEdit?.let { ViewUtils.setTransitionName(it, memberToEdit.id + "edit") }
        kidsIndicator?.let { ViewUtils.setTransitionName(it, memberToEdit.id + "kids") }
        startPostponedEnterTransition()
        configureTitle()
    }

    private fun bindViews(view: View) {
        back = view.findViewById(R.id.back)
        save = view.findViewById(R.id.save)
        memberAvatar = view.findViewById(R.id.member_avatar)
        memberNickname = view.findViewById(R.id.member_nickname)
        nicknameInput = view.findViewById(R.id.nickname_input)
        isKids = view.findViewById(R.id.is_kids)
        removeMember = view.findViewById(R.id.remove_member)
        divider = view.findViewById(R.id.divider)
        nickname = view.findViewById(R.id.nickname)
        memberEdit = view.findViewById(R.id.member_edit)
        memberLimitation = view.findViewById(R.id.member_limitation)
        title = view.findViewById(R.id.title)
        // The indicator is forced to be square: its height copies the width read from
        // kids_indicator_size.
        kidsIndicator = view.findViewById<FontImageView>(R.id.kids_indicator)?.apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                width = context.resources.getDimensionPixelSize(CommonR.dimen.kids_indicator_size)
                height = width
            }
        }
    }

    private fun configureHeaderActions() {
        back?.let { backView ->
            backView.setOnClickListener { navigateBack() }
            ViewUtils.applyBackTooltip(backView, translator)
        }
        save?.setOnClickListener { saveMember() }
        // Three cases. Id "0" hides the divider, the remove button and the kids switch. A blank
        // id, meaning a new member, hides only the remove button. Any other id wires the remove
        // button to the confirmation dialog.
        if (memberToEdit.id == "0") {
            divider?.visibility = View.GONE
            removeMember?.visibility = View.GONE
            isKids?.visibility = View.GONE
        } else if (memberToEdit.id.isBlank()) {
            removeMember?.visibility = View.GONE
        } else {
            removeMember?.setOnClickListener { showRemoveConfirmation() }
        }
    }

    private fun configureAvatar(root: View) {
        root.findViewById<ConstraintLayout>(R.id.avatar_container)?.let { avatarContainer ->
            avatarContainer.setAccessibilityRole(AccessibilityRole.BUTTON)
            avatarContainer.contentDescription = translator.translateArgs("sg.ui.tooltip.member_editor.new_avatar")
        }
        root.findViewById<AppCompatTextView>(R.id.member_nickname)?.visibility = View.GONE
        // Tapping the avatar opens the icon picker in members_container. A chosen icon comes back
        // through iconFlow.
        root.findViewById<MemberAvatar>(R.id.member_avatar)?.setOnClickListener {
            ChangeFragmentHelper.show(parentFragmentManager, R.id.members_container)
        }
        applyAvatarIcon(memberToEdit.icon)
    }

    private fun configureNickname() {
        nickname?.let { field ->
            field.setText(memberToEdit.name)
            field.requestFocus()
            field.addTextChangedListener(nicknameWatcher)
            // NicknameInputFilter runs before the length cap. Because setText runs before these
            // filters are installed, the initial name is not trimmed to 12 characters.
            field.filters = arrayOf(NicknameInputFilter(), InputFilter.LengthFilter(MAX_MEMBER_NAME_LENGTH))
            field.showKeyboard()
        }
    }

    private fun configureKidsToggle() {
        isKids?.apply {
            // The listener is attached before isChecked is assigned. A member with kids = true
            // therefore shows the indicator at once, while false leaves the layout's default
            // visibility.
            setOnCheckedChangeListener { _, isChecked -> setKidsIndicatorVisible(isChecked) }
            isChecked = memberToEdit.kids
        }
    }

    private fun observeMemberUpdates() {
        val iconFlow = viewModel.iconFlow
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            // A lazy job is created and started only once the view lifecycle is RESUMED. After
            // that it keeps collecting until viewLifecycleOwner's scope is cancelled when the view
            // is destroyed.
            val collectJob = launch(start = CoroutineStart.LAZY) {
                iconFlow.collect { icon ->
                    if (icon.url.isNotBlank() && !viewModel.hasCustomAvatar()) {
                        viewModel.analytics.trackMember("members_member_avatar_id", icon.url)
                    }
                    // Writing the icon into memberToEdit is what makes saveMember persist the
                    // newly picked avatar.
                    memberToEdit.icon = icon
                    applyAvatarIcon(icon)
                }
            }
            // Collection starts once the view lifecycle reaches RESUMED.
            owner.withResumed { collectJob.start() }
        }
    }

    private fun observeExitCommands() {
        val exitFlow = viewModel.saveEvents
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            val collectJob = launch(start = CoroutineStart.LAZY) {
                // Every emission closes the editor. The emitted value itself is ignored.
                exitFlow.collect {
                    finishEditing()
                }
            }
            // Collection starts once the view lifecycle reaches RESUMED.
            owner.withResumed { collectJob.start() }
        }
    }

    private fun applyAvatarIcon(icon: MemberIcon) {
        memberAvatar?.setAvatar(icon.url)
    }

    private fun applyLocalizedTexts(isNewMember: Boolean) {
        // All labels are filled inside one coroutine on the fragment's lifecycleScope. The id "0"
        // member additionally shows a description in memberLimitation.
        lifecycleScope.launch {
            if (memberToEdit.id == "0") {
                memberLimitation?.apply {
                    visibility = View.VISIBLE
                    text = translator.translateAsync("sg.ui.member.default.desc")
                }
            }
            title?.text = translator.translateAsync(if (isNewMember) "sg.ui.member.new" else "sg.ui.member.edit")
            save?.text = translator.translateAsync("sg.ui.action.save")
            nicknameInput?.hint = translator.translateAsync("sg.ui.member.name")
            isKids?.text = translator.translateAsync("sg.ui.member.kids")
            removeMember?.text = translator.translateAsync("sg.ui.member.remove")
        }
    }

    private fun setKidsIndicatorVisible(visible: Boolean) {
        kidsIndicator?.apply {
            if (visible) {
                // getIdentifier returns 0 when no drawable named "kids" exists. The indicator is
                // then hidden rather than shown empty.
                val resourceId = context.resources.getIdentifier("kids", "drawable", context.packageName)
                visibility = if (resourceId != 0) View.VISIBLE else View.GONE
                setImageResource(resourceId)
            } else {
                visibility = View.GONE
            }
        }
    }

    private fun configureTitle() {
        title?.let { titleView ->
            if (!flavorConstants.isToolbarLogoAndTitleLeftAlignment()) return
            val params = titleView.layoutParams as? ConstraintLayout.LayoutParams ?: return
            val backId = back?.id ?: return
            val saveId = save?.id ?: return
            params.marginStart = ContextUtils.getContentMarginStart(titleView.context)
            // Constraining the title between back and save, with content start margin and start
            // gravity, places it left-aligned in the gap between the two buttons.
            params.startToEnd = backId
            params.endToStart = saveId
            titleView.layoutParams = params
            titleView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            ViewUtils.setTextAppearanceCompat(titleView, R.style.TitleTextAppearance)
        }
    }

    private fun navigateBack() {
        requireActivity().onBackPressed()
    }

    private fun finishEditing() {
        // Order matters: editor listeners are notified, the back stack is popped, and only then is
        // the presenter's edit state cleared.
        MemberEditorEvents.onEditorClosed(requireActivity(), null)
        navigateBack()
        viewModel.resetEditState()
    }

    private fun showRemoveConfirmation() {
        lifecycleScope.launch {
            val title = translator.translateAsync("sg.ui.osd.member.remove.title", memberToEdit.name)
            val message = translator.translateAsync("sg.ui.osd.member.remove.desc")
            AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(translator.translateAsync("sg.ui.action.yes")) { _, _ ->
                    if (!viewModel.removeMember(memberToEdit)) {
                        MemberEditorEvents.onEditorClosed(requireActivity(), null)
                        navigateBack()
                        viewModel.resetEditState()
                    }
                }
                .setNegativeButton(translator.translateAsync("sg.ui.action.no"), null)
                .create()
                .show()
        }
    }

    @Inject
    lateinit var translator: TranslationService

    @Inject
    lateinit var flavorConstants: ConfigSource

    /**
     * ".+" matches any non-empty string of characters other than line terminators. After trimming,
     * an empty or all-space nickname fails and shows the required-name error.
     */
    private val nicknamePattern = Pattern.compile(".+")

    private val nicknameWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Any edit clears the current error. Passing a blank string also disables the error
            // slot, so the layout shrinks back.
            setNicknameError("")
        }
    }

    /**
     * If any inserted character is a surrogate or an OTHER_SYMBOL, the whole inserted chunk is
     * dropped, not just that character. Pasting "Ann😀" therefore inserts nothing, while returning
     * null accepts the input unchanged.
     */
    private inner class NicknameInputFilter : InputFilter {
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            for (index in start until end) {
                val type = Character.getType(source[index])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return ""
                }
            }
            return null
        }
    }

    private fun setNicknameError(error: String) {
        nicknameInput?.apply {
            // Error display is enabled only for non-blank text, so setNicknameError("") hides the
            // error completely.
            isErrorEnabled = error.isNotBlank()
            setError(error)
        }
    }

    private fun saveMember() {
        val nickname = this.nickname?.text?.toString()?.trim() ?: ""
        if (!nicknamePattern.matcher(nickname).matches()) {
            lifecycleScope.launch {
                setNicknameError(translator.translateAsync("sg.ui.member.name.required"))
            }
            return
        }
        // This can trigger only for an initial name that was longer than 12 before the filters
        // were installed. In that case save returns without showing any message.
        if (nickname.length > MAX_MEMBER_NAME_LENGTH) {
            return
        }
        this.nickname?.let { it.hideKeyboard() }
        memberToEdit.name = nickname
        if (memberToEdit.id.isNotBlank()) {
            // The kids-switched event is tracked only when the switch ends up on. For an existing
            // member it must have been off before. For a new member, being on is enough.
            if (isKids?.isChecked != memberToEdit.kids && isKids?.isChecked == true) {
                viewModel.analytics.trackEvent("members_member_kids_switched")
            }
        } else if (isKids?.isChecked == true) {
            viewModel.analytics.trackEvent("members_member_kids_switched")
        }
        // A missing switch, such as the one hidden for id "0", saves the member as not kids.
        memberToEdit.kids = isKids?.isChecked ?: false
        viewModel.saveMember(memberToEdit)
        // The fragment stays open here. It closes when the presenter emits on saveEvents, which
        // calls finishEditing.
        viewModel.resetEditState()
    }
}
