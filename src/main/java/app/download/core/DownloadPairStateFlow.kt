package app.download.core

import kotlinx.coroutines.flow.MutableStateFlow
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/**
 * Distinct type over a state flow of a download id paired with that download's state.
 */
class DownloadPairStateFlow(flow: MutableStateFlow<Pair<String, DownloadState>>) : MutableStateFlow<Pair<String, DownloadState>> by flow
