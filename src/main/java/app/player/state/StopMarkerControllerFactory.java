/*
 * Implements javax.inject.Provider for StopMarkerController. create stores six providers, and get
 * resolves them and passes the results to newInstance, which calls the controller's constructor.
 * Nothing is resolved until get runs.
 */
package app.player.state;

import kotlinx.coroutines.CoroutineScope;
import app.core.DeviceProfile;

import app.settings.store.UserPreferences;

import controllers.MarkersController;

import downloads.DownloadsDaoAccess;

import app.playback.PlaybackStatistics;

import javax.inject.Provider;
/**
 * Supplies StopMarkerController. Each get() constructs a new controller from six freshly resolved
 * dependencies.
 */
public final class StopMarkerControllerFactory implements Provider<StopMarkerController> {
    /**
     * Final and set once by the constructor. The declaration order differs from the constructor's,
     * which does no harm, since each field is assigned by name.
     */
    private final Provider<DeviceProfile> dpProvider;
    private final Provider<DownloadsDaoAccess> downloadsDaoAccessProvider;
    private final Provider<MarkersController> markersControllerProvider;
    private final Provider<PlaybackStatistics> playbackStatisticsProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<UserPreferences> sharedPrefsProvider;

    /**
     * Private, so create is the only way to build a factory. Null providers are not checked here;
     * they fail with a NullPointerException only when get calls them.
     */
    private StopMarkerControllerFactory(Provider<DeviceProfile> dpProvider, Provider<MarkersController> markersControllerProvider, Provider<CoroutineScope> scopeProvider, Provider<DownloadsDaoAccess> downloadsDaoAccessProvider, Provider<PlaybackStatistics> playbackStatisticsProvider, Provider<UserPreferences> sharedPrefsProvider) {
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
        // Every call asks each provider again, so whether two controllers share a scope,
        // preferences or markers controller depends wholly on those providers.
        return newInstance(this.dpProvider.get(), this.markersControllerProvider.get(), this.scopeProvider.get(), this.downloadsDaoAccessProvider.get(), this.playbackStatisticsProvider.get(), this.sharedPrefsProvider.get());
    }

    /**
     * Argument order must match the private constructor and newInstance. The six types are
     * distinct, so a swap does not compile.
     */
    public static StopMarkerControllerFactory create(Provider<DeviceProfile> dpProvider, Provider<MarkersController> markersControllerProvider, Provider<CoroutineScope> scopeProvider, Provider<DownloadsDaoAccess> downloadsDaoAccessProvider, Provider<PlaybackStatistics> playbackStatisticsProvider, Provider<UserPreferences> sharedPrefsProvider) {
        // Returns a new factory on every call; two factories built from the same providers behave
        // alike.
        return new StopMarkerControllerFactory(dpProvider, markersControllerProvider, scopeProvider, downloadsDaoAccessProvider, playbackStatisticsProvider, sharedPrefsProvider);
    }

    /**
     * Builds a controller from dependencies already in hand, bypassing the providers.
     */
    public static StopMarkerController newInstance(DeviceProfile deviceProfile, MarkersController markersController, CoroutineScope coroutineScope, DownloadsDaoAccess downloadsDaoAccess, PlaybackStatistics playbackStatistics, UserPreferences sharedPrefs) {
        // Passes its arguments straight through, in the same order as StopMarkerController's
        // constructor, and adds no checks of its own.
        return new StopMarkerController(deviceProfile, markersController, coroutineScope, downloadsDaoAccess, playbackStatistics, sharedPrefs);
    }
}
