/*
 * Writes each reported error as one warning line to the Android log under the PlayerStats tag.
 */
package app.playerstats

import android.util.Log
import app.norvator.tv.norvator.model.tvapi.player_stats.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.player_stats.PlayerStatsContext

/**
 * Reports errors met outside playback (API answers, for one) to the player statistics log.
 */
class PlayerStatsRepository {

    fun reportError(
        context: PlayerStatsContext,
        errorCode: String?,
        errorMessage: String?,
        errorTitle: String?,
        errorLevel: ErrorLevel?
    ) {
        // A null code, title, message or level prints as the word null, and the fields appear in
        // the order code, title, message.
        Log.w(TAG, "${context.context} ${errorLevel?.level}: $errorCode $errorTitle $errorMessage")
    }

    private companion object {
        const val TAG = "PlayerStats"
    }
}
