/*
 * Maps each view model class to a lambda that builds it with AppComponentImpl as receiver.
 * create() looks up the requested class and runs its lambda on ExApplication.appComponent, so the
 * lambdas read the component's properties and getters directly. Helpers written as a constructor
 * call inside a lambda, such as EpgController or FavouritesManager, are new for every view model;
 * the rest come from the component. Supporting another view model means adding one map entry.
 */
package app.dialogs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.auth.AuthViewModel
import app.debug.settings.DeveloperDetailsViewModel
import app.di.config.MobileDataViewModelFactory
import app.norvator.tv.norvator.ExApplication
import app.res.AppComponentImpl
import app.settings.parentalcontrol.ParentalSettingsFactory
import app.vallenor.ParentalViewModel
import app.parentalcontrol.ParentalControlViewModel as PinViewModel
import app.settings.parentalcontrol.ParentalControlViewModel as ParentalSettingsViewModel
import auth.DemoAuthenticator
import auth.LogInUseCase
import auth.MemberSelectionUseCase
import app.core.UserInfoHolder
import app.di.config.MobileDataViewModel
import di.members.MemberPresenter
import di.members.MemberPresenterFactory
import flavor.FlavorConstants
import login.OroLoginViewModel
import settings.RemoteConfigProvider
import ads.FetchAdsUseCase
import app.di.members.MainScreenModel
import app.di.members.ScreenFactory
import app.download.DownloadsViewModelFactory
import app.injection2.DiscoveryViewModel
import app.injection2.DiscoveryViewModelFactory
import app.norvator.tv.norvator.migration_process.migration.MigrationCoordinator
import app.norvator.tv.norvator.migration_process.migration.MigrationEvent
import app.norvator.tv.norvator.tvapi_login.TvApiLoginViewModel
import app.settings.ui.SettingsViewModel
import app.toolbar.DeviceUtils
import analytics.DownloadStatisticsManager
import connectivity.NetworkListener
import controller.MsqMarkersController
import kotlinx.coroutines.Dispatchers
import member.FavouritesManager
import androidx.core.app.NotificationManagerCompat
import app.bandwidth.BandwidthMeter
import app.bookmarks.BookmarkManager
import app.di.tvguide.GuideViewModel
import app.di.tvguide.GuideViewModelFactory
import app.injection.ButtonModelManager
import app.injection.DetailsViewModelFactory
import app.norvator.tv.norvator.tvapi.library.collection.CollectionRepositoryFactory
import app.norvator.tv.norvator.tvapi.library.collection.CollectionViewModel
import app.rows.RowsManager
import controllers.EpgController
import controllers.RecordingsController
import filter.ChannelFilterViewModel
import flows.EventStream
import flows.MutableEventStream
import viewmodels.LibraryViewModel

/**
 * Creates the app's view models from the component. Each view model is one entry: its class and
 * how to build it from the component's dependencies.
 */
object ViewModelFactory : ViewModelProvider.Factory {

