/*
 * A bottom sheet dialog shows one download entry with a title, a subtitle, up to three buttons and
 * an optional progress bar. The OsdType variant passed in picks the texts, what is visible and
 * which click handlers are bound. User actions go out through DownloadActionCallback, and every
 * delete first passes through a confirmation dialog. The status variant also starts the view
 * model's download job, collects progress while the view is resumed, and listens to shared state
 * events filtered by download id. stateFromEvent is set from the entry in onViewCreated,
 * overwritten by events, and read when the primary button is pressed.
 */
package app.download.osd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import app.norvator.tv.norvator.ExApplication
import bottomsheet.BottomSheetConfig
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import app.core.TranslationService
import app.dialogs.DialogManager
import app.dialogs.ViewModelFactory
import app.download.core.DownloadPairStateFlow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import app.network.NetworkReceiver
import app.res.ResourceLayouts
import app.res.StyleIds
import app.res.ViewIds
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadEntry
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.title
import utils.getThemeColorRes

/**
 * The entry, callback and variant come in through the constructor and are read by the binders and
 * click handlers below.
 */
class DownloadBottomSheet(
    private val item: DownloadEntry,
    private val downloadBottomSheetCallback: DownloadActionCallback,
    private val typeOfOSD: OsdType,
) :
    BottomSheetDialogFragment() {

    @Inject
    internal lateinit var translator: TranslationService

    @Inject
    internal lateinit var downloadStateEvent: DownloadPairStateFlow

    @Inject
    internal lateinit var networkReceiver: NetworkReceiver

    /**
     * The view model is built by ViewModelFactory and scoped to this fragment.
     */
    private val viewModel: DownloadViewModel by viewModels { ViewModelFactory }

    /**
     * Holds the coroutine that calls viewModel.startDownload; it is cancelled on destroy, on the
     * cancel click and before auto-dismiss, and onPrimaryAction checks isCancelled to decide
     * whether to start it again.
     */
    private var job: Job? = null

    /**
     * Last known state of this download; only DOWNLOADING and PAUSED give the primary button an
     * effect, and null or any other state makes it do nothing.
     */
    private var stateFromEvent: DownloadState? = null

    private var titleHeader: TextView? = null
    private var subTitle: TextView? = null
    private var primaryButton: MaterialButton? = null
    private var secondaryButton: MaterialButton? = null
    private var goToDetailsButton: MaterialButton? = null
    private var goToDetailsLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var _downloadStateEvent: Flow<Pair<String, DownloadState>>? = null

    /**
     * Injection runs at construction, so the injected fields are set before any lifecycle
     * callback, and the flow copy is taken only after injection.
     */
    init {
        ExApplication.appComponent().inject(this)
        _downloadStateEvent = downloadStateEvent
    }

    override fun getTheme(): Int {
        return StyleIds.downloadBottomSheetTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(ResourceLayouts.downloadBottomSheet, container)
    }

    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }

    /**
     * The sheet dismisses itself here instead of saving state, and an exception from the dismissal
     * is printed rather than rethrown.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onStart() {
        super.onStart()
        BottomSheetConfig.setupOnStart(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view, typeOfOSD)

        BottomSheetConfig.setupLayout(this)

        // Seeds the primary action's state from the entry's current download state.
        stateFromEvent = item.download().state()
    }

    private fun bindViews(
        view: View,
        typeOfOSD: OsdType
    ) {
        titleHeader = view.findViewById<TextView>(ViewIds.osdTitle).apply {
            // The OsdType strings are translation keys, and translateArgs turns them into display
            // text.
            text = translator.translateArgs(typeOfOSD.title)
        }
        subTitle = view.findViewById<TextView>(ViewIds.osdSubtitle).apply {
            // A null subtitle key leaves the text null, which clears the subtitle.
            text = typeOfOSD.subtitle?.let { translator.translateArgs(it) }
        }

        // A null or blank key hides both the button and its container; for example,
        // ConnectivityOsdType passes null, so both are GONE.
        val shouldShowPrimaryButton =
            !typeOfOSD.primaryButton.isNullOrBlank()
        primaryButton = view.findViewById<MaterialButton>(ViewIds.osdPrimaryButton).apply {
            if (shouldShowPrimaryButton) typeOfOSD.primaryButton?.let {
                text = translator.translateArgs(it)
            }
            visibility =
                if (shouldShowPrimaryButton) View.VISIBLE else View.GONE
        }
        view.findViewById<View>(ViewIds.osdPrimaryButtonContainer).visibility =
            if (shouldShowPrimaryButton) View.VISIBLE else View.GONE

        secondaryButton = view.findViewById<MaterialButton>(ViewIds.osdSecondaryButton).apply {
            // The secondary text is tinted with the theme color only when a context and a color
            // resource are both available.
            context?.getThemeColorRes()?.let {
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        it
                    )
                )
            }

            text = translator.translateArgs(typeOfOSD.secondaryButton)
        }

        goToDetailsButton = view.findViewById<MaterialButton>(ViewIds.osdGoToDetailsButton).apply {
            this.text = translator.translateArgs("sg.ui.action.details")
            setOnClickListener {
                onDetailsClick(it)
            }
        }
        goToDetailsLayout = view.findViewById<LinearLayout>(ViewIds.osdGoToDetailsLayout)?.apply {
            // The details row is shown only when the variant enables it and the network is
            // connected at bind time; it is not re-evaluated later.
            this.visibility =
                if (typeOfOSD.goToDetailsEnabled && networkReceiver.isConnected()) View.VISIBLE else View.GONE
        }

        val bar = view.findViewById<ProgressBar>(ViewIds.osdProgressBar)
        progressBar = bar
        bar?.apply {
            // Only StatusOsdType sets shouldShowProgress; a lastProgress of 42 fills the bar and
            // the subtitle with 42 before any flow emits.
            visibility = if (typeOfOSD.shouldShowProgress) View.VISIBLE else View.GONE
            typeOfOSD.lastProgress?.let { updateSubtitleProgress(it) }
        }

        // The when covers all four sealed subclasses, so each variant gets exactly one binder.
        when (typeOfOSD) {
            is OsdType.StatusOsdType -> bindStatusButtons(download = item.download())
            is OsdType.ExpiredOsdType -> bindExpiredButtons(download = item.download())
            is OsdType.WatchOsdType -> bindWatchButtons(item = item)
            is OsdType.ConnectivityOsdType -> bindConnectivityButtons(item = item.download())
        }

        BottomSheetConfig.setupLayout(this)
    }

    private fun onDetailsClick(view: View) {
        downloadBottomSheetCallback.onDetails(item)
    }

    private fun bindStatusButtons(
        download: Download
    ) {
        // The label follows the current state, then the download job, progress collection and
        // event listening start; primary toggles pause or resume, and secondary opens the delete
        // confirmation.
        updatePrimaryLabel(download.state())
        startProgressObserver()
        collectStateEvents()
        primaryButton?.setOnClickListener {
            onPauseClick(it)
        }
        secondaryButton?.setOnClickListener {
            onCancelClick(download, it)
        }
    }

    private fun onCancelClick(
        download: Download,
        it: View
    ) {
        // The start job is stopped first; the dialog is attached to the activity, so it stays
        // after the sheet is dismissed.
        job?.cancel()
        showConfirmDialog(download = download, title = download.title())
        dismiss()
    }

    private fun onPauseClick(it: View) {
        onPrimaryAction()
    }

    private fun bindExpiredButtons(
        download: Download
    ) {
        // Renew is forwarded and the sheet closes immediately.
        primaryButton?.setOnClickListener {
            downloadBottomSheetCallback.onRenew(download)
            dismiss()
        }
        secondaryButton?.setOnClickListener {
            showConfirmDialog(download = download, title = download.title())
            dismiss()
        }
    }

    /**
     * Only the secondary button is wired here, because this variant's null primary key hides the
     * primary button.
     */
    private fun bindConnectivityButtons(item: Download) {
        secondaryButton?.setOnClickListener {
            showConfirmDialog(item, item.title())
            dismiss()
        }
    }

    private fun bindWatchButtons(item: DownloadEntry) {
        primaryButton?.setOnClickListener {
            onWatchClick(item, it)
        }

        secondaryButton?.setOnClickListener {
            onSecondaryItemClick(item, it)
        }
    }

    private fun onSecondaryItemClick(
        item: DownloadEntry,
        it: View?
    ) {
        showConfirmDialog(item.download(), item.download().title())
        dismiss()
    }

    private fun onWatchClick(
        item: DownloadEntry,
        it: View?
    ) {
        downloadBottomSheetCallback.onWatch(item)
        dismiss()
    }

    /**
     * Each call replaces job with a new startDownload launch and launches a new progress
     * collector.
     */
    private fun startProgressObserver() {
        startItemStateObserver()
        val progressFlow = viewModel.progressFlow()
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            // The progress collection only starts once the view lifecycle is resumed
            val collectJob = launch(start = CoroutineStart.LAZY) {
                progressFlow.collect { updateSubtitleProgress(it) }
            }
            owner.withResumed { collectJob.start() }
        }
    }

    private fun collectStateEvents() {
        // Runs in the fragment's lifecycle scope; each event is an id and state pair, and pairs
        // for other downloads are ignored.
        lifecycleScope.launch {
            _downloadStateEvent?.collect { pair ->
                if (item.download().id() == pair.first) {
                    val downloadState = pair.second
                    stateFromEvent = downloadState
                    updatePrimaryLabel(downloadState)
                    onStateChanged(downloadState)
                }
            }
        }
    }

    private fun updateProgressBar(value: Int) {
        progressBar?.progress = value
    }

    /**
     * The percentage is passed as an argument to the status key; for example, 42 yields the status
     * text for 42 in the theme color and sets the bar to 42.
     */
    private fun updateSubtitleProgress(downloadingPercentage: Int) {
        val colorRes = context?.getThemeColorRes()
        val text = translator.translateArgs("sg.ui.download.status", downloadingPercentage)
        subTitle?.apply {
            this.text = text
            colorRes?.let { color -> setTextColor(ContextCompat.getColor(context, color)) }
        }
        updateProgressBar(downloadingPercentage)
    }

    private fun onPrimaryAction() {
        val download = item.download()

        // DOWNLOADING pauses and restarts the observer only if the job was cancelled, while PAUSED
        // resumes and always restarts it; the label changes only when an event arrives.
        when (stateFromEvent) {
            DownloadState.DOWNLOADING -> {
                downloadBottomSheetCallback.onPause(download)
                if (job?.isCancelled == true) startProgressObserver()
            }

            DownloadState.PAUSED -> {
                downloadBottomSheetCallback.onResume(download)
                startProgressObserver()
            }

            else -> Unit
        }
    }

    private fun updatePrimaryLabel(state: DownloadState) {
        // Any state other than DOWNLOADING or PAUSED leaves the label unchanged.
        when (state) {
            DownloadState.DOWNLOADING -> {
                primaryButton?.text = translator.translateArgs("sg.ui.action.pause")
            }

            DownloadState.PAUSED -> {
                primaryButton?.text = translator.translateArgs("sg.ui.action.resume")

            }

            else -> Unit // no-op
        }
    }

    private fun onStateChanged(state: DownloadState) {
        // Only the status variant reacts, and only to COMPLETED, by showing 100 and scheduling the
        // close.
        if (state == DownloadState.COMPLETED && typeOfOSD is OsdType.StatusOsdType) {
            updateSubtitleProgress(100)
            scheduleAutoDismiss()
        }
    }

    private fun scheduleAutoDismiss() {
        // The 200 ms delay keeps the 100 on screen before the sheet closes, and if the scope is
        // cancelled first, the dismissal is skipped.
        lifecycleScope.launch {
            delay(200)
            job?.cancel()
            dismiss()
        }
    }

    private fun startItemStateObserver() {
        job = lifecycleScope.launch {
            viewModel.startDownload(item.download().id())
        }
    }

    /**
     * onDelete runs only from the lambda handed to the dialog, and the title may be null.
     */
    private fun showConfirmDialog(download: Download, title: String?) {
        DialogManager.showDownloadDeleteDialog(
            requireActivity(),
            title
        ) {
            downloadBottomSheetCallback.onDelete(download)
        }
    }


    /**
     * The host implements these hooks; the sheet calls them and does not act on the download
     * itself.
     */
    interface DownloadActionCallback {
        fun onWatch(download: DownloadEntry)
        fun onDelete(download: Download)
        fun onPause(download: Download)
        fun onResume(download: Download)
        fun onRenew(download: Download)
        fun onDetails(download: DownloadEntry)
    }

    /**
     * Key strings per variant, read once in bindViews; lastProgress defaults to null, so only
     * StatusOsdType can preset progress.
     */
    sealed class OsdType(
        val title: String,
        val subtitle: String?,
        val primaryButton: String?,
        val secondaryButton: String,
        val shouldShowProgress: Boolean,
        val goToDetailsEnabled: Boolean,
        val lastProgress: Int? = null,
    ) {
        /**
         * Watch and delete buttons with no subtitle and no progress bar.
         */
        class WatchOsdType(title: String, goToDetailsEnabled: Boolean = false) : OsdType(
            title = title,
            subtitle = null,
            primaryButton = "sg.ui.action.watch",
            secondaryButton = "sg.ui.action.download.delete",
            shouldShowProgress = false,
            goToDetailsEnabled = goToDetailsEnabled
        )

        /**
         * No primary button; the subtitle shows the waiting-for-connectivity key and delete stays
         * available.
         */
        class ConnectivityOsdType(title: String, goToDetailsEnabled: Boolean = false) : OsdType(
            title = title,
            secondaryButton = "sg.ui.action.download.delete",
            primaryButton = null,
            subtitle = "sg.ui.download.connectivity_waiting",
            shouldShowProgress = false,
            goToDetailsEnabled = goToDetailsEnabled
        )

        /**
         * Starts with the pause label, shows the progress bar and carries the last known
         * percentage.
         */
        class StatusOsdType(
            title: String,
            lastProgress: Int?,
            goToDetailsEnabled: Boolean = false,
        ) : OsdType(
            title = title,
            secondaryButton = "sg.ui.action.download.delete",
            primaryButton = "sg.ui.action.pause",
            subtitle = "sg.ui.download.status",
            shouldShowProgress = true,
            goToDetailsEnabled = goToDetailsEnabled,
            lastProgress = lastProgress,
        )

        /**
         * Renew and delete buttons, with the expired description as the subtitle.
         */
        class ExpiredOsdType(title: String, goToDetailsEnabled: Boolean = false) : OsdType(
            title = title,
            secondaryButton = "sg.ui.action.download.delete",
            primaryButton = "sg.ui.action.download.renew",
            subtitle = "sg.ui.download.osd.expired.offline.desc",
            shouldShowProgress = false,
            goToDetailsEnabled = goToDetailsEnabled
        )
    }
}
