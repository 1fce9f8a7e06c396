/*
 * Drives a paged carousel for one discovery row. bindRow builds the adapter once and observes the
 * row's asset state. Each populated list replaces the pager items, and every page selection goes
 * through showPosition. That method invalidates pending work by bumping trailerRequestId, detaches
 * the previous page's player, and lets checkPlayable decide between attaching the shared
 * CarouselPlayer and showing a card with a timer. Cards whose view is not ready yet are deferred
 * until the holder binds (mobile) or the host supplies a progress view (tablet). Window attach and
 * lifecycle pause or resume register the listeners and stop or rebuild the current page.
 */
package app.carousel.player

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.media3.common.util.UnstableApi
import androidx.viewpager2.widget.ViewPager2
import app.core.TranslationService
import app.dialogs.AssetDataCollector
import app.dialogs.runAction
import app.injection2.DiscoveryViewModel
import amplitude.AmplitudeParams
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.isAutoPlay
import app.norvator.tv.norvator.tvapi.AssetActions
import app.carousel.player.CarouselAdapter.CarouselViewHolder
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowData
import app.norvator.tv.norvator.tvapi.discovery.DiscoveryRowView
import app.toolbar.DeviceUtils
import com.facebook.shimmer.ShimmerFrameLayout
import contexts.extraBottomSpace
import contexts.hostActivity
import contexts.pageMargin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import scopes.viewScope
import tv.norvator.norvator_components.ProgressDotsIndicator
import views.initLayout
import views.isVisibleOnScreen

/**
 * Autoplay carousel: a horizontally-paging [ViewPager2] over the items of one [DiscoveryRow].
 * Selecting a page releases the previous player and, if the asset is playable, attaches its trailer
 * to the page's player view; otherwise the card is shown and a fallback timer is started.
 */
@UnstableApi
class CarouselView(context: Context) : ConstraintLayout(context) {

    /**
     * Read once at construction. It decides whether cards use each page holder's progress view or
     * the single tablet progress view, and whether the dots or the discovery row view act as the
     * page indicator.
     */
    private val isMobile = DeviceUtils.isMobile(context)

    lateinit var translator: TranslationService

    /**
     * Shared player wrapper that holds the one player, its timer and the program view it reports
     * to; it is filled by injection in init.
     */
    lateinit var carouselRepository: CarouselPlayer
    lateinit var assetDataCollector: AssetDataCollector
    private val pager: ViewPager2
    private val dots: ProgressDotsIndicator?
    private val discoveryRowView: DiscoveryRowView
    private val carouselSkeleton: ShimmerFrameLayout
    /**
     * Null until the first bindRow; every helper that reads it returns early or does nothing while
     * it is null.
     */
    private var adapter: CarouselAdapter? = null

    // Progress view supplied by the host on tablets.
    private var tabletProgressView: ProgramView? = null

    /**
     * Taken from the row data on each bindRow and used for playability and media URL lookups,
     * loading more, and emitting an emptied row.
     */
    private var discoveryViewModel: DiscoveryViewModel? = null

    /** Last position whose card / player has been set up. */
    private var lastPosition = -1

    /**
     * Bumps on every swipe/release; a pending trailer prepare or fallback timer whose captured id no
     * longer matches abandons its work, so a quick swipe never attaches a stale item.
     */
    private var trailerRequestId = 0

    /**
     * True between lifecycle onResume and onPause. While false, player errors and end-of-media
     * checks are ignored, and checkVisibleAndSync can pause but never play.
     */
    private var resumed = false
    /**
     * Set by onPause so that the next visible resume rebuilds the page through restartCurrentPage
     * instead of resuming the old media item.
     */
    private var shouldRestartCurrentPageOnResume = false

    /**
     * Mobile only: the page whose card could not be shown because its holder was not bound yet.
     * applyPendingPoster shows it once that holder attaches, provided the request id stored beside
     * it still matches.
     */
    private var pendingPosterPosition: Int? = null
    private var pendingPosterRequestId: Int? = null

    /**
     * Tablet only: a deferred card display that runs once setupProgressViewForCarouselUpdate
     * supplies a non-null program view; clearPendingState turns it back into a no-op.
     */
    private var onProgramViewAttachCallback: () -> Unit = { }

