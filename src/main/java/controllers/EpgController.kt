package controllers

import app.data.AssetTransaction
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.ShortEpg

/**
 * The programme guide: what each channel broadcasts over a span of time.
 */
class EpgController(private val transaction: AssetTransaction) {

    /** The programmes of [channelId] that air between [from] and [until], in milliseconds. */
    suspend fun getPrograms(channelId: String, from: Long, until: Long): Result<List<ShortEpg>> =
        transaction.getSchedule(channelId, from, until)
}
