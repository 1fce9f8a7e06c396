package ads

/**
 * Server-side ads of the playing stream.
 */
class AdsManager {

    /**
     * Handed to the streaming session with each stream, to hear about its ads.
     */
    interface AdsCallback
}
