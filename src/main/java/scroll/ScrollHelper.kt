package scroll

import javax.inject.Inject

/** Provided by the app component (app.res.AppComponent); no screen calls it yet. */
class ScrollHelper @Inject constructor()
