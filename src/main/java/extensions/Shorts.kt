/*
 * Opens a short's asset page from a context after writing the row query onto the analytics
 * parameters. The navigation variant hands its arguments on unchanged.
 */
package extensions

import amplitude.AmplitudeParams
import android.content.Context
import app.norvator.tv.norvator.model.tvapi.ShortShort
import app.norvator.tv.norvator.tvapi.AssetActions
import contexts.findActivity

/**
 * Plays [short]: its page opens over this context's screen and starts it. The row query it was
 * listed under is reported as the play's source query.
 */
fun Context.openShort(query: String, short: ShortShort, amplitudeParams: AmplitudeParams?) {
    // Set before the open so the parameters passed on carry this query. With null parameters, both
    // the query and the feed name are skipped.
    amplitudeParams?.sourceQuery = query
    // The feed name comes from the same parameters, so it is null when they are.
    AssetActions.openAsset(this, findActivity(), short, amplitudeParams?.amplitudeFeedName, null, true)
}

/** A short chosen from a navigation grid plays the same way. */
fun Context.openShortNav(query: String, short: ShortShort, amplitudeParams: AmplitudeParams?) =
    openShort(query, short, amplitudeParams)
