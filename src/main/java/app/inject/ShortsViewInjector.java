/*
 * Writes dependencies straight into four fields of a ShortsView through static setters, one per
 * field. The setters need no injector instance, do no checks and are independent of each other, so
 * they can run in any order.
 */
package app.inject;

import android.app.Application;

import app.settings.store.UserPreferences;

import app.core.TranslationService;

import javax.inject.Provider;
import tv.norvator.shorts.ShortsRepository;
import tv.norvator.shorts.ShortsView;

public final class ShortsViewInjector {
    private Provider<Application> applicationContextProvider;
    private Provider<UserPreferences> sharedPrefsProvider;
    private Provider<ShortsRepository> shortsRepositoryProvider;
    private Provider<TranslationService> translatorProvider;

    /**
     * Each inject method overwrites whatever the field already held, so calling one twice leaves
     * the value from the last call.
     */
    public static void injectApplicationContext(ShortsView shortsView, Application application) {
        shortsView.applicationContext = application;
    }

    public static void injectSharedPrefs(ShortsView shortsView, UserPreferences sharedPrefs) {
        shortsView.sharedPrefs = sharedPrefs;
    }

    public static void injectShortsRepository(ShortsView shortsView, ShortsRepository shortsRepository) {
        shortsView.shortsRepository = shortsRepository;
    }

    public static void injectTranslator(ShortsView shortsView, TranslationService translationService) {
        shortsView.translator = translationService;
    }
}
