/*
 * Helpers that update rows of a TvApiSettingsFragment; the null-safe calls skip a row the fragment
 * cannot supply.
 */
package app.settings.ui

import androidx.core.view.isVisible

/**
 * Shows the count on the support row, the screen's one badge; zero hides it.
 */
fun updateBadgesOf(fragment: TvApiSettingsFragment, count: Int) {
    // A count of 3 shows "3"; a count of 0 or less clears the subtitle.
    TvApiSettingsFragment.getSupportPage(fragment)?.setSubtitle(if (count > 0) count.toString() else "")
}

fun onIntroVisibilityChanged(fragment: TvApiSettingsFragment, visible: Boolean) {
    TvApiSettingsFragment.getIntroductionPage(fragment)?.isVisible = visible
}
