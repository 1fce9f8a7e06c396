package common

import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortTrailer

/**
 * The genre analytics report; a short asset carries none.
 */
fun ShortAsset.analyticsGenre(): String? = null

/**
 * The provider analytics report: the channel of a programme or the channel itself.
 */
fun ShortAsset.analyticsProvider(): String? = (this as? ShortChannel)?.title ?: channelId

/**
 * Trailers are not reported as plays.
 */
fun ShortAsset.isPlayTrackingDisabled(): Boolean = this is ShortTrailer
