/*
 * Wraps a shared flow of download states in a distinct type by delegation.
 */
package app.download.core

import kotlinx.coroutines.flow.MutableSharedFlow
import tv.norvator.download_to_go.exoplayer.model.DownloadState

class DownloadStateSharedFlow(flow: MutableSharedFlow<DownloadState>) : MutableSharedFlow<DownloadState> by flow
