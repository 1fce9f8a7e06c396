package app.inject;

import android.app.Application;

import app.norvator.tv.norvator.model.player.MediaParametersFactory;

import T5.f_2;

import transaction.AssetTransaction;

import tv.norvator.shorts.ShortsRepository;

import playback.BandwidthMeter;
import playback.TrackController;

/**
 * Builds a new ShortsRepository on every get(). It holds providers rather than instances, so
 * dependencies are fetched only at that time.
 */
public final class ShortsRepositoryFactory implements f_2<ShortsRepository> {
    private final f_2<Application> applicationProvider;
    private final f_2<BandwidthMeter> bandwidthMeterProvider;
    private final f_2<MediaParametersFactory> mediaParametersFactoryProvider;
    private final f_2<AssetTransaction> transactionProvider;
    private final f_2<TrackController> trackControllerProvider;

    private ShortsRepositoryFactory(f_2<AssetTransaction> transactionProvider, f_2<MediaParametersFactory> mediaParametersFactoryProvider, f_2<Application> applicationProvider, f_2<BandwidthMeter> bandwidthMeterProvider, f_2<TrackController> trackControllerProvider) {
        this.transactionProvider = transactionProvider;
        this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
        this.applicationProvider = applicationProvider;
        this.bandwidthMeterProvider = bandwidthMeterProvider;
        this.trackControllerProvider = trackControllerProvider;
    }

    /**
     * Providers are read left to right in constructor order. If one throws, the later ones are not
     * called and nothing is built.
     */
    @Override
    public ShortsRepository get() {
        return newInstance(this.transactionProvider.get(), this.mediaParametersFactoryProvider.get(), this.applicationProvider.get(), this.bandwidthMeterProvider.get(), this.trackControllerProvider.get());
    }

    /**
     * Argument order here must match the private constructor. All five types differ, so a swap
     * fails to compile.
     */
    public static ShortsRepositoryFactory create(f_2<AssetTransaction> transactionProvider, f_2<MediaParametersFactory> mediaParametersFactoryProvider, f_2<Application> applicationProvider, f_2<BandwidthMeter> bandwidthMeterProvider, f_2<TrackController> trackControllerProvider) {
        return new ShortsRepositoryFactory(transactionProvider, mediaParametersFactoryProvider, applicationProvider, bandwidthMeterProvider, trackControllerProvider);
    }

    /**
     * Constructs directly without providers, for when the dependencies are already at hand.
     */
    public static ShortsRepository newInstance(AssetTransaction transaction, MediaParametersFactory mediaParametersFactory, Application application, BandwidthMeter bandwidthMeter, TrackController trackController) {
        return new ShortsRepository(transaction, mediaParametersFactory, application, bandwidthMeter, trackController);
    }
}
