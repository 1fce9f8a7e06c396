/*
 * Builds a SlotMachineGuideView, places it in the guide_content frame and connects it to
 * GuideViewModel. Once the view exists, the view model's view state, channel index and refresh
 * signals are passed on to the guide view. Notifications appear as snackbars only while the view
 * is at least STARTED. Reminder, favorites and recording broadcasts are forwarded to the view
 * model. The channel position is saved on pause, and channels reload on resume using the guide's
 * current filter.
 */
package guide

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.doOnLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.GuideComponent
import app.norvator.tv.norvator.tvapi.BaseTvApiFragment
import app.di.tvguide.GuideViewModel
import app.di.tvguide.SlotMachineGuideView
import res.R
import app.dialogs.ViewModelFactory
import views.setDimensions
import filter.ChannelFilterViewModel
import ui.SnackbarHelper
import kotlinx.coroutines.launch

class GuideFragment : BaseTvApiFragment<GuideComponent>() {

    private val viewModel by viewModels<GuideViewModel> { ViewModelFactory }
    private val channelFilterViewModel: ChannelFilterViewModel by viewModels<ChannelFilterViewModel> { ViewModelFactory }

    private var content: FrameLayout ? = null

    private var slotMachineGuideView: SlotMachineGuideView? = null

    /**
     * The result of super is ignored; without a guide view this returns false.
     */
    override fun onBackPressed(): Boolean {
        super.onBackPressed()
        return slotMachineGuideView?.handleBackPressed() ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_guide, container, false)

    /**
     * Clearing both references and emptying the frame keeps the fragment from holding the
     * destroyed view hierarchy until the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        content?.let { content: FrameLayout ->
            content.removeAllViews()
        }
        content = null
        slotMachineGuideView = null
    }

    override fun onPause() {
        // The position is stored before super runs; a null guide view passes null.
        viewModel.sharedPrefs.setCurrentChannelIndex(slotMachineGuideView?.currentChannelPosition)
        super.onPause()
    }

    override fun onResume() {
        // The guide view's selected filter is passed on, so a reload keeps the filter chosen
        // before the pause.
        viewModel.loadChannels(slotMachineGuideView?.selectedFilter)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupGuideView(view)
        observeEvents()
        // The content height depends on the header, so wait until it has been laid out
        getHeaderView()?.doOnLayout { updateContentHeight() }
    }

    private fun updateContentHeight() {
        // The frame takes exactly the header's measured height, so this must run after the
        // header's layout pass.
        content?.setDimensions(height = getHeaderView()?.height)
    }

    private fun setupGuideView(view: View) {
        content = view.findViewById(R.id.guide_content)
        // The page is reported before the guide view is built.
        viewModel.onPageSelected(getPageName())
        slotMachineGuideView = SlotMachineGuideView(
            requireContext(),
            viewModel,
            getTranslationService(),
            getConfigSource(),
            channelFilterViewModel
        ).also {
            it.attachViews(
                rootCoordinator = view.findViewById(R.id.guide_coordinator),
                content = content
            )
            // The view model and the guide view share the same scroll time stamp model, so the
            // scroll time survives as long as the view model does.
            it.scrollTimeStampModel = viewModel.scrollTimeStampModel
        }
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again for the next view.
        viewModel.viewState.observe(viewLifecycleOwner, ::onViewStateChanged)
        viewModel.channelIndex.observe(viewLifecycleOwner, ::onChannelIndexChanged)
        viewModel.refreshList.observe(viewLifecycleOwner, ::onRefreshRequested)

        content?.addView(slotMachineGuideView)
        startCollectingFlows()
    }

    private fun onViewStateChanged(viewState: ViewState<*>) =
        slotMachineGuideView?.render(viewState)

    private fun onChannelIndexChanged(channelIndex: Int?) =
        slotMachineGuideView?.setChannelIndex(channelIndex)

    private fun onRefreshRequested(unit: Unit) =
        slotMachineGuideView?.refresh()

    /**
     * repeatOnLifecycle cancels collection when the view drops below STARTED and starts it again
     * when the view returns to STARTED.
     */
    private fun startCollectingFlows() = viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            viewModel.notification.collect { message ->
                SnackbarHelper.showMessage(content as View, message)
            }
        }
    }

    private fun observeEvents() =
        viewModel.broadcastIntents.let { intents ->
            intents.observeIntent("app.norvator.tv.online.Reminder").observe(viewLifecycleOwner, ::onReminderEvent)
            intents.observeIntent("favoritesChanged").observe(viewLifecycleOwner, ::onFavoritesChanged)
            intents.observeIntent("app.norvator.tv.norvator.npvr.NpvrManager.RefreshNpvr").observe(viewLifecycleOwner, ::onNpvrRefresh)
        }

    private fun onReminderEvent(intent: Intent) =
        viewModel.onReminderChanged()

    private fun onFavoritesChanged(intent: Intent) =
        viewLifecycleOwner.lifecycleScope.launch { viewModel.loadFavorites() }

    private fun onNpvrRefresh(intent: Intent) =
        viewModel.onNpvrRefreshed()

    companion object
}
