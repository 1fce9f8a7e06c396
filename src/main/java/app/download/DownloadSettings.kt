/*
 * A fragment that builds its view in code, with a status line above a grid of download rows. Once
 * the view exists it makes the adapter and starts two collectors gated on the resumed state: one
 * sends the download list to updateItems, the other sends events to the error collector. A row
 * click goes through osdTypeFor to pick an action sheet. The sheet's callbacks come back here and
 * reach the view model through the small extension functions. The adapter and list live only as
 * long as the view, so everything that reads them handles null.
 */
package app.download

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.EventSource
import app.base.BaseFragment
import app.core.TranslationService
import app.dialogs.ViewModelFactory
import app.download.osd.DownloadBottomSheet
import app.download.osd.DownloadBottomSheet.OsdType
import app.entitlements.EntitlementsController
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.norvator.tv.norvator.tvapi.details.DetailsFragment
import kotlinx.coroutines.launch
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadEntry
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.DownloadTextFormatter

/**
 * The downloads list: the user's downloads, or those of the channel it is opened for
 * ([KEY_CHANNEL]), which it leaves once that channel has none. A download opens its action sheet;
 * a failed one starts again. Failures show in the status line and a message.
 */
@UnstableApi
class DownloadSettings : BaseFragment(), DownloadBottomSheet.DownloadActionCallback, EventSource {

    override val name = "downloads"

    /**
     * Scoped to the fragment, not its view, so it survives view re-creation; ViewModelFactory
     * builds it.
     */
    val viewModel: DownloadsViewModel by viewModels { ViewModelFactory }

    /**
     * Read through the view model on each access, so the adapter and the view model share one
     * translation service.
     */
    val translator: TranslationService
        get() = viewModel.translator

    /**
     * The channel whose downloads are shown; all downloads when null.
     */
    val selectedChannel: String?
        get() = arguments?.getString(KEY_CHANNEL)

    /**
     * Non-null only between onViewCreated and onDestroyView; the collectors and updateItems read
     * it with null checks.
     */
    var adapter: DownloadsAdapter? = null
        private set

    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var statusView: DownloadStatusView
        private set

    /**
     * Kept only so updateItems can scroll back to the selected row; cleared with the view.
     */
    private var list: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        statusView = DownloadStatusView(context)
        val recycler = RecyclerView(context).apply {
            // Tablets get TABLET_COLUMNS, which is 2, columns; other devices get a single column.
            layoutManager = GridLayoutManager(context, if (viewModel.isTablet) TABLET_COLUMNS else 1)
        }
        list = recycler
        // Status line on top, with the list below taking the remaining height.
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(statusView)
            addView(recycler, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is made here rather than in onCreateView and attached to the list made
        // there; row clicks come back to onEntryClicked.
        adapter = DownloadsAdapter(translator, ::onEntryClicked).also { list?.adapter = it }
        val owner = viewLifecycleOwner
        // Both launches use the view's lifecycle scope, so they are cancelled when the view is
        // destroyed and started again for a new view; each one suspends inside its helper until
        // the view is resumed.
        owner.lifecycleScope.launch { collectDownloadsWhenResumed(owner, viewModel.downloads, this@DownloadSettings) }
        owner.lifecycleScope.launch { collectWhenResumed(owner, viewModel.events, this@DownloadSettings) }
    }

    override fun onDestroyView() {
        // Dropping these lets the old views go; any updateItems call that arrives afterwards
        // returns early.
        list = null
        adapter = null
        super.onDestroyView()
    }

    /**
     * Shows [items]; with [keepSelection] the remote stays on the download it was on.
     */
    fun updateItems(items: List<DownloadEntry>, keepSelection: Boolean) {
        // No adapter means there is no view, so the list is ignored.
        val adapter = adapter ?: return
        adapter.submit(items, keepSelection)
        // indexOfFirst gives -1 when nothing is selected, and that value is filtered out. For
        // example, a kept selection at index 7 of the new list scrolls to row 7.
        adapter.positionOfSelection().takeIf { it >= 0 }?.let { list?.scrollToPosition(it) }
    }

    fun entitlementsController(): EntitlementsController? = ExApplication.appComponent()?.entitlementsController

    private fun onEntryClicked(entry: DownloadEntry) {
        // Row clicks always ask for the details button on the sheet.
        val osdType = osdTypeFor(entry, viewModel.isConnected(), goToDetails = true)
        // Failed and removing downloads have no sheet: a failed one is retried at once, and a
        // removing one is ignored.
        if (osdType == null) {
            if (entry.info.downloadState.state == DownloadState.FAILED) retryDownload(entry)
            return
        }
        // Shown under a fixed tag in the child fragment manager.
        DownloadBottomSheet(entry, this, osdType).show(childFragmentManager, SHEET_TAG)
    }

    /**
     * Plays the downloaded copy in the offline player, looked up by its download id.
     */
    override fun onWatch(download: DownloadEntry) =
        startActivity(OfflinePlayerActivity.intent(requireContext(), download.info.downloadId))

    override fun onDelete(download: Download) = deleteDownload(DownloadItem(download))

    /**
     * The sheet's pause action goes through cancelDownload, which wraps the Download like the
     * other callbacks do.
     */
    override fun onPause(download: Download) = cancelDownload(DownloadItem(download))

    /**
     * startDownload suspends, so it runs in the fragment's own lifecycleScope rather than the
     * view's, and it is cancelled with the fragment.
     */
    override fun onResume(download: Download) {
        lifecycleScope.launch { startDownload(DownloadItem(download)) }
    }

    /**
     * Starting an expired download renews its licence.
     */
    override fun onRenew(download: Download) {
        // Takes the same path as onResume; start branches on the EXPIRED state.
        lifecycleScope.launch { startDownload(DownloadItem(download)) }
    }

    override fun onDetails(download: DownloadEntry) = DetailsFragment.show(requireActivity(), download.info.asset, false)

    companion object {
        // Argument key that selectedChannel reads.
        const val KEY_CHANNEL = "channel"
        private const val SHEET_TAG = "download_sheet"
        private const val TABLET_COLUMNS = 2

        /**
         * The action sheet of [entry] by the download's state, with the details button where
         * [goToDetails]; a failed or removed download has none.
         */
        fun osdTypeFor(entry: DownloadEntry, isConnected: Boolean, goToDetails: Boolean): OsdType? {
            val title = DownloadTextFormatter.title(entry)
            // Example: a download at 40% while online gets a status sheet with progress 40; the
            // same download while offline gets the connectivity sheet.
            return when (entry.info.downloadState.state) {
                DownloadState.FAILED, DownloadState.REMOVING -> null
                DownloadState.COMPLETED -> OsdType.WatchOsdType(title, goToDetails)
                DownloadState.EXPIRED -> OsdType.ExpiredOsdType(title, goToDetails)
                else -> if (isConnected) {
                    OsdType.StatusOsdType(title, entry.info.downloadState.progress, goToDetails)
                } else {
                    OsdType.ConnectivityOsdType(title, goToDetails)
                }
            }
        }
    }
}
