/*
 * Restores analytics parameters from a fragment's argument bundle onto the fragment when it
 * implements AmplitudeParams, with one bundle key per field.
 */
package tracking

import amplitude.AmplitudeParams
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The analytics parameters a screen is opened with, carried in its arguments under the names of
 * the [AmplitudeParams] fields.
 */
object AmplitudeArguments {

    /**
     * Copies each parameter found in [arguments] onto [fragment] when it holds analytics
     * parameters; absent ones are left as they are.
     */
    fun restore(fragment: Fragment, arguments: Bundle?) {
        // Fragments that do not implement AmplitudeParams are left untouched, and their bundle is
        // never read.
        val params = fragment as? AmplitudeParams ?: return
        // A null bundle, such as that of a fragment created without arguments, changes nothing.
        arguments ?: return
        // Each value is read as a String; a missing key, or one stored under another type, yields
        // null and keeps the field's current value.
        arguments.getString("amplitudeFeedName")?.let { params.amplitudeFeedName = it }
        arguments.getString("amplitudeFeedId")?.let { params.amplitudeFeedId = it }
        arguments.getString("amplitudeFeedPos")?.let { params.amplitudeFeedPos = it }
        arguments.getString("amplitudeContentPos")?.let { params.amplitudeContentPos = it }
        arguments.getString("amplitudeSearchQuery")?.let { params.amplitudeSearchQuery = it }
        arguments.getString("amplitudeSearchResultCount")?.let { params.amplitudeSearchResultCount = it }
        arguments.getString("amplitudeResultVodCount")?.let { params.amplitudeResultVodCount = it }
        arguments.getString("amplitudeSearchItemPosition")?.let { params.amplitudeSearchItemPosition = it }
        // This key has no amplitude prefix but is read the same way onto its own field.
        arguments.getString("tvApiDiscoveryRowPosition")?.let { params.tvApiDiscoveryRowPosition = it }
    }
}
