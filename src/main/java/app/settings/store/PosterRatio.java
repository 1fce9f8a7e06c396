/*
 * Exposes three poster ratio dimension ids from R as mutable static int fields; ratio reads
 * R.dimen.poster_ratio.
 */
package app.settings.store;

import app.norvator.tv.norvator.R;

/**
 * Width to height ratios of posters, as float dimensions.
 */
public final class PosterRatio {
    public static int landscape_ratio = R.dimen.landscape_ratio;
    public static int portrait_ratio = R.dimen.portrait_ratio;
    public static int ratio = R.dimen.poster_ratio;
}
