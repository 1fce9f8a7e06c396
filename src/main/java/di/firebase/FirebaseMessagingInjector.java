/*
 * Static setters that write a dependency straight into a field of an existing
 * MyFirebaseMessagingService, one setter per field. Each is a plain assignment, so the caller
 * decides when and in what order they run, and a later call replaces the earlier value.
 */
package di.firebase;

import app.settings.store.UserPreferences;

import javax.inject.Provider;
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService;

import app.settings.store.BroadcastIntentMap;
import app.zenvoto.EmarsysHelper;

public final class FirebaseMessagingInjector {
  private Provider<EmarsysHelper> emarsysHelperProvider;

  private Provider<UserPreferences> sharedPreferenceHelperProvider;

  private Provider<BroadcastIntentMap> broadcastIntentMapProvider;

  private Provider<FirebaseInitializer> firebaseInitializerProvider;

  public static void injectEmarsysHelper(MyFirebaseMessagingService instance,
      EmarsysHelper emarsysHelper) {
    instance.emarsysHelper = emarsysHelper;
  }

  public static void injectSharedPreferenceHelper(MyFirebaseMessagingService instance,
      UserPreferences sharedPreferenceHelper) {
    instance.sharedPreferenceHelper = sharedPreferenceHelper;
  }

  public static void injectBroadcastIntentMap(MyFirebaseMessagingService instance,
      BroadcastIntentMap broadcastIntentMap) {
    instance.broadcastIntentMap = broadcastIntentMap;
  }

  /**
   * Assigns whatever it receives, null included, so the field holds whatever the last call gave
   * it.
   */
  public static void injectFirebaseInitializer(MyFirebaseMessagingService instance,
      FirebaseInitializer firebaseInitializer) {
    instance.firebaseInitializer = firebaseInitializer;
  }
}
