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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.toolbar.DeviceUtils
import datetime.FormatStyle
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import kotlinx.coroutines.launch
import models.SeasonsItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/**
 * The details page of an asset: its header, season selector, related rows and episodes, as the
 * [DetailsAdapter] lays them out from the page's [DetailsViewModel].
 */
class DetailsFragment : Fragment(), DetailsAdapter.DetailsCallback {

    private lateinit var viewModel: DetailsViewModel
    private lateinit var adapter: DetailsAdapter
    private var progress: ProgressBar? = null
    private var list: RecyclerView? = null

    private val shownAsset: ShortAsset
        get() = requireArguments().getSerializable(KEY_ASSET) as ShortAsset

    override fun getAssetProvider(): DetailsViewModel = viewModel

    override val spanCount: Int
        get() = SPAN_COUNT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, ExApplication.viewModelFactory).get(DetailsViewModel::class.java)
        adapter = DetailsAdapter().also { it.callback = this }
        if (savedInstanceState == null) viewModel.load(shownAsset)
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
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.episodeRows.collect { adapter.episodeRowsMap = it } }
                launch { viewModel.relatedRows.collect { adapter.relatedRows = it } }
                launch { viewModel.asset.collect { info -> adapter.currentShortAsset = info } }
            }
        }
        if (requireArguments().getBoolean(KEY_AUTOPLAY)) playAsset(shownAsset)
    }

    override fun onDestroyView() {
        list?.adapter = null
        list = null
        progress = null
        super.onDestroyView()
    }

    override fun openAssetDetails(shortAsset: ShortAsset) = goToNewDetails(shortAsset)

    override fun goToNewDetails(asset: ShortAsset, autoPlay: Boolean) = show(requireActivity(), asset, autoPlay)

    override fun onAssetClicked(shortAsset: ShortAsset) = goToNewDetails(shortAsset)

    override fun onSeriesSelected(shortAsset: ShortAsset) = goToNewDetails(shortAsset)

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

    /** The player screen plays the asset it is handed. */
    override fun playAsset(shortAsset: ShortAsset) {
        startActivity(Intent(requireContext(), PlayerActivity::class.java).putExtra(KEY_ASSET, shortAsset))
    }

    override fun playAssetWithPlaylist(shortAsset: ShortAsset, autoPlay: Boolean, playlist: String) {
        startActivity(
            Intent(requireContext(), PlayerActivity::class.java).putExtra(KEY_ASSET, shortAsset).putExtra(KEY_PLAYLIST, playlist)
        )
    }

    override fun showTrailer(shortAsset: ShortAsset) = viewModel.loadTrailer(shortAsset)

    override fun refreshView() = adapter.update()

    override fun reloadData() = viewModel.load(shownAsset)

    override fun startActivityIntent(intent: Intent?) {
        intent?.let(::startActivity)
    }

    override fun recordPvr(shortRecordPvr: ShortPvr) = Unit

    /** A rented asset shows until when its rental lasts. */
    override fun showRentDialog(rentModel: RentModel) {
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

    override fun onMarkerStatusChanged(isMarkerStatusChanged: Boolean) {
        if (isMarkerStatusChanged) reloadData()
    }

    override fun onCollectionRowSelected(detailsAssetRow: DetailsAssetRow) = adapter.selectRowByKey(detailsAssetRow.key)

    override fun onEpisodeRowSelected(detailsAssetRow: DetailsAssetRow) = adapter.selectRowByKey(detailsAssetRow.key)

    override fun onRelatedRowSelected(detailsAssetRow: DetailsAssetRow) = adapter.selectRowByKey(detailsAssetRow.key)

    override fun onSeasonClick(position: Int, model: SeasonsItem) {
        adapter.selectedSeason = position
        viewModel.seasonFlow.value = adapter.episodeRowsMap[DetailsAssetRow.Type.SEASON]?.getOrNull(position)?.seasonNumber
    }

    override fun showDownloadState(state: DownloadState, shortAsset: ShortAsset, clickableCallback: (isClickable: Boolean) -> Unit) =
        clickableCallback(state != DownloadState.DOWNLOADING)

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

    override fun loadNextRelated(detailsAssetRow: DetailsAssetRow, doAfterLoad: () -> Unit) = doAfterLoad()

    companion object {
        const val KEY_ASSET = "details_asset"
        const val KEY_AUTOPLAY = "details_autoplay"
        const val KEY_PLAYLIST = "details_playlist"
        private const val SPAN_COUNT = 4

        /** Opens the details page of [asset] over [activity]'s content, back returning to it. */
        fun show(activity: FragmentActivity, asset: ShortAsset, autoplay: Boolean) {
            val fragment = DetailsFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_ASSET, asset)
                    putBoolean(KEY_AUTOPLAY, autoplay)
                }
            }
            activity.supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit()
        }
    }
}
