/*
 * Shows an asset's details page. onCreate gets the DetailsViewModel and builds the adapter with
 * this fragment as its callback. While the view is started, coroutines copy the view model's rows,
 * asset, downloads and progress into the adapter. Each resume asks the view model to load the
 * argument asset again. The adapter calls back here for taps, which open another details page,
 * start PlayerActivity, rent, or start and manage downloads. The download sheet calls back through
 * the same fragment.
 */
package app.norvator.tv.norvator.tvapi.details

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toolbar.DeviceUtils
import app.dialogs.DialogManager
import app.dialogs.ViewModelFactory
import app.download.DownloadSettings
import app.download.osd.DownloadBottomSheet
import app.download.DownloadsViewModel
import datetime.FormatStyle
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.download.osd.player.PlayerIntents
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import kotlinx.coroutines.launch
import models.SeasonsItem
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadEntry
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/**
 * The details page of an asset: its header, season selector, related rows and episodes, as the
 * [DetailsAdapter] lays them out from the page's [DetailsViewModel].
 */
class DetailsFragment : Fragment(), DetailsAdapter.DetailsCallback, DownloadBottomSheet.DownloadActionCallback {

    private lateinit var viewModel: DetailsViewModel
    private lateinit var adapter: DetailsAdapter
    private var progress: ProgressBar? = null
    private var list: RecyclerView? = null
    /**
     * Created lazily through ViewModelFactory and scoped to this fragment; it carries out the
     * download sheet's actions and reports their errors as events.
     */
    private val downloadActions: DownloadsViewModel by viewModels { ViewModelFactory }

    /**
     * Read from the arguments that show puts in; a fragment made without arguments throws here.
     */
    private val shownAsset: ShortAsset
        get() = requireArguments().getSerializable(KEY_ASSET) as ShortAsset

    override fun getAssetProvider(): DetailsViewModel = viewModel

