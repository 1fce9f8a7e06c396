/*
 * A FrameLayout that stacks a horizontal channel RecyclerView under a centred progress spinner and
 * a centred empty-state text. render() decides from a ViewState which of these shows. It feeds
 * channel lists to an adapter that is created on the first populated state. That adapter publishes
 * reel scroll times into a Subject, which the init block collects into scrollTimeStampModel. The
 * selected filter lives only in ChannelFilterViewModel.
 */
package app.di.tvguide

import android.content.Context
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigSource
import app.core.TranslationService
import app.injection2.AssetItemSizeFinder
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ViewState
import filter.ChannelFilter
import filter.ChannelFilterViewModel
import kotlinx.coroutines.launch
import lifecycle.lifecycleScope
import reactive.Subject

/**
 * The TV guide's channels side by side, each a column with its header above the reel of its
 * programmes. The reels scroll together; the guide remembers the time they show.
 */
class SlotMachineGuideView(
    context: Context,
    private val viewModel: GuideViewModel,
    private val translator: TranslationService,
    private val flavorConstants: ConfigSource,
    private val filterViewModel: ChannelFilterViewModel
) : FrameLayout(context) {

    /** The time the reels show; a guide built later starts from it. */
    var scrollTimeStampModel: ScrollTimestamp = ScrollTimestamp.Timestamp()

    /** The filter the channels are shown under; null for the default one. */
    var selectedFilter: ChannelFilter?
        get() = filterViewModel.selectedFilter
        set(value) {
            // No copy is kept here: reads and writes both go straight to filterViewModel.
            filterViewModel.selectedFilter = value
        }

    /**
     * Given to the adapter as its output. The collector in init copies each emitted timestamp into
     * whichever ScrollTimestamp scrollTimeStampModel holds at that moment.
     */
    private val scrollTimestamps = Subject<ScrollTimestamp>()
    /**
     * Horizontal and not reversed, so position 0 is the leftmost channel, the one
     * currentChannelPosition and handleBackPressed test against.
     */
    private val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    private val channels = RecyclerView(context).also { it.layoutManager = layoutManager }
    private val progress = ProgressBar(context)
    private val emptyText = TextView(context)
    /**
     * Null until render() first gets a populated state, so refresh() does nothing before then.
     */
    private var adapter: SlotMachineGuideAdapter? = null
    private var rootCoordinator: CoordinatorLayout? = null
    private var content: FrameLayout? = null

    /** The first channel shown. */
    val currentChannelPosition: Int
        get() = layoutManager.findFirstVisibleItemPosition()

    init {
        addView(channels, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        addView(emptyText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        emptyText.isVisible = false
        lifecycleScope.launch {
            scrollTimestamps.stream.collect { scrollTimeStampModel.timestamp = it.timestamp }
        }
    }

    /** The screen parts the guide lays itself into. */
    fun attachViews(rootCoordinator: CoordinatorLayout?, content: FrameLayout?) {
        this.rootCoordinator = rootCoordinator
        this.content = content
    }

    /**
     * Loading shows only the spinner. Any other state without a non-empty list shows the empty
     * text. For example, Populated with an empty list hides the spinner, shows the text and
     * submits the empty list. A state that is neither Loading nor Populated shows the text but
     * leaves the adapter's list as it was.
     */
    fun render(viewState: ViewState<*>) {
        progress.isVisible = viewState is ViewState.Loading
        val populated = viewState as? ViewState.Populated<*>
        @Suppress("UNCHECKED_CAST")
        val list = (populated?.data as? List<BouquetChannelModel>).orEmpty()
        emptyText.isVisible = viewState !is ViewState.Loading && list.isEmpty()
        emptyText.text = if (emptyText.isVisible) translator.translateArgs("sg.ui.library.no_data") else null
        if (populated != null) guideAdapter().submitList(list)
    }

    /** Moves to the channel at [index], when there is one. */
    fun setChannelIndex(index: Int?) {
        index?.takeIf { it >= 0 }?.let { channels.scrollToPosition(it) }
    }

    /** Shows the channels' favourite, reminder and recording state again. */
    fun refresh() {
        adapter?.notifyDataSetChanged()
    }

    /** Back first returns to the first channel; only there does it leave the guide. */
    fun handleBackPressed(): Boolean {
        // findFirstVisibleItemPosition gives -1 (RecyclerView.NO_POSITION) when nothing is shown,
        // so an empty guide also lets back leave.
        if (currentChannelPosition <= 0) return false
        channels.smoothScrollToPosition(0)
        return true
    }

    /**
     * The start time and isDemoUser are read once, when the adapter is built. viewModel is set
     * before the adapter is attached to the list.
     */
    private fun guideAdapter(): SlotMachineGuideAdapter = adapter ?: SlotMachineGuideAdapter(
        scrollTimestamps,
        System.currentTimeMillis(),
        scrollTimeStampModel,
        translator,
        flavorConstants,
        AssetItemSizeFinder(AdapterImageType.LANDSCAPE, context),
        viewModel.sharedPrefs.isDemoUser,
        viewModel::setChannelFavorite
    ).also {
        it.viewModel = viewModel
        adapter = it
        channels.adapter = it
    }
}
