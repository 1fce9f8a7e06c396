package di.firebase;

import app.settings.store.UserPreferences;

import K6.K_2;
import K6.O_2;

import T5.f_2;

import app.core.TokenTagHandler;

/**
 * Each get() builds a new FirebaseInitializer. This class keeps no instance between calls.
 */
public final class FirebaseInitializerFactory implements f_2<FirebaseInitializer> {
  private final f_2<O_2> coroutineScopeProvider;

  private final f_2<UserPreferences> sharedPreferenceHelperProvider;

  private final f_2<TokenTagHandler> utilitiesDataAccessProvider;

  private final f_2<K_2> dispatcherProvider;

  private FirebaseInitializerFactory(f_2<O_2> coroutineScopeProvider,
      f_2<UserPreferences> sharedPreferenceHelperProvider,
      f_2<TokenTagHandler> utilitiesDataAccessProvider,
      f_2<K_2> dispatcherProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
    this.sharedPreferenceHelperProvider = sharedPreferenceHelperProvider;
    this.utilitiesDataAccessProvider = utilitiesDataAccessProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static FirebaseInitializerFactory create(
      f_2<O_2> coroutineScopeProvider,
      f_2<UserPreferences> sharedPreferenceHelperProvider,
      f_2<TokenTagHandler> utilitiesDataAccessProvider,
      f_2<K_2> dispatcherProvider) {
    // Only the four providers are stored here. None of them is called until get().
    return new FirebaseInitializerFactory(coroutineScopeProvider, sharedPreferenceHelperProvider, utilitiesDataAccessProvider, dispatcherProvider);
  }

  public static FirebaseInitializer newInstance(O_2 coroutineScope,
      UserPreferences sharedPreferenceHelper, TokenTagHandler utilitiesDataAccess,
      K_2 dispatcher) {
    // Arguments go in this method's parameter order. Keep that order matched to the
    // FirebaseInitializer constructor.
    return new FirebaseInitializer(coroutineScope, sharedPreferenceHelper, utilitiesDataAccess, dispatcher);
  }

  @Override
  public FirebaseInitializer get() {
    // Every dependency is fetched again from its provider on each call, in constructor order.
    return newInstance(
        coroutineScopeProvider.get(),
        sharedPreferenceHelperProvider.get(),
        utilitiesDataAccessProvider.get(),
        dispatcherProvider.get());
  }
}
