/*
 * Sets the sharedPrefs field of a PreferencesHolder through a static method that needs no injector
 * instance and overwrites any earlier value.
 */
package app.toolbar;

import app.settings.store.UserPreferences;

import javax.inject.Provider;
public final class SharedPrefsInjector {
    private Provider<UserPreferences> sharedPrefsProvider;

    public static void injectSharedPrefs(PreferencesHolder preferencesHolder, UserPreferences sharedPrefs) {
        preferencesHolder.sharedPrefs = sharedPrefs;
    }
}
