/*
 * Pairs a MediaUrl with two Long request-time values in one Serializable data class.
 */
package app.norvator.tv.norvator.model.player.response

import java.io.Serializable

data class MediaUrlTimeData(
    val mediaUrl: MediaUrl,
    val mediaUrlRequestTime: Long,
    val mediaUrlRequestTimestamp: Long
) : Serializable
