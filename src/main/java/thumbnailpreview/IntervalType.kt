/*
 * Kinds of stretch on a playback timeline, each carrying the color id its progress is drawn with.
 */
package thumbnailpreview

import app.resources.colors.ColorIds

enum class IntervalType(val progressColor: Int) {
    /**
     * STREAM maps to a transparent progress color and COMMERCIALS to the ads color.
     */
    STREAM(ColorIds.transparent), COMMERCIALS(ColorIds.progressAds)
}