    /**
     * Keys are exact classes, so a subclass of a listed view model has no entry. With mapOf, a
     * repeated key would keep only its last lambda.
     */
    private val creators: Map<Class<out ViewModel>, AppComponentImpl.() -> ViewModel> = mapOf(
        DeveloperDetailsViewModel::class.java to { DeveloperDetailsViewModel(configSource, platformProvider, getUserPreferences()) },
        ParentalViewModel::class.java to { ParentalViewModel(getUserPreferences(), settingsManager) },
        ParentalSettingsViewModel::class.java to {
            // The settings-side ParentalControlViewModel, imported as ParentalSettingsViewModel,
            // goes through its factory. PinViewModel, the other ParentalControlViewModel, is
            // constructed directly below.
            ParentalSettingsFactory.newInstance(configSource, settingsManager, getUserPreferences(), parentalControlDataAccess)
        },
        PinViewModel::class.java to {
            PinViewModel(
                removedMemberUseCase, getTranslationService(), permissionManager, getUserPreferences(), settingsManager,
                playerStatsRepository, parentalControlDataAccess, configSource
            )
        },
        MemberPresenter::class.java to {
            MemberPresenterFactory.newInstance(
                removedMemberUseCase, getTranslationService(), permissionManager, getUserPreferences(), members,
                provisionRepository, playerStatsRepository
            )
        },
        MobileDataViewModel::class.java to { MobileDataViewModelFactory.newInstance(configSource, getUserPreferences(), getTranslationService()) },
        OroLoginViewModel::class.java to {
            // LogInUseCase, MemberSelectionUseCase, UserInfoHolder, DemoAuthenticator,
            // FlavorConstants and RemoteConfigProvider are all built afresh for each login view
            // model. httpClient, gson and the preferences come from the component.
            OroLoginViewModel(
                getApplication(), httpClient, provisionRepository, deviceInfoProvider, gson,
                msisdnAuthApi,
                LogInUseCase(httpClient, gson, provisionRepository, deviceInfoProvider, getUserPreferences()),
                getUserPreferences(), backoffEvent, getTranslationService(), FlavorConstants(configSource),
                MemberSelectionUseCase(getUserPreferences()), playerStatsRepository, firebaseInitializer, webRequest,
                RemoteConfigProvider(), UserInfoHolder(entitlementsController, getUserPreferences()), emarsysHelper,
                DemoAuthenticator(httpClient, gson, deviceInfoProvider)
            )
        },
        AuthViewModel::class.java to { AuthViewModel(getUserPreferences(), provisionRepository, permissionManager) },
        SettingsViewModel::class.java to { SettingsViewModel(getUserPreferences(), configSource, sessionHandler, getTranslationService()) },
        TvApiLoginViewModel::class.java to {
            // The MigrationCoordinator and its MigrationEvent are new objects each time this view
            // model is created.
            TvApiLoginViewModel(
                provisionRepository,
                MigrationCoordinator(getUserPreferences(), MigrationEvent(), getApplication(), requestsHelper, provisionProvider, configSource)
            )
        },
        app.download.DownloadsViewModel::class.java to {
            // DeviceUtils.isTablet is evaluated once here, so the view model keeps the answer from
            // the moment it was created.
            DownloadsViewModelFactory.newInstance(
                fetchDownloadsUseCase, removeDownloadUseCase, pauseDownloadUseCase, renewLicenseUseCase, resumeDownloadUseCase,
                downloadPairStateFlow, progressMapStateFlow, networkReceiver, getTranslationService(), DeviceUtils.isTablet(getApplication()),
                downloadStateSharedFlow
            )
        },
        MainScreenModel::class.java to {
            // A new FavouritesManager, NetworkListener, DownloadStatisticsManager and
            // MsqMarkersController are made for each main screen model rather than taken from the
            // component.
            ScreenFactory.newInstance(
                removedMemberUseCase, getTranslationService(), permissionManager, getUserPreferences(), FavouritesManager(),
                castDevicesRepository, assetTransaction, purchaseEvent, bouquetController, profileController, provisionRepository,
                playbackStatistics, componentIcon, emarsysHelper, badgeEvent, NetworkListener(), fetchDownloadsUseCase, featureLevel,
                DownloadStatisticsManager(), MsqMarkersController(), playerStatsRepository, npvrManager
            )
        },
        LibraryViewModel::class.java to { LibraryViewModel(assetTransaction, discoveryDataMapper) },
        CollectionViewModel::class.java to {
            // Wraps the component's processResumedEvent and deletableEvent in a new EventStream
            // and MutableEventStream for each view model.
            CollectionRepositoryFactory.newInstance(
                assetTransaction, EventStream(processResumedEvent), MutableEventStream(deletableEvent), preferredLocale, discoveryDataMapper,
                seriesVodSubtitleProvider
            )
        },
        ChannelFilterViewModel::class.java to { ChannelFilterViewModel() },
        GuideViewModel::class.java to {
            // The guide receives the component's assetTransaction twice, once directly and once
            // inside a new EpgController, and gets a new RecordingsController. appLocale fills the
            // StateFlow<Locale> slot.
            GuideViewModelFactory.newInstance(
                assetTransaction, bouquetController, EpgController(assetTransaction), entitlementsController, RecordingsController(),
                remindersController, assetLabelsProvider, favouriteRepository, npvrManager, configSource, getUserPreferences(), appLocale,
                broadcastIntentMap
            )
        },
        app.norvator.tv.norvator.tvapi.details.DetailsViewModel::class.java to {
            // Several arguments share a type, so swapping them compiles silently. Examples are the
            // two collection names and the two RowsManager objects, which differ only in their
            // boolean. Keep this order in step with DetailsViewModelFactory.newInstance.
            DetailsViewModelFactory.newInstance(
                removedMemberUseCase, getTranslationService(), permissionManager, getUserPreferences(),
                NotificationManagerCompat.from(getApplication()), rentManager, emarsysHelper, assetTransaction,
                getUserPreferences().relatedCollectionName, getUserPreferences().episodesCollectionName,
                castDevicesRepository, BookmarkManager(), remindersController, markersController,
                RowsManager(assetTransaction, discoveryDataMapper, true), RowsManager(assetTransaction, discoveryDataMapper, false),
                processResumedEvent, assetDataCollector, trailerPlayer, connectivityManager, BandwidthMeter(getApplication()), parentalGuard,
                discoveryDataMapper, downloadStreamUseCase, pauseDownloadUseCase, removeDownloadUseCase, resumeDownloadUseCase,
                renewLicenseUseCase, fetchDownloadsUseCase, appLifecycleOwner, mediaParametersFactory, downloadPairStateFlow,
                progressMapStateFlow, downloadStateSharedFlow, configSource, castStopMarkerEvent, deletableEvent, playerStatsRepository,
                npvrManager, broadcastIntentMap,
                ButtonModelManager(
                    getTranslationService(), rentManager, configSource, getUserPreferences(), getApplication(), appLocale, provisionRepository
                ),
                networkReceiver, playbackStatistics, pipCloseEvent, favouriteRepository, provisionRepository, entitlementsController,
                assetLabelsProvider, accessibilityHelper
            )
        },
        DiscoveryViewModel::class.java to {
            // Dispatchers.IO is passed in as a dependency, and a new FetchAdsUseCase is built for
            // each view model.
            DiscoveryViewModelFactory.newInstance(
                assetTransaction, discoveryDataMapper, processResumedEvent, assetLabelsProvider, Dispatchers.IO, markersEvent,
                deletableEvent, provisionRepository, getUserPreferences(), featureLevel, FetchAdsUseCase(), profileController,
                translationService, mediaParametersFactory, networkReceiver, accessibilityHelper, entitlementsController,
                parentalGuard, configSource
            )
        },
    )

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // An unlisted class fails at once with an IllegalArgumentException that names it; no
        // fallback constructor is tried.
        val creator = creators[modelClass]
            ?: throw IllegalArgumentException("No view model entry for ${modelClass.name}")
        // The cast is unchecked, so a lambda returning the wrong type only fails where the caller
        // uses the result. The component is read again on every create.
        @Suppress("UNCHECKED_CAST")
        return ExApplication.appComponent.creator() as T
    }
}
