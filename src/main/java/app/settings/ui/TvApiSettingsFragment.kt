/*
 * Runs a settings screen whose rows open other screens and whose views follow the view model's
 * flows. When the view is created, it starts collecting labels and the user at once in the view
 * lifecycle scope. Loading, region, messages and intro visibility are collected only after that
 * lifecycle first reaches RESUMED. Each emission updates views that are looked up on demand
 * through the companion helpers, which return null once there is no view. The progress dialog is
 * the one piece of shared state: the loading collector writes it and onDestroyView dismisses it.
 */
package app.settings.ui

import app.consent.ConsentFragment
import android.content.Intent
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.norvator.tv.norvator.tvapi.members.MembersListFragment
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import app.base.BaseFragment
import app.core.TranslationService
import app.debug.settings.DeveloperDetailsFragment
import app.di.config.MobileDataFragment
import app.download.DownloadQualityFragment
import app.download.DownloadSettings
import app.dialogs.DialogManager
import app.dialogs.ViewModelFactory
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.tvapi.settings.view.SettingsItemView
import app.settings.parentalcontrol.ParentalControlFragment
import app.settings.store.UserPreferences
import com.google.android.material.button.MaterialButton
import res.R
import app.norvator.tv.norvator.model.tvapi.lang.RegionModel
import app.norvator.tv.norvator.model.user.UserModel
import utils.ContextUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

class TvApiSettingsFragment : BaseFragment() {

    /**
     * Scoped to this fragment rather than its view, so the same view model outlives a view being
     * rebuilt.
     */
    private val viewModel: SettingsViewModel by viewModels { ViewModelFactory }

    /**
     * Both getters ask the application component again on every access; nothing is cached here.
     */
    val translationService: TranslationService
        get() = ExApplication.appComponent().getTranslationService()

    val settings: UserPreferences
        get() = ExApplication.appComponent().getUserPreferences()

    override val contentLayoutRes: Int = R.layout.fragment_settings

