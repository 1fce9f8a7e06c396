/*
 * Builds FirebaseInitializer objects from four providers: a coroutine scope, user preferences, a
 * token tag handler and a coroutine dispatcher. create stores the providers, and get asks each one
 * for a value and passes the four to newInstance, which calls the FirebaseInitializer constructor.
 */
package di.firebase;

import app.settings.store.UserPreferences;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import javax.inject.Provider;
import app.core.TokenTagHandler;

public final class FirebaseInitializerFactory implements Provider<FirebaseInitializer> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  private final Provider<UserPreferences> sharedPreferenceHelperProvider;

  private final Provider<TokenTagHandler> tokenTagHandlerProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  /**
   * Private, so create is the only way to build the factory; each provider is stored as given,
   * with no null check.
   */
  private FirebaseInitializerFactory(Provider<CoroutineScope> coroutineScopeProvider,
      Provider<UserPreferences> sharedPreferenceHelperProvider,
      Provider<TokenTagHandler> tokenTagHandlerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
    this.sharedPreferenceHelperProvider = sharedPreferenceHelperProvider;
    this.tokenTagHandlerProvider = tokenTagHandlerProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static FirebaseInitializerFactory create(
      Provider<CoroutineScope> coroutineScopeProvider,
      Provider<UserPreferences> sharedPreferenceHelperProvider,
      Provider<TokenTagHandler> tokenTagHandlerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new FirebaseInitializerFactory(coroutineScopeProvider, sharedPreferenceHelperProvider, tokenTagHandlerProvider, dispatcherProvider);
  }

  /**
   * Usable without any provider when the four values are already at hand; it does nothing but call
   * the constructor, so each call yields a new object.
   */
  public static FirebaseInitializer newInstance(CoroutineScope coroutineScope,
      UserPreferences sharedPreferenceHelper, TokenTagHandler tokenTagHandler,
      CoroutineDispatcher dispatcher) {
    return new FirebaseInitializer(coroutineScope, sharedPreferenceHelper, tokenTagHandler, dispatcher);
  }

  /**
   * Calls every provider afresh on each get and builds a new FirebaseInitializer each time;
   * whether the four dependencies are shared between results is up to the providers.
   */
  @Override
  public FirebaseInitializer get() {
    return newInstance(
        coroutineScopeProvider.get(),
        sharedPreferenceHelperProvider.get(),
        tokenTagHandlerProvider.get(),
        dispatcherProvider.get());
  }
}
