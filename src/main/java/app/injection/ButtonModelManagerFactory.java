package app.injection;

import android.app.Application;

import app.config.ConfigSource;
import app.core.TranslationService;
import app.settings.store.UserPreferences;

import app.provision.ProvisionRepository;

import N6.O_2;

import app.rent.RentManager;

import T5.f_2;

import java.util.Locale;

/**
 * Builds a ButtonModelManager from seven sources. The constructor, create, newInstance and get
 * share one parameter order, which must match the ButtonModelManager constructor; field
 * declaration order plays no part.
 */
public final class ButtonModelManagerFactory implements f_2<ButtonModelManager> {
    private final f_2<Application> applicationProvider;
    private final f_2<ConfigSource> flavorConstantsProvider;
    private final f_2<O_2<Locale>> preferredLocaleProvider;
    private final f_2<ProvisionRepository> provisionRepositoryProvider;
    private final f_2<RentManager> rentManagerProvider;
    private final f_2<UserPreferences> sharedPrefsProvider;
    private final f_2<TranslationService> translatorProvider;

    /**
     * Obtain instances through create. Nothing is null-checked, so a null source surfaces only
     * when get() runs.
     */
    private ButtonModelManagerFactory(f_2<TranslationService> translatorProvider, f_2<RentManager> rentManagerProvider, f_2<ConfigSource> flavorConstantsProvider, f_2<UserPreferences> sharedPrefsProvider, f_2<Application> applicationProvider, f_2<O_2<Locale>> preferredLocaleProvider, f_2<ProvisionRepository> provisionRepositoryProvider) {
        this.translatorProvider = translatorProvider;
        this.rentManagerProvider = rentManagerProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.applicationProvider = applicationProvider;
        this.preferredLocaleProvider = preferredLocaleProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
    }

    public static ButtonModelManagerFactory create(f_2<TranslationService> translatorProvider, f_2<RentManager> rentManagerProvider, f_2<ConfigSource> flavorConstantsProvider, f_2<UserPreferences> sharedPrefsProvider, f_2<Application> applicationProvider, f_2<O_2<Locale>> preferredLocaleProvider, f_2<ProvisionRepository> provisionRepositoryProvider) {
        return new ButtonModelManagerFactory(translatorProvider, rentManagerProvider, flavorConstantsProvider, sharedPrefsProvider, applicationProvider, preferredLocaleProvider, provisionRepositoryProvider);
    }

    /**
     * Takes the O_2 wrapper rather than a resolved Locale. Every call returns a new
     * ButtonModelManager.
     */
    public static ButtonModelManager newInstance(TranslationService translationService, RentManager rentManager, ConfigSource configSource, UserPreferences userPreferences, Application application, O_2<Locale> preferredLocale, ProvisionRepository provisionRepository) {
        return new ButtonModelManager(translationService, rentManager, configSource, userPreferences, application, preferredLocale, provisionRepository);
    }

    @Override // T5.f_2
    public ButtonModelManager get() {
        // Sources resolve left to right in parameter order. An exception in one get() skips the
        // rest, and no manager is built.
        return newInstance(this.translatorProvider.get(), this.rentManagerProvider.get(), this.flavorConstantsProvider.get(), this.sharedPrefsProvider.get(), this.applicationProvider.get(), this.preferredLocaleProvider.get(), this.provisionRepositoryProvider.get());
    }
}
