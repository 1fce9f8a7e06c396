/*
 * Builds statistics controllers, with or without a quality-report session, and keeps each one so
 * that release can close them together.
 */
package stats

import androidx.media3.common.util.UnstableApi
import app.playback.PlayerSessionFactory
import statistics.ExpertModeStatsController

/**
 * Builds the statistics controllers of the player: the main player's sends quality reports, the
 * expert-mode player's does not.
 */
@UnstableApi
class StatsControllerProvider(private val playerSessionFactory: PlayerSessionFactory) {
    /**
     * Holds every controller built here until release.
     */
    private val controllers = mutableListOf<ExpertModeStatsController>()

    fun createExpertModeStatsController(): ExpertModeStatsController =
        ExpertModeStatsController(null).also { controllers.add(it) }

    fun createStatsController(): ExpertModeStatsController =
        ExpertModeStatsController(playerSessionFactory.createSession()).also { controllers.add(it) }

    /**
     * Ends the sessions of every controller built here.
     */
    fun release() {
        // Only active sessions are ended, at position 0. Clearing the list then makes a second
        // release do nothing.
        controllers.forEach { if (it.isSessionActive()) it.onEnded(0) }
        controllers.clear()
    }
}
