/*
 * Lists the getters for app-wide helpers and one switch, so holders of the component reach them
 * without building them.
 */
package app.core;

import app.analytics.AnalyticsEvents;
import app.analytics.AnalyticsTracker;
import app.config.ConfigSource;
import app.network.LoggingInterceptor;
import app.network.RequestsHelper;
import app.provision.ProvisionRepository;
import app.settings.store.UserPreferences;

/**
 * The app-wide helpers that {@link AppComponent} holds. Declared in Java so that Kotlin callers
 * may read the getters in property form too.
 */
public interface DataProviderComponent {
  AnalyticsTracker getAnalyticsHelper();

  /**
   * The only member here that changes state; it takes whether event data should be sent.
   */
  void setAmplitudeEventsEnabled(boolean shouldSendEventData);

  LoggingInterceptor getLoggingInterceptor();

  UserPreferences getSharedPrefs();

  ProvisionRepository getProvisionRepository();

  AnalyticsEvents getLocalAmplitudeAnalyticsHelper();

  RequestsHelper getRequestsHelper();

  ConfigSource getFlavorConstants();
}
