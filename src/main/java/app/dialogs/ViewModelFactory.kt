package app.dialogs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.debug.settings.DeveloperDetailsViewModel
import app.di.config.ConfigFactory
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
import msisdn.MsisdnAuthApi
import settings.RemoteConfigProvider

/**
 * Creates the app's view models from the component. Each view model is one entry: its class and
 * how to build it from the component's dependencies.
 */
object ViewModelFactory : ViewModelProvider.Factory {

    private val creators: Map<Class<out ViewModel>, AppComponentImpl.() -> ViewModel> = mapOf(
        DeveloperDetailsViewModel::class.java to { DeveloperDetailsViewModel(configSource, platformProvider, getUserPreferences()) },
        ParentalViewModel::class.java to { ParentalViewModel(getUserPreferences(), settingsManager) },
        ParentalSettingsViewModel::class.java to {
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
        MobileDataViewModel::class.java to { ConfigFactory.newInstance(configSource, getUserPreferences(), getTranslationService()) },
        OroLoginViewModel::class.java to {
            OroLoginViewModel(
                getApplication(), httpClient, provisionRepository, deviceInfoProvider, gson,
                webRequest.createService(MsisdnAuthApi::class.java),
                LogInUseCase(httpClient, gson, provisionRepository, deviceInfoProvider, getUserPreferences()),
                getUserPreferences(), backoffEvent, getTranslationService(), FlavorConstants(configSource),
                MemberSelectionUseCase(getUserPreferences()), playerStatsRepository, firebaseInitializer, webRequest,
                RemoteConfigProvider(), UserInfoHolder(entitlementsController, getUserPreferences()), zenvotoHelper,
                DemoAuthenticator(httpClient, gson, deviceInfoProvider)
            )
        },
    )

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val creator = creators[modelClass]
            ?: throw IllegalArgumentException("No view model entry for ${modelClass.name}")
        @Suppress("UNCHECKED_CAST")
        return ExApplication.appComponent.creator() as T
    }
}
