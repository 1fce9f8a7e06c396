package app.toolbar;

import app.settings.store.UserPreferences;

import T5.f_2;

public final class SharedPrefsInjector {
    private f_2<UserPreferences> sharedPrefsProvider;

    /**
     * Overwrites sharedPrefs unconditionally; a null argument is stored as given.
     */
    public static void injectSharedPrefs(PreferencesHolder preferencesHolder, UserPreferences sharedPrefs) {
        preferencesHolder.sharedPrefs = sharedPrefs;
    }
}