    override val spanCount: Int
        get() = SPAN_COUNT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the loaded asset and rows live as long as the fragment
        // rather than its view.
        viewModel = ViewModelProvider(this, ExApplication.viewModelFactory).get(DetailsViewModel::class.java)
        // The adapter is made once per fragment, not per view, so the same instance is handed to
        // each new RecyclerView and must be detached when the view goes.
        adapter = DetailsAdapter().also { it.callback = this }
    }

    /** The page loads each time it shows, so back from the player it tells where the asset was left. */
    override fun onResume() {
        super.onResume()
        reloadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progress = view.findViewById(R.id.details_progress)
        list = view.findViewById<RecyclerView>(R.id.details_list).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // repeatOnLifecycle cancels these collectors when the view stops and starts them again on
        // start, so the adapter is written only while the page is visible.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.episodeRows.collect { adapter.episodeRowsMap = it } }
                launch { viewModel.relatedRows.collect { adapter.relatedRows = it } }
                launch {
                    // The loaded asset brings its buttons, so the header is bound again with what the load found.
                    viewModel.asset.collect { info ->
                        adapter.buttonModel = info?.buttonModel
                        adapter.rentModel = info?.rentModel
                        // The markers are read afresh with every asset value, so the header's
                        // resume state follows the latest load.
                        adapter.assetsWithMarkers = viewModel.markers
                        adapter.currentShortAsset = info
                    }
                }
                launch {
                    viewModel.downloads.collect {
                        adapter.downloads = it
                        // Unlike the other fields, a new download list is followed by an explicit
                        // adapter.update call.
                        adapter.update()
                    }
                }
                // Each progress map is copied into a new HashMap before it reaches the adapter.
                launch { viewModel.downloadProgress.collect { adapter.setProgressStateFrom(HashMap(it)) } }
                // An event without an error key shows the generic error text.
                launch { downloadActions.events.collect { showMessage(viewModel.translator.translateArgs(it.errorKey ?: GENERIC_ERROR)) } }
            }
        }
        // Plays the short asset from the arguments, not the loaded one, and runs whenever a new
        // view is created for this fragment.
        if (requireArguments().getBoolean(KEY_AUTOPLAY)) playAsset(shownAsset)
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached here to keep it from referring to the
        // old RecyclerView.
        list?.adapter = null
        list = null
        progress = null
        super.onDestroyView()
    }

    override fun openAssetDetails(shortAsset: ShortAsset) = goToNewDetails(shortAsset)

    /**
     * Each related asset opens a new details page on top of this one through show, so back returns
     * here.
     */
    override fun goToNewDetails(asset: ShortAsset, autoPlay: Boolean) = show(requireActivity(), asset, autoPlay)

    override fun onAssetClicked(shortAsset: ShortAsset) = goToNewDetails(shortAsset)

    override fun onSeriesSelected(shortAsset: ShortAsset) = goToNewDetails(shortAsset)

    /**
     * A tap on an episode only marks it as the adapter's episode; playing it takes a separate
     * call.
     */
    override fun onAssetClick(shortAsset: ShortAsset) {
        adapter.episode = shortAsset
    }

    override fun onAssetOptionsClick(shortAsset: ShortAsset) = goToNewDetails(shortAsset)

    override fun setLoading(isLoading: Boolean) {
        progress?.isVisible = isLoading
    }

    override fun finishScreen() {
        parentFragmentManager.popBackStack()
    }

    /** The player screen plays the asset it is handed, from where it was left unless it was watched to its end. */
    override fun playAsset(shortAsset: ShortAsset) {
        // The marker is looked up by the handed asset's own id, so an episode resumes at its own
        // position; an asset with no marker starts at 0.
        val resumeAt = viewModel.markers[shortAsset.id]?.currentPlayablePosition() ?: 0L
        startActivity(
            Intent(requireContext(), PlayerActivity::class.java).putExtra(KEY_ASSET, shortAsset).putExtra(PlayerIntents.EXTRA_POSITION, resumeAt)
        )
    }

    /**
     * Passes no resume position: the player gets only the asset and the playlist name.
     */
    override fun playAssetWithPlaylist(shortAsset: ShortAsset, autoPlay: Boolean, playlist: String) {
        startActivity(
            Intent(requireContext(), PlayerActivity::class.java).putExtra(KEY_ASSET, shortAsset).putExtra(KEY_PLAYLIST, playlist)
        )
    }

    override fun showTrailer(shortAsset: ShortAsset) = viewModel.loadTrailer(shortAsset)

    /** The header's main button plays the shown asset when the user may play it; else the page is refreshed. */
    override fun refreshView() {
        val asset = viewModel.asset.value?.asset
        // Before a load ends, the asset value holds the bare short asset and canPlay still gives
        // the previous load's answer.
        if (asset != null && canPlay()) playAsset(asset) else adapter.update()
    }

    /**
     * Always loads the argument asset, so this page's reloads stay on the asset it was opened for.
     */
    override fun reloadData() = viewModel.load(shownAsset)

    override fun startActivityIntent(intent: Intent?) {
        intent?.let(::startActivity)
    }

    override fun recordPvr(shortRecordPvr: ShortPvr) = Unit

    /** A rented asset shows until when its rental lasts; one not rented yet is rented, and a rental left unpaid says so. */
    override fun showRentDialog(rentModel: RentModel) {
        // Renting runs in the view's lifecycle scope, so leaving the view cancels the coroutine
        // before it can reload or show the refusal.
        if (!rentModel.isRented) {
            viewLifecycleOwner.lifecycleScope.launch {
                // On success the page loads again, so the rent and button models are built anew
                // from the entitlements that rent refreshed.
                if (viewModel.rent(rentModel)) reloadData() else DialogManager.showVodRentingNotAllowed(requireContext())?.show()
            }
            return
        }
        // A rental with no entitlement or no expiry shows no dialog.
        val expiry = rentModel.entitlement?.getExpiry()?.takeIf { rentModel.isRented } ?: return
        AlertDialog.Builder(requireContext())
            .setMessage(DeviceUtils.formatDate(expiry, FormatStyle.SHORT))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun showActions(actions: List<DetailsActionView.Action>, asset: ShortAsset) = setActionsVisible(actions.isNotEmpty())

    override fun setActionsVisible(visible: Boolean) {
        adapter.notifyItemChanged(0)
    }

    /** The page reads the markers each time it loads; reloading on the header's report would bind the header again, and so on. */
    override fun onMarkerStatusChanged(isMarkerStatusChanged: Boolean) = Unit

    override fun onCollectionRowSelected(detailsAssetRow: DetailsAssetRow) = adapter.selectRowByKey(detailsAssetRow.key)

    override fun onEpisodeRowSelected(detailsAssetRow: DetailsAssetRow) = adapter.selectRowByKey(detailsAssetRow.key)

    override fun onRelatedRowSelected(detailsAssetRow: DetailsAssetRow) = adapter.selectRowByKey(detailsAssetRow.key)

    override fun onSeasonClick(position: Int, model: SeasonsItem) {
        adapter.selectedSeason = position
        // The season number is taken from the SEASON rows at the tapped position; a position
        // beyond them, or no SEASON rows, sets null.
        viewModel.seasonFlow.value = adapter.episodeRowsMap[DetailsAssetRow.Type.SEASON]?.getOrNull(position)?.seasonNumber
    }

    /**
     * An asset not yet downloaded starts downloading, the action staying off meanwhile; a download
     * of it opens its action sheet.
     */
    override fun showDownloadState(state: DownloadState, shortAsset: ShortAsset, clickableCallback: (isClickable: Boolean) -> Unit) {
        // Downloads are matched by asset id against the adapter's last list, so until the first
        // list arrives every asset counts as not downloaded.
        val entry = adapter.downloads.find { it.info.content.assetId == shortAsset.id }
        if (entry == null) {
            // The action is switched off before the request and on again after it, whatever the
            // request's result.
            clickableCallback(false)
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.download(shortAsset)?.let(::showMessage)
                clickableCallback(true)
            }
            return
        }
        // A running download leaves the action off; any other state keeps it tappable.
        clickableCallback(state != DownloadState.DOWNLOADING)
        val osdType = DownloadSettings.osdTypeFor(entry, downloadActions.isConnected(), goToDetails = false)
        if (osdType == null) {
            // When no sheet applies, only a failed download is acted on, by retrying it; other
            // states do nothing.
            if (state == DownloadState.FAILED) downloadActions.retry(entry)
            return
        }
        // The sheet is a child of this fragment and reports its choices through onWatch, onDelete,
        // onPause, onResume, onRenew and onDetails.
        DownloadBottomSheet(entry, this, osdType).show(childFragmentManager, null)
    }

    private fun showMessage(message: String) = view?.let { DialogManager.showSnackbar(it, message) }

    override fun onWatch(download: DownloadEntry) =
        startActivity(OfflinePlayerActivity.intent(requireContext(), download.info.downloadId))

    override fun onDelete(download: Download) = downloadActions.delete(download)

    override fun onPause(download: Download) = downloadActions.pause(download)

    /**
     * Runs in the fragment's scope, not the view's, so destroying the view does not cancel the
     * start.
     */
    override fun onResume(download: Download) {
        lifecycleScope.launch { downloadActions.start(DownloadItem(download)) }
    }

    /** Starting an expired download renews its licence. */
    override fun onRenew(download: Download) = onResume(download)

    /** The page is the download's details already. */
    override fun onDetails(download: DownloadEntry) = Unit

    override fun showTitle(title: String) {
        activity?.title = title
    }

    override fun setShowEpisodes(shouldShow: Boolean) {
        if (shouldShow) adapter.selectDefaultRow() else adapter.clearRelatedRows()
    }

    override fun onAssetRecorded(shortAsset: ShortAsset) = reloadData()

    override fun updateItem(detailsItem: DetailsItem) {
        adapter.notifyItemChanged(0)
    }

    override fun canPlay(): Boolean = getAssetProvider().isPlayable()

    /**
     * Nothing more is loaded; the callback runs straight away.
     */
    override fun loadNextRelated(detailsAssetRow: DetailsAssetRow, doAfterLoad: () -> Unit) = doAfterLoad()

    companion object {
        // The same key names the asset in the fragment arguments and in the PlayerActivity intent.
        const val KEY_ASSET = "details_asset"
        const val KEY_AUTOPLAY = "details_autoplay"
        const val KEY_PLAYLIST = "details_playlist"
        private const val SPAN_COUNT = 4
        // Translation key used when a download event carries no error key of its own.
        private const val GENERIC_ERROR = "sg.ui.error.something.wrong"

        /** Opens the details page of [asset] over [activity]'s content, back returning to it. */
        fun show(activity: FragmentActivity, asset: ShortAsset, autoplay: Boolean) {
            // The asset goes in through putSerializable, and shownAsset casts it back to
            // ShortAsset.
            val fragment = DetailsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_ASSET, asset)
                    putBoolean(KEY_AUTOPLAY, autoplay)
                }
            }
            // Replacing android.R.id.content puts the page over whatever the activity showed.
            // addToBackStack lets back pop it, which finishScreen also does.
            activity.supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit()
        }
    }
}
