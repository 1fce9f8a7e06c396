/*
 * Holds the download list as an eagerly started StateFlow, so its current value is always there
 * for lookups. It builds one event stream from two sources: failures of user actions pushed by
 * start, and download state changes that turned to FAILED. Screens call start, retry, cancel and
 * delete, which unwrap the Download from a DownloadItem and pass it to use cases. progressFlow
 * reports the progress that startDownload copies out of the shared progress map while its caller
 * stays active.
 */
package app.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.util.UnstableApi
import app.core.TranslationService
import app.download.core.DownloadPairStateFlow
import app.download.core.DownloadStateSharedFlow
import app.download.core.ProgressMapStateFlow
import app.download.usecase.PauseDownloadUseCase
import app.download.usecase.RemoveDownloadUseCase
import app.download.usecase.RenewLicenseUseCase
import app.download.usecase.ResumeDownloadUseCase
import app.network.NetworkReceiver
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import downloads.DownloadsUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import tv.norvator.download_to_go.exoplayer.model.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadEvent
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/**
 * The downloads view model, for the downloads list and a download's action sheet: the user's
 * downloads, their failures, the progress of one download, and what the user does with them.
 * An expired download plays again only after its licence is renewed through the server.
 */
@UnstableApi
class DownloadsViewModel(
    downloadsUseCase: DownloadsUseCase,
    private val removeDownloadUseCase: RemoveDownloadUseCase,
    private val pauseDownloadUseCase: PauseDownloadUseCase,
    private val renewLicenseUseCase: RenewLicenseUseCase,
    private val resumeDownloadUseCase: ResumeDownloadUseCase,
    private val _downloadStateEvent: DownloadPairStateFlow,
    private val downloadProgressEvent: ProgressMapStateFlow,
    private val networkReceiver: NetworkReceiver,
    val translator: TranslationService,
    val isTablet: Boolean,
    private val _downloadNotificationEvent: DownloadStateSharedFlow,
) : ViewModel() {

    /**
     * Started eagerly in viewModelScope, so downloads.value stays current even with no collector;
     * the events stream reads it to turn a download id into an item. Starts as an empty list.
     */
    val downloads: StateFlow<List<DownloadItem>> =
        downloadsUseCase.downloads().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * The state of each download that completed or failed since this view model was made.
     */
    val downloadNotificationEvent: SharedFlow<DownloadState> = _downloadNotificationEvent.asSharedFlow()

    /**
     * The one-slot extra buffer lets emit return without waiting for a slow collector; with no
     * collector at all, a shared flow without replay drops the event.
     */
    private val actionFailures = MutableSharedFlow<DownloadEvent>(extraBufferCapacity = 1)

    /**
     * Downloads that failed from now on, and actions of the user that could not be done.
     */
    val events: Flow<DownloadEvent> = merge(
        actionFailures,
        _downloadStateEvent.drop(1)
            .filter { it.second == DownloadState.FAILED }
            .mapNotNull { (id, _) -> downloads.value.find { it.info.downloadId == id } }
            .map { DownloadEvent(it, done = true) },
    )

    /**
     * Null until startDownload copies a value in, and progressFlow skips that null. As a StateFlow
     * it keeps the last value and hands it to a new collector at once.
     */
    private val observedProgress = MutableStateFlow<Int?>(null)

    fun progressFlow(): Flow<Int> = observedProgress.filterNotNull()

    /**
     * Follows the progress of the download [id] into [progressFlow] until the caller is cancelled.
     */
    suspend fun startDownload(id: String) {
        // Example: with the map {a=40, b=10} and id a, 40 is written; a map without a leaves the
        // value as it was.
        downloadProgressEvent.mapNotNull { it[id] }.collect { observedProgress.value = it }
    }

    /**
     * Lets the download go on; an expired one has its licence renewed first, which needs the
     * network.
     */
    suspend fun start(item: DownloadItem) {
        val download = item.download()
        // Any state other than EXPIRED resumes right away, with no network check.
        if (download.state() != DownloadState.EXPIRED) return resumeDownloadUseCase(download)
        // Renewal goes to the server, so when offline the only result is a waiting event with
        // done=false.
        if (!networkReceiver.isConnected()) {
            actionFailures.emit(DownloadEvent(item, done = false, errorKey = CONNECTIVITY_WAITING))
            return
        }
        // Success emits nothing. A NorvatorErrorResult passes its error label as errorKey, and any
        // other ErrorResult gets an event without a key.
        when (val result = renewLicenseUseCase(download)) {
            is SuccessResult -> Unit
            is NorvatorErrorResult -> actionFailures.emit(DownloadEvent(item, done = true, errorKey = result.error.label))
            is ErrorResult -> actionFailures.emit(DownloadEvent(item, done = true))
        }
    }

    fun isConnected(): Boolean = networkReceiver.isConnected()

    /**
     * cancel pauses the download; it does not remove it.
     */
    fun cancel(item: DownloadItem) = pause(item.download())

    fun delete(item: DownloadItem) = removeDownloadUseCase(item.download())

    /**
     * retry uses the same resume use case as resume.
     */
    fun retry(item: DownloadItem) = resumeDownloadUseCase(item.download())

    fun pause(download: Download) = pauseDownloadUseCase(download)

    fun resume(download: Download) = resumeDownloadUseCase(download)

    fun delete(download: Download) = removeDownloadUseCase(download)

    private companion object {
        const val CONNECTIVITY_WAITING = "sg.ui.download.connectivity_waiting"
    }
}
