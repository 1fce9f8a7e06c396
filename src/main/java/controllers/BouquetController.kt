/*
 * The list lives in memory: setChannels replaces it, and each reader calls loadChannels whenever
 * it is empty, so an empty load is retried on the next call. Neighbour lookups find a channel by
 * id and step one place, wrapping at both ends.
 */
package controllers

import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortChannel

/**
 * The channels of the user's bouquet in their order, for zapping from one to the next; the first
 * caller that finds none set loads them with [loadChannels].
 */
class BouquetController(private val loadChannels: suspend () -> List<ShortChannel> = { emptyList() }) {
    @Volatile
    private var channels: List<ShortChannel> = emptyList()

    fun setChannels(channels: List<ShortChannel>) {
        this.channels = channels
    }

    /** The bouquet's channels in their order, as the channel lists show them. */
    suspend fun getBouquetChannels(): List<BouquetChannelModel> {
        if (channels.isEmpty()) channels = loadChannels()
        return channels.map { BouquetChannelModel(it) }
    }

    /**
     * The channel before the given one, wrapping round to the last; null when it is not in the
     * bouquet.
     */
    suspend fun getPreviousChannel(channelId: String): ShortChannel? = neighbour(channelId, -1)

    suspend fun getNextChannel(channelId: String): ShortChannel? = neighbour(channelId, 1)

    private suspend fun neighbour(channelId: String, step: Int): ShortChannel? {
        if (channels.isEmpty()) channels = loadChannels()
        // Read once, so the index and the size come from the same list even if setChannels runs
        // meanwhile.
        val list = channels
        val index = list.indexOfFirst { it.id == channelId }
        // Also covers an empty list, so the modulo below never divides by zero.
        if (index < 0) return null
        // Adding the size keeps the index non-negative: with 5 channels, -1 from index 0 gives (0
        // - 1 + 5) % 5 = 4, and +1 from 4 gives 0.
        return list[(index + step + list.size) % list.size]
    }
}
