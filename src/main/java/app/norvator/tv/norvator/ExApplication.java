/*
 * Creates the app-wide component once in onCreate and exposes it through a static field and many
 * equivalent accessors, all returning the same object. It also forwards preview, translation and
 * download-service requests to that component. Lifecycle callbacks track the foreground activity.
 * The static accessors return null until onCreate has run, so nothing may use them earlier.
 */
package app.norvator.tv.norvator;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import app.core.TranslationService;
import app.dialogs.ViewModelFactory;
import app.download.core.DownloadComponentProvider;
import app.norvator.tv.norvator.model.common.AppName;
import app.res.AppComponentImpl;
import core.AppInjector;
import kotlin.jvm.functions.Function0;
import thumbnailpreview.PreviewLoader;
import thumbnailpreview.PreviewLoaderProvider;
import thumbnailpreview.ThumbnailProvider;
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService;

/**
 * The application. It builds the object graph at start and hands out that one component under
 * each of the accessor names the screens use.
 */
public class ExApplication extends Application implements PreviewLoaderProvider, DownloadComponentProvider {

  /**
   * Set in onCreate; null before that.
   */
  private static ExApplication instance;

  /**
   * Assigned only in onCreate; every accessor below returns this same object.
   */
  public static AppComponentImpl appComponent;

  /**
   * Assigned when the class loads, independently of onCreate, so it is available even before the
   * component exists.
   */
  public static ViewModelProvider.Factory viewModelFactory = ViewModelFactory.INSTANCE;

  private Activity currentActivity;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // Built before the translation hookup and the callbacks, since both read from it.
    appComponent = new AppComponentImpl(this);
    // Hands the component's translation service to AppInjector, for code that reaches translations
    // through it.
    AppInjector.INSTANCE.setTranslations(appComponent.getTranslationService());
    // Registered last; from then on the tracker keeps currentActivity and the state events up to
    // date.
    registerActivityLifecycleCallbacks(new ActivityTracker());
  }

  public static ExApplication instance() {
    return instance;
  }

  public static AppComponentImpl appComponent() {
    return appComponent;
  }

  public static AppComponentImpl getAppComponent() {
    return appComponent;
  }

  public static AppComponentImpl component() {
    return appComponent;
  }

  public static AppComponentImpl getMembersInjector() {
    return appComponent;
  }

  public static AppComponentImpl injector() {
    return appComponent;
  }

  public static AppComponentImpl analyticsComponent() {
    return appComponent;
  }

  public static AppComponentImpl services() {
    return appComponent;
  }

  public static AppComponentImpl container() {
    return appComponent;
  }

  public static ViewModelProvider.Factory getViewModelFactory() {
    return viewModelFactory;
  }

  /**
   * The activity last created or resumed, until it is destroyed; null when none is open.
   */
  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public TranslationService getTranslationService() {
    return appComponent.getTranslationService();
  }

  public AppName getAppName() {
    return appComponent.getAppName();
  }

  @Override
  public boolean isPreviewAvailable() {
    // Thumbnail previews follow the user's setting, read anew at each call.
    return appComponent.getUserPreferences().isThumbnailSeekingEnabled();
  }

  @Override
  public PreviewLoader createPreviewLoader(ImageView thumbnail, ThumbnailProvider callback, Function0<Long> duration) {
    // A new loader for each call; the duration function becomes the loader's position supplier,
    // read when the loader starts.
    return new ThumbnailPreviewLoader(thumbnail, callback, duration);
  }

  @Override
  public void attachDownloadService(NorvatorDownloadService downloadService) {
    // Fills the download service's injected members from the component.
    appComponent.inject(downloadService);
  }

  /**
   * An inner class, so it writes the application's currentActivity field directly.
   */
  private final class ActivityTracker implements ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      // Set at creation as well as at resume, so an activity counts as current before it is shown.
      currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
      // Start and stop are forwarded to the component's state event; pause and saved-state
      // callbacks do nothing.
      appComponent.getStateEvent().onActivityStarted();
    }

    @Override
    public void onActivityResumed(Activity activity) {
      currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
      appComponent.getStateEvent().onActivityStopped();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      // Cleared only when the destroyed activity is still the current one. If activity A is
      // destroyed after activity B resumed, B stays current.
      if (currentActivity == activity) {
        currentActivity = null;
      }
    }
  }
}
