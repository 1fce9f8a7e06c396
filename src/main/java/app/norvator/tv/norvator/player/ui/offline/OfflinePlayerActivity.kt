package app.norvator.tv.norvator.player.ui.offline

import app.base.BaseActivity

/**
 * The player screen of downloaded assets; the app component injects it.
 */
class OfflinePlayerActivity : BaseActivity()
