/*
 * Stand-in for the session class of the Broadpeak SmartLib SDK, which is not served by any
 * registry this build reaches. It has no CDN or ad server behind it: the URL it gives back is the
 * one it is handed (none for one without a scheme, which no session can open), and it reports no
 * errors and no ad breaks.
 */
package tv.broadpeak.smartlib.session.streaming

class StreamingSession {

    /**
     * The SDK's media source listener for the attached player; this stand-in has none.
     */
    var listener: Any? = null
        private set

    private var player: Any? = null

    fun attachPlayer(player: Any) {
        this.player = player
    }

    fun getURL(url: String): StreamingSessionResult =
        StreamingSessionResult(url.takeIf { android.net.Uri.parse(it).scheme != null }, null)

    fun stopStreamingSession() {
        player = null
    }

    class StreamingSessionResult(val url: String?, val errorCode: Int?)
}
