/*
 * A single static setter writes a UserPreferences into an existing SharedPrefsMember's sharedPrefs
 * field, replacing any earlier value without checks.
 */
package di.members;

import app.settings.store.UserPreferences;

import javax.inject.Provider;
import app.norvator.tv.norvator.tvapi.members.SharedPrefsMember;

public final class SharedPrefsInjector {
  private Provider<UserPreferences> sharedPrefsProvider;

  public static void injectSharedPrefs(SharedPrefsMember instance,
      UserPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }
}
