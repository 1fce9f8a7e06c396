package app.norvator.tv.norvator.playback.chromecast

import app.base.BaseActivity

/**
 * The screen kept while a stream plays on a cast device; the app component injects it.
 */
class PhantomPlayerActivity : BaseActivity()
