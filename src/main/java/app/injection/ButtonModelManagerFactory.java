/*
 * Supplies ButtonModelManager instances to the injection graph from seven dependency providers.
 * create stores the providers, and each get call resolves every one of them at that moment and
 * passes the results to newInstance, which runs the ButtonModelManager constructor. Nothing is
 * cached, so each get returns a new manager built from whatever the providers hand out at that
 * call.
 */
package app.injection;

import android.app.Application;

import app.config.ConfigSource;
import app.core.TranslationService;
import app.settings.store.UserPreferences;

import app.provision.ProvisionRepository;

import kotlinx.coroutines.flow.StateFlow;
import app.rent.RentManager;

import javax.inject.Provider;
import java.util.Locale;

public final class ButtonModelManagerFactory implements Provider<ButtonModelManager> {
    private final Provider<Application> applicationProvider;
    private final Provider<ConfigSource> flavorConstantsProvider;
    private final Provider<StateFlow<Locale>> preferredLocaleProvider;
    private final Provider<ProvisionRepository> provisionRepositoryProvider;
    private final Provider<RentManager> rentManagerProvider;
    private final Provider<UserPreferences> sharedPrefsProvider;
    private final Provider<TranslationService> translatorProvider;

    /**
     * Private, so create is the way in; parameters are assigned by name, so their order here can
     * differ from the field declarations without effect.
     */
    private ButtonModelManagerFactory(Provider<TranslationService> translatorProvider, Provider<RentManager> rentManagerProvider, Provider<ConfigSource> flavorConstantsProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<Application> applicationProvider, Provider<StateFlow<Locale>> preferredLocaleProvider, Provider<ProvisionRepository> provisionRepositoryProvider) {
        this.translatorProvider = translatorProvider;
        this.rentManagerProvider = rentManagerProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.applicationProvider = applicationProvider;
        this.preferredLocaleProvider = preferredLocaleProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
    }

    /**
     * Arguments must follow the constructor's order; since each provider has a distinct type
     * argument, a swapped pair fails to compile rather than mixing dependencies.
     */
    public static ButtonModelManagerFactory create(Provider<TranslationService> translatorProvider, Provider<RentManager> rentManagerProvider, Provider<ConfigSource> flavorConstantsProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<Application> applicationProvider, Provider<StateFlow<Locale>> preferredLocaleProvider, Provider<ProvisionRepository> provisionRepositoryProvider) {
        return new ButtonModelManagerFactory(translatorProvider, rentManagerProvider, flavorConstantsProvider, sharedPrefsProvider, applicationProvider, preferredLocaleProvider, provisionRepositoryProvider);
    }

    /**
     * Takes the StateFlow wrapper rather than a resolved Locale. Every call returns a new
     * ButtonModelManager.
     */
    public static ButtonModelManager newInstance(TranslationService translationService, RentManager rentManager, ConfigSource configSource, UserPreferences userPreferences, Application application, StateFlow<Locale> preferredLocale, ProvisionRepository provisionRepository) {
        return new ButtonModelManager(translationService, rentManager, configSource, userPreferences, application, preferredLocale, provisionRepository);
    }

    @Override // T5.f_2
    public ButtonModelManager get() {
        // Providers are resolved left to right in the same order as newInstance's parameters; the
        // preferred-locale provider yields the StateFlow itself, not a current Locale.
        return newInstance(this.translatorProvider.get(), this.rentManagerProvider.get(), this.flavorConstantsProvider.get(), this.sharedPrefsProvider.get(), this.applicationProvider.get(), this.preferredLocaleProvider.get(), this.provisionRepositoryProvider.get());
    }
}