    /**
     * Holds at most one dialog. Each loading emission replaces it, and onDestroyView clears it.
     */
    private var progressDialog: Dialog? = null
    /**
     * These look the view up on each access and give null before the view exists or after it is
     * destroyed, so every write through them is null-safe.
     */
    private val profileItem: View? get() = view?.findViewById(R.id.profileItem)
    private val usernameTv: TextView? get() = view?.findViewById(R.id.usernameTv)
    private val welcomeText: TextView? get() = view?.findViewById(R.id.welcomeText)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using the view lifecycle ties every collector below to this view, so all of them are
        // cancelled when the view is destroyed rather than when the fragment is.
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            // These two child launches are not gated on RESUMED and start collecting right away.
            launch { viewModel.labels.collect(SettingsTextCollector(this@TvApiSettingsFragment)) }
            launch { viewModel.user.collect(UserCollector(this@TvApiSettingsFragment)) }
            // Each block suspends in withResumed until RESUMED, so these four run one after
            // another. The first may wait, and the rest then pass straight through while the
            // lifecycle stays resumed.
            DialogLifecycleBlock(owner, viewModel.loading, this@TvApiSettingsFragment).invoke(this)
            RegionLifecycleBlock(owner, viewModel.region, this@TvApiSettingsFragment).invoke(this)
            collectMessages(owner, viewModel.messages)
            collectFlags(owner, viewModel.introVisible)
        }
        getParentalControl(this)?.setOnClickListener { open(ParentalControlFragment()) }
        getCellularDataUsage(this)?.setOnClickListener { open(MobileDataFragment()) }
        getDownloadQualitySelection(this)?.setOnClickListener { open(DownloadQualityFragment()) }
        getStorage(this)?.setOnClickListener { open(DownloadSettings()) }
        getDeveloperInformation(this)?.setOnClickListener { open(DeveloperDetailsFragment()) }
        getAboutPage(this)?.setOnClickListener { open(DeveloperDetailsFragment()) }
        // The argument is a fixed code passed through as it stands.
        getViewPrivacyPolicy(this)?.setOnClickListener { open(ConsentFragment.newInstance("e9c8")) }
        getManageMembers(this)?.setOnClickListener { open(MembersListFragment.newInstance(editMode = true)) }
        // Unlike the other rows, this one leaves the fragment stack and starts a separate
        // activity.
        getRegion(this)?.setOnClickListener { startActivity(Intent(requireContext(), TvApiLoginActivity::class.java)) }
        // faqUrl is read once, here, so later changes to it are not seen by this listener.
        getSelfCarePage(this)?.setOnClickListener(StringClickListener(::openLink, viewModel.faqUrl))
        getMembersOnLaunch(this)?.setOnClickListener { viewModel.toggleMembersOnLaunch() }
        getLogOutTitle(this)?.setOnClickListener {
            // Uses the fragment's own scope while the confirmation dialog suspends, and logout
            // runs only when that dialog returns true.
            lifecycleScope.launch { if (DialogManager.confirmLogout(requireContext())) viewModel.logout() }
        }
    }

    override fun onDestroyView() {
        // The dialog is dismissed before the view goes away, so no dialog is left open for a view
        // that no longer exists.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroyView()
    }

    /**
     * Prospects (not yet customers) have no session of their own to end.
     */
    fun onProspectRefresh() {
        // In prospect mode the logout entry is hidden, and otherwise it is shown again.
        getLogOutTitle(this)?.isGone = settings.isProspectModeEnabled
    }

    private fun onRegionUpdated(region: RegionModel) {
        // A null region name shows as an empty subtitle rather than the text "null".
        getRegion(this)?.setSubtitle(region.region.orEmpty())
    }

    private fun updateProfileOf(user: UserModel) {
        profileItem?.visibility = View.VISIBLE
        welcomeText?.visibility = View.VISIBLE
        usernameTv?.visibility = View.VISIBLE
        // Falls back to the email when userName is null. If both are null, the text is set to
        // null, which a TextView shows as empty.
        usernameTv?.text = user.userName ?: user.email
    }

    private fun openLink(url: String) = ContextUtils.openLink(requireContext(), url)

    /**
     * Shows a screen in this one's place; back returns here.
     */
    private fun open(screen: Fragment) {
        // Uses this fragment's own container id, so the new screen takes exactly its place. The
        // unnamed back-stack entry lets one back press undo the replace.
        parentFragmentManager.beginTransaction().replace(id, screen).addToBackStack(null).commit()
    }

    /**
     * A suspend function object that, when invoked with a scope, turns the loading flow into
     * showing or hiding the progress dialog.
     */
    class DialogLifecycleBlock(
        private val owner: LifecycleOwner,
        private val flow: Flow<Boolean>,
        // our instance
        private val outer: TvApiSettingsFragment
    ) : suspend (CoroutineScope) -> Unit {

        private class DialogStateCollector(
            private val outer: TvApiSettingsFragment
        ) : FlowCollector<Boolean> {

            /**
             * Dismissing first keeps at most one dialog alive. For example, true followed by true
             * replaces the first dialog with a new one instead of stacking two, and false leaves
             * none.
             */
            override suspend fun emit(value: Boolean) {
                outer.progressDialog?.dismiss()
                outer.progressDialog =
                    null
                if (value) {
                    val context = outer.requireContext()
                    outer.progressDialog =
                        ContextUtils.createProgressDialog(
                            context

                        )
                }
            }
        }

        override suspend operator fun invoke(coroutineScope: CoroutineScope) {
            // Collection starts only once the owner has reached RESUMED
            val job = coroutineScope.launch(EmptyCoroutineContext, CoroutineStart.LAZY) {
                flow.collect(DialogStateCollector(outer))
            }
            // The withResumed block cannot suspend, so the collection cannot happen inside it. It
            // only starts the already prepared job. If the lifecycle is destroyed before resuming,
            // withResumed throws instead of running the block.
            owner.withResumed { job.start() }
        }
    }

    /**
     * Same lazy-start pattern, but each value goes to a ViewCollector built from the given view
     * and two callbacks.
     */
    class LifecycleLaunchBlock(
        private val owner: LifecycleOwner,
        private val flow: Flow<Any?>,
        private val view: View,
        private val onAction: () -> Unit,
        private val onValue: (Any?) -> Unit
    ) : suspend (CoroutineScope) -> Unit {

        override suspend fun invoke(coroutineScope: CoroutineScope) {
            // Collection starts only once the owner has reached RESUMED
            val job = coroutineScope.launch(EmptyCoroutineContext, CoroutineStart.LAZY) {
                flow.collect(
                    ViewCollector(view, onAction, onValue)
                )
            }
            owner.withResumed { job.start() }
        }
    }

    class RegionLifecycleBlock(
        private val owner: LifecycleOwner,
        private val flow: Flow<RegionModel>,
        private val fragment: TvApiSettingsFragment
    ) : suspend (CoroutineScope) -> Unit {

        /**
         * Forwards each region emitted to the fragment, which shows it as the region row's
         * subtitle.
         */
        class RegionCollector(
            private val fragment: TvApiSettingsFragment
        ) : FlowCollector<RegionModel> {

            override suspend fun emit(value: RegionModel) {
                fragment.onRegionUpdated(value)
            }
        }

        override suspend operator fun invoke(coroutineScope: CoroutineScope) {
            // Collection starts only once the owner has reached RESUMED
            val job = coroutineScope.launch(EmptyCoroutineContext, CoroutineStart.LAZY) {
                flow.collect(RegionCollector(fragment))
            }
            owner.withResumed { job.start() }
        }
    }


    /**
     * Binds one fixed string to an action, so each click calls the action with that same value.
     */
    private class StringClickListener(
        private val action: (String) -> Unit,
        private val value: String
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            this.action(this.value)
        }
    }

    private class UserCollector(
        private val fragment: TvApiSettingsFragment
    ) : FlowCollector<UserModel?> {

        /**
         * A non-null user makes the three profile views visible again through updateProfileOf, so
         * the views follow the latest emission in either direction.
         */
        override suspend fun emit(value: UserModel?) {
            // without a user the profile views are hidden
            if (value == null) {
                this.fragment.profileItem?.visibility = View.GONE
                this.fragment.usernameTv?.visibility = View.GONE
                this.fragment.welcomeText?.visibility = View.GONE
            } else {
                this.fragment.updateProfileOf(value)
            }
        }
    }
    // Each collector is launched lazily and only started once the owner reaches RESUMED.
    private suspend fun CoroutineScope.startWhenResumed(owner: LifecycleOwner, flow: Flow<*>) {
        // Values are collected and discarded; the only effect is keeping the upstream flow
        // collected while the scope lives.
        val job = launch(start = CoroutineStart.LAZY) { flow.collect { } }
        owner.withResumed<Unit> { job.start() }
    }
    /**
     * Each message is shown as a snackbar anchored to the current view, one snackbar per emission.
     */
    private suspend fun CoroutineScope.collectMessages(owner: LifecycleOwner, flow: Flow<String>) {
        val job = launch(start = CoroutineStart.LAZY) {
            flow.collect { message ->
                DialogManager.showSnackbar(requireView(), message)
            }
        }
        owner.withResumed<Unit> { job.start() }
    }
    /**
     * Each count is handed, together with this fragment, to updateBadgesOf.
     */
    private suspend fun CoroutineScope.collectInts(owner: LifecycleOwner, flow: Flow<Int>) {
        val job = launch(start = CoroutineStart.LAZY) {
            flow.collect { count ->
                updateBadgesOf(this@TvApiSettingsFragment, count)
            }
        }
        owner.withResumed<Unit> { job.start() }
    }
    /**
     * Each boolean is handed, together with this fragment, to onIntroVisibilityChanged.
     */
    private suspend fun CoroutineScope.collectFlags(owner: LifecycleOwner, flow: Flow<Boolean>) {
        val job = launch(start = CoroutineStart.LAZY) {
            flow.collect { state ->
                onIntroVisibilityChanged(this@TvApiSettingsFragment, state)
            }
        }
        owner.withResumed<Unit> { job.start() }
    }

    companion object {
        // The screen's views, looked up in its current view; null while there is none.
        fun getLang(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.lang)
        fun getSectionSettingsHead(fragment: TvApiSettingsFragment): TextView? = fragment.view?.findViewById(R.id.sectionSettingsHead)
        fun getSectionUsageHead(fragment: TvApiSettingsFragment): TextView? = fragment.view?.findViewById(R.id.sectionUsageHead)
        fun getSectionCompanyHead(fragment: TvApiSettingsFragment): TextView? = fragment.view?.findViewById(R.id.sectionCompanyHead)
        fun getSectionDevicesHead(fragment: TvApiSettingsFragment): TextView? = fragment.view?.findViewById(R.id.sectionDevicesHead)
        fun getSectionHelpHead(fragment: TvApiSettingsFragment): TextView? = fragment.view?.findViewById(R.id.sectionHelpHead)
        fun getParentalControl(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.parentalControl)
        fun getPickMix(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.pickMix)
        fun getWelcomeText(fragment: TvApiSettingsFragment): TextView? = fragment.view?.findViewById(R.id.welcomeText)
        fun getConnectedDevice(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.connectedDevice)
        fun getPairTv(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.pairTv)
        fun getIntroductionPage(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.introductionPage)
        fun getShowTips(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.showTips)
        fun getCellularDataUsage(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.cellularDataUsage)
        fun getSelfCarePage(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.selfCarePage)
        fun getViewTermsConditions(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.viewTermsConditions)
        fun getViewPrivacyPolicy(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.viewPrivacyPolicy)
        fun getDeveloperInformation(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.developerInformation)
        /**
         * A plain TextView rather than a settings row, shared by the click handler and
         * onProspectRefresh.
         */
        fun getLogOutTitle(fragment: TvApiSettingsFragment): TextView? = fragment.view?.findViewById(R.id.logOutTitle)
        fun getSupportPage(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.supportPage)
        fun getAboutPage(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.aboutPage)
        fun getStorage(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.storage)
        fun getDownloadQualitySelection(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.downloadQualitySelection)
        fun getMembersOnLaunch(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.membersOnLaunch)
        fun getRegion(fragment: TvApiSettingsFragment): SettingsItemView? = fragment.view?.findViewById(R.id.region)
        /**
         * Typed as a MaterialButton, unlike the rows above. Its click opens the members list in
         * edit mode.
         */
        fun getManageMembers(fragment: TvApiSettingsFragment): MaterialButton? = fragment.view?.findViewById(R.id.manageMembers)
    }
}
