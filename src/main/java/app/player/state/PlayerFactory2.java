package app.player.state;

import K6.O_2;

import app.core.DeviceProfile;

import app.settings.store.UserPreferences;

import controllers.MarkersController;

import downloads.DownloadsDaoAccess;

import statistics.PlaybackStatistics;

import T5.f_2;

/**
 * Supplies StopMarkerController. Each get() constructs a new controller from six freshly resolved
 * dependencies.
 */
public final class PlayerFactory2 implements f_2<StopMarkerController> {
    private final f_2<DeviceProfile> dpProvider;
    private final f_2<DownloadsDaoAccess> downloadsDaoAccessProvider;
    private final f_2<MarkersController> markersControllerProvider;
    private final f_2<PlaybackStatistics> playbackStatisticsProvider;
    private final f_2<O_2> scopeProvider;
    private final f_2<UserPreferences> sharedPrefsProvider;

    private PlayerFactory2(f_2<DeviceProfile> dpProvider, f_2<MarkersController> markersControllerProvider, f_2<O_2> scopeProvider, f_2<DownloadsDaoAccess> downloadsDaoAccessProvider, f_2<PlaybackStatistics> playbackStatisticsProvider, f_2<UserPreferences> sharedPrefsProvider) {
        this.dpProvider = dpProvider;
        this.markersControllerProvider = markersControllerProvider;
        this.scopeProvider = scopeProvider;
        this.downloadsDaoAccessProvider = downloadsDaoAccessProvider;
        this.playbackStatisticsProvider = playbackStatisticsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    /**
     * Providers are read left to right in constructor order. A throwing provider stops the build
     * before the controller exists.
     */
    @Override
    public StopMarkerController get() {
        return newInstance(this.dpProvider.get(), this.markersControllerProvider.get(), this.scopeProvider.get(), this.downloadsDaoAccessProvider.get(), this.playbackStatisticsProvider.get(), this.sharedPrefsProvider.get());
    }

    /**
     * Argument order must match the private constructor and newInstance. The six types are
     * distinct, so a swap does not compile.
     */
    public static PlayerFactory2 create(f_2<DeviceProfile> dpProvider, f_2<MarkersController> markersControllerProvider, f_2<O_2> scopeProvider, f_2<DownloadsDaoAccess> downloadsDaoAccessProvider, f_2<PlaybackStatistics> playbackStatisticsProvider, f_2<UserPreferences> sharedPrefsProvider) {
        return new PlayerFactory2(dpProvider, markersControllerProvider, scopeProvider, downloadsDaoAccessProvider, playbackStatisticsProvider, sharedPrefsProvider);
    }

    /**
     * Builds a controller from dependencies already in hand, bypassing the providers.
     */
    public static StopMarkerController newInstance(DeviceProfile deviceProfile, MarkersController markersController, O_2 coroutineScope, DownloadsDaoAccess downloadsDaoAccess, PlaybackStatistics playbackStatistics, UserPreferences sharedPrefs) {
        StopMarkerController stopMarkerController = new StopMarkerController(deviceProfile, markersController, coroutineScope, downloadsDaoAccess, playbackStatistics, sharedPrefs);
        return stopMarkerController;
    }
}