    /**
     * Size of the last populated asset list; the tablet layout listener skips the bottom margin
     * when it is exactly one.
     */
    private var carouselItemsSize = 0

    /**
     * Every scroll in the view tree re-checks whether the pager is on screen, then pauses or
     * resumes playback.
     */
    private val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        checkVisibleAndSync()
    }

    /**
     * Receives player events while the view is attached; each handler acts on the page the pager
     * currently shows.
     */
    private val carouselCallback = object : CarouselPlayer.PlayerListener {
        override fun onProgramChanged() {
        }

        // A failed trailer falls back to the card-and-timer path for the current page, but only
        // while resumed.
        override fun onError() {
            if (resumed.not()) return
            val position = pager.currentItem
            adapter?.findHolderAt(position)?.hideOverlayControls()
            releasePlayer()
            setUpFallbackTimer(position)
        }

        // At the end of playback, visibility is re-checked after the pending layout pass rather
        // than acting immediately.
        override fun onEnded() {
            scheduleVisibleCheck()
        }

        // Once a duration is known, the card's program view is reattached to the current page.
        override fun onDurationChanged(duration: Long) {
            attachCardViewAt(pager.currentItem)
        }

        // A live start takes the same card-and-timer path as a page without a trailer.
        override fun onLiveStarted() {
            setUpFallbackTimer(pager.currentItem)
        }

    }

    init {
        // Injection must run before carouselRepository is used, because it is lateinit.
        ExApplication.appComponent().inject(this)
        // The four lookups below must follow the inflate, because the children exist only after
        // it.
        View.inflate(context, R.layout.recycler_view_carousel, this)
        initLayout()

        pager = findViewById(R.id.pager)
        dots = findViewById(R.id.dots)
        discoveryRowView = findViewById(R.id.discoveryRowView)
        carouselSkeleton = findViewById(R.id.carouselSkeleton)
    }

    private fun startSkeleton() {
        carouselSkeleton.run {
            visibility = VISIBLE
            startShimmer()
        }
    }

    /**
     * Attaches the card's program view and starts the card timer, then pauses it straight away
     * unless the view is resumed and the pager is on screen, so an off-screen or paused carousel
     * does not advance.
     */
    private fun showCardAt(position: Int) {
        attachCardViewAt(position)

        carouselRepository.startTimer(10000)
        if (resumed && pager.isVisibleOnScreen()) {
            return
        }
        carouselRepository.pauseTimer()
    }

    /**
     * Used for placeholder pages: the program view is cleared, the media is unloaded and the
     * page's progress view is hidden.
     */
    private fun resetPosition(position: Int) {
        carouselRepository.clearProgramView()
        releasePlayer()
        adapter?.findHolderAt(position)?.progressView?.visibility = GONE
    }

    private fun attachCardViewAt(position: Int) {
        carouselRepository.setProgramView(cardViewAt(position))
    }

    private fun onCardBound(holder: CarouselViewHolder) {
        applyPendingPoster(holder)
    }

    /**
     * lastKnowPosition is the page being left. Its player view is detached before the shared
     * player is attached to the new page's view. On mobile, the page's hidden progress view
     * becomes the program view.
     */
    private fun attachPlayerView(position: Int, lastKnowPosition: Int) {
        val adapter = adapter ?: return
        val vh = adapter.findHolderAt(position) ?: return

        if (isMobile) {
            vh.progressView?.visibility = GONE
            carouselRepository.setProgramView(vh.progressView)
        }
        vh.carouselPlayer?.let { playerView ->
            detachPlayer(lastKnowPosition)
            carouselRepository.attachPlayerView(playerView)
            vh.restartPlayback()
        }
    }

    /**
     * With one item or none, the platform's indicator is hidden; with more items it is shown.
     */
    private fun updateIndicators(itemCount: Int) {
        if (isMobile) {
            dots?.visibility = if (itemCount > 1) VISIBLE else GONE
        } else {
            discoveryRowView.visibility = if (itemCount > 1) VISIBLE else GONE
        }
    }

    /**
     * Called from onPause. It invalidates pending work, unbinds the program view and sets
     * lastPosition to -1, so the next showPosition runs fully even for the same page.
     */
    private fun resetState() {
        clearPendingState()
        tabletProgressView?.visibility = GONE
        carouselRepository.setProgramView(null)
        adapter?.findHolderAt(pager.currentItem)?.let { vh ->
            vh.hideOverlayControls()
            vh.progressView?.visibility = GONE
        }
        lastPosition = -1
    }

    private fun detachPlayer(position: Int) {
        // -1 means no page has been set up yet, so there is nothing to detach.
        if (position != -1) {
            adapter?.findHolderAt(position)?.let { holder ->
                holder.carouselPlayer?.let { carouselRepository.detachPlayerView(it) }
                holder.hideOverlayControls()
            }
        }
    }

    fun addCarouselDecoration() {
        pager.addItemDecoration(CarouselDecoration(context.pageMargin()))
    }

    fun setSmallSpace(smallSpace: Boolean) {
        discoveryRowView.setSmallSpace(smallSpace)
    }

    /**
     * Starts the shimmer on mobile and subscribes to the row's asset state for the item's
     * lifecycle. A first load is requested only when the live data holds no value yet, so cached
     * data is not fetched again.
     */
    private fun observeRowData(
        row: DiscoveryRow,
        item: DiscoveryRowData<DiscoveryRow>,
    ) {
        if (isMobile) startSkeleton()
        val liveData = item.viewModel.getAssetsFor(row.query)
        liveData?.observe(item.lifecycleOwner) { viewState ->
            onRowStateChanged(item, viewState)
        }

        if (liveData?.value == null) {
            item.viewModel.loadMoreAssets(row.query, true, 50, true)
        }
    }

    private fun onRowStateChanged(
        b: DiscoveryRowData<DiscoveryRow>,
        state: ViewState<NextAssetsModel>,
    ) {
        onViewStateChanged(state, b.onRemoveRow)
    }

    /**
     * absoluteAdapterPosition is passed as a function, so the row position is read when an asset
     * is opened, not when the listener is built.
     */
    private fun createCardListener(
        row: DiscoveryRow,
        absoluteAdapterPosition: () -> Int,
    ): CarouselAdapter.Callback {
        return object : CarouselAdapter.Callback {
            override fun onInfoRequested() {
                // The info action toggles the shared player between pause and play.
                if (carouselRepository.player.isPlaying) {
                    pausePlayer()
                    return
                }
                startPlayback()
            }

            override fun onAssetSelected(asset: ShortAsset, autoplay: Boolean, params: AmplitudeParams?) {
                // Playback is paused before the asset screen opens.
                pausePlayer()
                AssetActions.openAsset(
                    context,
                    context.hostActivity(),
                    asset,
                    row.title,
                    row.renderType,
                    autoplay,
                    position = absoluteAdapterPosition()
                )
            }
        }
    }

    /**
     * Mobile keeps a progress view in each page holder. Tablet shares one view supplied by the
     * host, which is null until setupProgressViewForCarouselUpdate provides it.
     */
    private fun cardViewAt(position: Int): ProgramView? {
        if (isMobile) {
            return adapter?.findHolderAt(position)?.progressView
        }
        return tabletProgressView
    }

    /**
     * Builds the adapter, indicators and observation on the first call only. Later calls keep the
     * adapter and callback built from the first row and position function, and just refresh
     * indicator visibility.
     */
    fun bindRow(
        rowData: DiscoveryRowData<DiscoveryRow>,
        absoluteAdapterPosition: () -> Int,
    ) {
        // The row is copied with showWhenEmpty and isCarousel set; row data without an item binds
        // nothing.
        val row = rowData.item?.copy(showWhenEmpty = true, isCarousel = true) ?: return
        discoveryViewModel = rowData.viewModel
        val localAdapter = adapter
        if (localAdapter == null) {
            adapter = CarouselAdapter(
                items = ArrayList(),
                translator = translator,
                carouselDiscoveryRowOffset = resources.getDimensionPixelSize(R.dimen.discovery_carousel_item_height),
                isMobile = isMobile,
                assetDataCollector = assetDataCollector,
                carouselRepository = carouselRepository,
                callback = createCardListener(row, absoluteAdapterPosition)
            ).apply {
                // Each newly attached holder may complete a deferred mobile card.
                setOnHolderAttached { holder -> onCardBound(holder) }
            }
            if (isMobile) {
                addCarouselDecoration()
            }
            pager.adapter = adapter
            dots?.attachTo(pager)

            observeRowData(row, rowData)
            discoveryRowView.bind(
                row,
                rowData.viewModel,
                rowData.lifecycleOwner,
                rowData.rowCallback,
                absoluteAdapterPosition,
                rowData.onRemoveRow,
                null
            )
            // Tablet shows the discovery row view and mobile shows the dots; updateIndicators
            // later hides either one when there is at most one item.
            discoveryRowView.visibility = if (!isMobile) VISIBLE else GONE
            discoveryRowView.refresh()
            dots?.visibility = if (isMobile) VISIBLE else GONE
        } else {
            updateIndicators(localAdapter.itemCount)
        }
    }

    /**
     * Calls onSuccessBlock(true) only when a trailer was prepared and the request is still
     * current. Missing items and placeholders return without a callback. With no media URL, the
     * page gets a card: shown now if its view exists, otherwise deferred. Under accessibility no
     * card is shown. onSuccessBlock(false) follows in both cases. A failed or stale prepare
     * releases the player without calling back.
     */
    fun checkPlayable(position: Int, requestId: Int, onSuccessBlock: (Boolean) -> Unit) {
        val adapter = adapter ?: return
        val item = adapter.getItemAt(position)
        val f = item?.programOrEpisode ?: return

        if (f is PlaceholderAsset) {
            return
        }


        viewScope().launch {
            val isPlayable = discoveryViewModel?.isAssetPlayable(f) ?: false
            // The autoplay style is looked up only for playable assets and is false otherwise.
            val style = if (isPlayable) discoveryRowView.discoveryRow?.clickAction.isAutoPlay()
            else false

            val mediaUrl = if (isPlayable) discoveryViewModel?.getAssetMediaUrl(f)
            else null

            // Example: swiping from page 2 to page 3 during the lookups bumps trailerRequestId
            // through clearPendingState, so the page-2 request stops here without touching any
            // holder.
            if (requestId != trailerRequestId || pager.currentItem != position)
                return@launch
            adapter.findHolderAt(position)?.bindAutoplay(f, style)

            if (mediaUrl == null) {
                adapter.setHolderControlsVisible(position, false)
                releasePlayer()

                if (carouselRepository.isAccessibilityEnabled()) {
                    return@launch onSuccessBlock(false)
                }
                if (isMobile) {

                    if (adapter.findHolderAt(position) != null) {
                        pendingPosterPosition = null
                        pendingPosterRequestId = null
                        showCardAt(position)
                    } else {
                        pendingPosterPosition = position
                        pendingPosterRequestId = requestId
                    }
                } else {
                    if (tabletProgressView != null) {
                        showCardAt(position)
                    } else {
                        onProgramViewAttachCallback = { onTrailerReady(requestId, position) }
                    }
                }
                return@launch onSuccessBlock(false)
            }

            // The request and page are checked again after prepare, because a swipe can happen
            // while it suspends.
            val preparedTrailer = carouselRepository.prepareTrailer(mediaUrl, handler)
            if (preparedTrailer && requestId == trailerRequestId && pager.currentItem == position) {
                return@launch onSuccessBlock(true)
            }
            releasePlayer()
        }
    }

    /**
     * Runs later from a deferred callback, so the card is shown only if no newer request or page
     * change happened since the callback was queued.
     */
    private fun onTrailerReady(requestId: Int, position: Int) {
        if (requestId == trailerRequestId && pager.currentItem == position) {
            showCardAt(position)
        }
    }

    /**
     * Set when more assets are requested and cleared on the next Populated state, so this view
     * asks for at most one further page until data arrives.
     */
    private var isLoadingMore = false

    private fun isPlaceholderAt(position: Int): Boolean {
        return adapter?.getItemAt(position)?.programOrEpisode is PlaceholderAsset
    }

    /**
     * Example: with 10 items and a threshold of 2, selecting position 8 or 9 requests more assets,
     * while positions up to 7 do not.
     */
    private fun maybeLoadMore(position: Int, discoveryRow: DiscoveryRow) {
        val vm = discoveryViewModel ?: return
        val total = adapter?.itemCount ?: return
        if (!isLoadingMore && position >= total - CAROUSEL_LOAD_MORE_THRESHOLD) {
            isLoadingMore = true
            vm.loadMoreAssets(discoveryRow.query, false, mapToFullAsset = true)
        }
    }

    private fun registerLayoutListener() {
        if (isMobile) return
        // Tablet only: each layout of the discovery row view re-applies a bottom margin of its
        // height plus the extra bottom space to the adapter, unless the list holds exactly one
        // item.
        discoveryRowView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (carouselItemsSize != 1) {
                adapter?.applyBottomMargin(
                    (discoveryRowView.height).plus(context.extraBottomSpace()),
                    lastPosition
                )
            }
        }
    }

    /**
     * Populated replaces the items after enrichment and reselects a page. Loading fills the pager
     * with ten placeholder assets. Empty removes the row and emits it to the view model. Other
     * states change nothing.
     */
    private fun onViewStateChanged(
        viewState: ViewState<NextAssetsModel>,
        removeRowCallback: (row: DiscoveryRow) -> Unit,
    ) {
        if (viewState is ViewState.Populated) {
            isLoadingMore = false
            val c = viewState.data.assets
            carouselItemsSize = c.size
            viewScope().launch {
                // coroutineScope returns only after enrichItems and any child coroutines it starts
                // in that scope have completed, so the items are replaced once.
                val loaded = coroutineScope { c.enrichItems(this@CarouselView) }
                val previous = pager.currentItem
                adapter?.replaceItems(loaded)
                if (isMobile) {
                    hideSkeleton()
                }
                // Posted to the pager so the selection runs after this update returns.
                // lastPosition is reset to -1, so showPosition runs even when the page number is
                // unchanged.
                pager.post {
                    if (loaded.isEmpty()) return@post
                    // The current page is kept and clamped into the new range: with previous page
                    // 7 and five loaded items, the pager moves to page 4.
                    val target = previous.coerceIn(0, loaded.lastIndex)
                    pager.setCurrentItem(target, false)
                    lastPosition = -1
                    showPosition(target)
                }
                registerLayoutListener()
                updateIndicators(loaded.size)
            }
        } else if (viewState is ViewState.Loading) {
            // Ten placeholder assets fill the pager while loading; showPosition resets such pages
            // and checkPlayable never starts playback for them.
            adapter?.replaceItems((0 until 10).map { AssetData(PlaceholderAsset()) })
        } else if (viewState is ViewState.Empty) {
            // An empty row is removed from the host and then emitted to the view model.
            discoveryRowView.discoveryRow?.let {
                removeRowCallback.invoke(it)
                discoveryViewModel?.emitRow(it)
            }
        }
    }

    /**
     * Shows a deferred card only if this holder sits at the pending page, that page is still
     * current and no newer request has started; the pending pair is cleared first.
     */
    private fun applyPendingPoster(holder: CarouselViewHolder) {
        val position = pendingPosterPosition ?: return
        val requestId = pendingPosterRequestId ?: return
        if (holder.bindingAdapterPosition != position || pager.currentItem != position || trailerRequestId != requestId) {
            return
        }

        pendingPosterPosition = null
        pendingPosterRequestId = null

        showCardAt(position)
    }

    private fun hideSkeleton() {
        carouselSkeleton.run {
            stopShimmer()
            visibility = GONE
        }
    }

    /**
     * Set/reset the card for [position]; start its trailer only when the player is actually playable
     * and the user hasn't navigated away.
     */
    private fun showPosition(position: Int) {
        // Placeholders are checked before the lastPosition guard, so a placeholder page is reset
        // each time it is shown.
        if (isPlaceholderAt(position)) {
            resetPosition(position)
            return
        }

        // onPageSelected and onPageScrollStateChanged both call this for the same page; the guard
        // makes the repeat call do nothing.
        if (position == lastPosition) return

        adapter?.findHolderAt(position)?.progressView?.visibility = GONE
        carouselRepository.clearProgramView()

        // Saved before clearPendingState so the old page's player can still be detached.
        val lastKnowPosition = lastPosition
        lastPosition = position
        clearPendingState()
        detachPlayer(lastKnowPosition)

        discoveryRowView.selectPosition(position)

        // Captured after clearPendingState's increment, so this request stays current until the
        // next selection or reset.
        val requestId = trailerRequestId
        checkPlayable(position, requestId) { playable ->
            if (playable) {
                attachPlayerView(position, lastKnowPosition)
            }
            // Load-more is triggered only on mobile and only when checkPlayable actually calls
            // back.
            if (isMobile) {
                val row = discoveryRowView.discoveryRow ?: return@checkPlayable
                maybeLoadMore(position, row)
            }
        }
    }

    /**
     * Example: for a pager 600 px tall with a bottom margin offset of 100, visibility is tested at
     * 350. Off screen always pauses; on screen plays only while resumed.
     */
    private fun checkVisibleAndSync() {
        val bottom = pager.height / 2 + (adapter?.getBottomMarginOffset() ?: 0) / 2
        if (!pager.isVisibleOnScreen(bottom)) {
            carouselRepository.pausePlayback()
        } else if (resumed) {
            carouselRepository.play()
        }
    }

    /**
     * The check is posted to the pager and then launched in the view scope; either step drops it
     * if the page changed since it was scheduled.
     */
    private fun scheduleVisibleCheck() {
        if (!resumed) return
        val scheduledPosition = lastPosition
        pager.post {
            if (pager.currentItem != scheduledPosition) return@post
            viewScope().launch {
                if (pager.currentItem == scheduledPosition) {
                    checkVisibleAndSync()
                }
            }
        }
    }

    private fun pausePlayer() {
        carouselRepository.player.pause()
    }

    private fun startPlayback() {
        carouselRepository.player.play()
    }

    /**
     * Rebuilds the current page from scratch after a resume. Out-of-range positions are skipped,
     * including position 0 of an empty adapter.
     */
    private fun restartCurrentPage() {
        val position = pager.currentItem
        val adapter = adapter ?: return
        val itemCount = adapter.itemCount
        if (position < 0 || position >= itemCount) return

        clearPendingState()
        detachPlayer(position)
        adapter.findHolderAt(position)?.let { holder ->
            holder.hideOverlayControls()
            holder.progressView?.visibility = GONE
        }
        // Clearing lastPosition lets showPosition pass its same-page guard.
        lastPosition = -1

        showPosition(position)
    }

    /**
     * Runs only when a media item is loaded. It keeps that item, re-attaches it to the page's view
     * paused at the default position, and lets the holder start its playback countdown.
     */
    private fun releaseCurrentPlayer() {
        val position = pager.currentItem
        val holder = adapter?.findHolderAt(position) ?: return
        val playerView = holder.carouselPlayer ?: return
        if (carouselRepository.player.currentMediaItem != null) {
            carouselRepository.attachPlayerView(playerView)
            carouselRepository.player.pause()
            carouselRepository.player.seekToDefaultPosition()
            holder.startPlaybackCountdown()
        }
    }

    /**
     * Every selection, reset and restart passes through here. Bumping trailerRequestId makes
     * in-flight checkPlayable calls and pending cards stale, the queued tablet callback is
     * dropped, and the timer and player are cleared.
     */
    private fun clearPendingState() {
        trailerRequestId++
        pendingPosterPosition = null
        pendingPosterRequestId = null
        onProgramViewAttachCallback = { }
        carouselRepository.resetTimer()
        releasePlayer()
    }

    /**
     * Fully unloads the shared player: the surface is unbound, playback is stopped, the media
     * items are cleared and the playback statistics are reset.
     */
    fun releasePlayer() {
        carouselRepository.player.apply {
            clearVideoSurface()
            pause()
            stop()
            clearMediaItems()
        }
        carouselRepository.getPlaybackStatistics().reset()
    }

    /**
     * Listeners are registered on attach and removed in reverse order on detach. This keeps page,
     * player and lifecycle callbacks from reaching a detached view.
     */
    override fun onAttachedToWindow() {
        // With no view-tree lifecycle owner, no lifecycle observer is added, so resumed stays
        // false.
        super.onAttachedToWindow()
        carouselRepository.setListener(carouselCallback)
        viewTreeObserver.addOnScrollChangedListener(onScrollChangedListener)

        pager.registerOnPageChangeCallback(pageChangeCallback)

        findViewTreeLifecycleOwner()?.lifecycle?.addObserver(viewLifecycleObserver)
    }

    override fun onDetachedFromWindow() {
        findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(viewLifecycleObserver)
        pager.unregisterOnPageChangeCallback(pageChangeCallback)
        viewTreeObserver.removeOnScrollChangedListener(onScrollChangedListener)
        carouselRepository.removeListener(carouselCallback)
        super.onDetachedFromWindow()
    }

    /**
     * resumed is changed only in these two callbacks.
     */
    private val viewLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onResume(owner: LifecycleOwner) {
            // A repeated resume without a pause in between is ignored.
            if (resumed) return
            resumed = true
            pager.post {
                val offset = adapter?.getBottomMarginOffset() ?: 0
                val checkBottom = pager.height / 2 + offset
                // When the pager is off screen nothing restarts here, and
                // shouldRestartCurrentPageOnResume stays set for a later resume.
                if (!pager.isVisibleOnScreen(checkBottom)) return@post
                // Every onPause sets this flag, so after a pause the page is rebuilt; the other
                // two branches cover a first resume.
                if (shouldRestartCurrentPageOnResume) {
                    shouldRestartCurrentPageOnResume = false
                    restartCurrentPage()
                } else if (carouselRepository.player.currentMediaItem != null) {
                    releaseCurrentPlayer()
                } else {
                    carouselRepository.startTimerIfNeeded()
                }
            }
        }

        // Loaded media is paused and rewound; otherwise the card timer is paused. resetState then
        // releases the player and invalidates pending work.
        override fun onPause(owner: LifecycleOwner) {
            resumed = false
            shouldRestartCurrentPageOnResume = true
            if (carouselRepository.player.currentMediaItem != null) {
                pausePlayer()
                carouselRepository.player.seekToDefaultPosition()
                val position = pager.currentItem
                adapter?.findHolderAt(position)?.hideOverlayControls()
            } else {
                carouselRepository.pauseTimer()
            }
            resetState()
        }
    }

    /**
     * Shows the card for position now if its view exists. Otherwise it is deferred to the holder's
     * attach (mobile) or to the host's progress view (tablet), tagged with the current request id.
     */
    fun setUpFallbackTimer(position: Int) {
        if (isMobile) {
            if (adapter?.findHolderAt(position) == null) {
                pendingPosterPosition = position
                pendingPosterRequestId = trailerRequestId
                return
            }
        } else {
            if (tabletProgressView == null) {
                val requestId = trailerRequestId
                onProgramViewAttachCallback = { onTrailerReady(requestId, position) }
                return
            }
        }
        showCardAt(position)
    }

    /**
     * Called by the host with the tablet progress view. A non-null view runs any deferred card
     * callback once; the callback is swapped for a no-op before it runs so it cannot fire twice.
     */
    fun setupProgressViewForCarouselUpdate(programView: ProgramView?) {
        tabletProgressView = programView
        carouselRepository.setProgramView(programView)
        if (programView == null) return
        val callback = onProgramViewAttachCallback
        onProgramViewAttachCallback = { }
        callback.invoke()
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            showPosition(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            // Idle and settling both re-run showPosition for the current item; the lastPosition
            // guard turns repeats into no-ops.
            if (state == ViewPager2.SCROLL_STATE_IDLE || state == ViewPager2.SCROLL_STATE_SETTLING) {
                showPosition(pager.currentItem)
            }
        }
    }

    /** Moves the pager to [position]. */
    fun scrollToPosition(position: Int, smoothScroll: Boolean = true) {
        runAction {
            pager.setCurrentItem(position, smoothScroll)
        }
    }

    /**
     * The series of an episode on the carousel, for its title art.
     */
    internal suspend fun fetchSeries(seriesId: String): ShortAsset? = discoveryViewModel?.fetchAsset(seriesId)

    companion object {
        // Number of items from the end of the list at which maybeLoadMore requests more assets.
        private const val CAROUSEL_LOAD_MORE_THRESHOLD = 2
    }
}
