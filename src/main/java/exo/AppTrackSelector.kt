/*
 * Before the default video selection runs, every track whose format the filter holds is marked as
 * unsupported for DRM in the capability table, so the default logic treats it as unplayable.
 * Excluding a new format calls this selector's invalidate, which makes the player select tracks
 * again. With formatFilter null, nothing is excluded.
 */
package exo

import android.content.Context
import android.util.Pair
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The default track selector, except that video formats this device may not output (such as
 * those whose keys need HDCP it lacks) can be excluded from selection.
 */
@UnstableApi
class AppTrackSelector(context: Context) : DefaultTrackSelector(context) {

    var formatFilter: FormatFilter? = FormatFilter { invalidate() }

    class FormatFilter(private val onChanged: () -> Unit) {
        /**
         * Copy-on-write, so selection can iterate the set while exclude adds from another thread;
         * formats are compared with Format.equals.
         */
        private val excluded = CopyOnWriteArraySet<Format>()

        fun exclude(format: Format) {
            // add returns false for a format already excluded, so repeating it triggers no new
            // selection.
            if (excluded.add(format)) onChanged()
        }

        fun isExcluded(format: Format): Boolean = format in excluded
    }

    override fun selectVideoTrack(
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
        rendererFormatSupports: Array<Array<IntArray>>,
        mixedMimeTypeSupports: IntArray,
        params: Parameters
    ): Pair<ExoTrackSelection.Definition, Int>? {
        // Read once, so the loop uses one filter even if the property is reassigned meanwhile.
        val filter = formatFilter
        if (filter != null) {
            for (renderer in 0 until mappedTrackInfo.rendererCount) {
                if (mappedTrackInfo.getRendererType(renderer) != C.TRACK_TYPE_VIDEO) continue
                val groups = mappedTrackInfo.getTrackGroups(renderer)
                for (group in 0 until groups.length) {
                    for (track in 0 until groups[group].length) {
                        if (filter.isExcluded(groups[group].getFormat(track))) {
                            // Overwrites the caller's support table in place. The superclass reads
                            // these entries next and sees no support and no adaptive or tunneling
                            // flags.
                            rendererFormatSupports[renderer][group][track] =
                                RendererCapabilities.create(C.FORMAT_UNSUPPORTED_DRM)
                        }
                    }
                }
            }
        }
        return super.selectVideoTrack(mappedTrackInfo, rendererFormatSupports, mixedMimeTypeSupports, params)
    }
}
