package resources

import javax.inject.Inject

/** Provided by the app component (app.res.AppComponent); no screen calls it yet. */
class ResourceLoader @Inject constructor()
