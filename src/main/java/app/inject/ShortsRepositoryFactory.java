/*
 * Builds a ShortsRepository from five dependency providers. The create method wraps the providers
 * in a factory. Each call to get then pulls a value from every provider and passes them to
 * newInstance, which calls the ShortsRepository constructor directly. The factory holds no built
 * repository between calls, so whether callers share one repository depends only on what the
 * providers return.
 */
package app.inject;

import android.app.Application;

import app.norvator.tv.norvator.model.player.MediaParametersFactory;

import javax.inject.Provider;
import app.data.AssetTransaction;

import tv.norvator.shorts.ShortsRepository;

import app.bandwidth.BandwidthMeter;
import playback.TrackController;

public final class ShortsRepositoryFactory implements Provider<ShortsRepository> {
    private final Provider<Application> applicationProvider;
    private final Provider<BandwidthMeter> bandwidthMeterProvider;
    private final Provider<MediaParametersFactory> mediaParametersFactoryProvider;
    private final Provider<AssetTransaction> transactionProvider;
    private final Provider<TrackController> trackControllerProvider;

    /**
     * Private, so instances come only through create. The argument order here (transaction, media
     * parameters, application, bandwidth meter, track controller) matches create and newInstance,
     * not the field order above.
     */
    private ShortsRepositoryFactory(Provider<AssetTransaction> transactionProvider, Provider<MediaParametersFactory> mediaParametersFactoryProvider, Provider<Application> applicationProvider, Provider<BandwidthMeter> bandwidthMeterProvider, Provider<TrackController> trackControllerProvider) {
        this.transactionProvider = transactionProvider;
        this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
        this.applicationProvider = applicationProvider;
        this.bandwidthMeterProvider = bandwidthMeterProvider;
        this.trackControllerProvider = trackControllerProvider;
    }

    /**
     * Asks every provider on each invocation, left to right. A provider that throws stops the
     * later providers from being called, and no repository is built.
     */
    @Override
    public ShortsRepository get() {
        return newInstance(this.transactionProvider.get(), this.mediaParametersFactoryProvider.get(), this.applicationProvider.get(), this.bandwidthMeterProvider.get(), this.trackControllerProvider.get());
    }

    public static ShortsRepositoryFactory create(Provider<AssetTransaction> transactionProvider, Provider<MediaParametersFactory> mediaParametersFactoryProvider, Provider<Application> applicationProvider, Provider<BandwidthMeter> bandwidthMeterProvider, Provider<TrackController> trackControllerProvider) {
        return new ShortsRepositoryFactory(transactionProvider, mediaParametersFactoryProvider, applicationProvider, bandwidthMeterProvider, trackControllerProvider);
    }

    /**
     * Static, so code that already holds the five dependencies can build a repository without any
     * providers. Arguments, null or not, are forwarded unchecked to the constructor.
     */
    public static ShortsRepository newInstance(AssetTransaction transaction, MediaParametersFactory mediaParametersFactory, Application application, BandwidthMeter bandwidthMeter, TrackController trackController) {
        return new ShortsRepository(transaction, mediaParametersFactory, application, bandwidthMeter, trackController);
    }
}
