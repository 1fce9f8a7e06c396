package di.members;

import app.settings.store.UserPreferences;

import T5.f_2;

import app.norvator.tv.norvator.tvapi.members.SharedPrefsMember;

/**
 * Assigns SharedPrefsMember.sharedPrefs from another package, so that field must stay public.
 */
public final class SharedPrefsInjector {
  private f_2<UserPreferences> sharedPrefsProvider;

  public static void injectSharedPrefs(SharedPrefsMember instance,
      UserPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }
}
