/*
 * Holds the web request, a feature level and the markers event flow it is built with.
 */
package app.data

import app.network.WebRequest
import kotlinx.coroutines.flow.MutableSharedFlow

class MarkersRepositoryImpl(
    private val webRequest: WebRequest,
    private val featureLevel: Int,
    private val markersEvent: MutableSharedFlow<Unit>
) : MarkersRepository
