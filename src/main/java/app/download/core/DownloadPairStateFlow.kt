package app.download.core

import kotlinx.coroutines.flow.MutableStateFlow
import tv.norvator.download_to_go.exoplayer.model.DownloadItem

/**
 * Distinct type over a state flow of a String paired with a DownloadItem.
 */
internal class DownloadPairStateFlow(flow: MutableStateFlow<Pair<String, DownloadItem>>) : MutableStateFlow<Pair<String, DownloadItem>> by flow
