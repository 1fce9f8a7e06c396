/*
 * Builds DownloadsViewModel objects for dependency injection: create() captures the providers,
 * get() pulls one value from each and hands them to newInstance(), and newInstance() calls the
 * DownloadsViewModel constructor. newInstance() can also be called on its own when the
 * dependencies are already resolved, with no provider involved. The final provider fields are the
 * only state, and they are set once by the private constructor. The one call order required is
 * that a factory is obtained from create() before get() is used.
 */
package app.download;

import app.network.NetworkReceiver;

import javax.inject.Provider;
import app.core.TranslationService;

import app.download.core.DownloadPairStateFlow;
import app.download.core.DownloadStateSharedFlow;
import app.download.core.ProgressMapStateFlow;

import downloads.DownloadsUseCase;
import app.download.usecase.PauseDownloadUseCase;
import app.download.usecase.RemoveDownloadUseCase;
import app.download.usecase.RenewLicenseUseCase;
import app.download.usecase.ResumeDownloadUseCase;

/**
 * Each get() builds a new DownloadsViewModel from freshly fetched dependencies. This class holds
 * only the eleven providers and caches no result.
 */
public final class DownloadsViewModelFactory implements Provider<DownloadsViewModel> {
  /**
   * Supplies the DownloadsUseCase that becomes the first DownloadsViewModel argument. Every field
   * here is final and assigned once in the constructor, so a factory's set of providers never
   * changes after create().
   */
  private final Provider<DownloadsUseCase> downloadsUseCaseProvider;

  private final Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider;

  private final Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider;

  private final Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider;

  private final Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider;

  /**
   * Supplies a DownloadPairStateFlow, which get() passes sixth, as the _downloadStateEvent
   * parameter of newInstance().
   */
  private final Provider<DownloadPairStateFlow> _downloadStateEventProvider;

  private final Provider<ProgressMapStateFlow> downloadProgressEventProvider;

  private final Provider<NetworkReceiver> networkReceiverProvider;

  private final Provider<TranslationService> translatorProvider;

  /**
   * Java generics cannot take the primitive boolean, so the tablet flag arrives boxed here, while
   * newInstance() and DownloadsViewModel take it as a plain boolean.
   */
  private final Provider<Boolean> isTabletProvider;

  /**
   * Supplies the DownloadStateSharedFlow that is passed last, after isTablet, as
   * _downloadNotificationEvent.
   */
  private final Provider<DownloadStateSharedFlow> _downloadNotificationEventProvider;

  /**
   * Private, so instances come only from create(). No provider is called or checked for null here,
   * so a null provider goes unnoticed until get() dereferences it and throws NullPointerException.
   */
  private DownloadsViewModelFactory(Provider<DownloadsUseCase> downloadsUseCaseProvider,
      Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider,
      Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider,
      Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider,
      Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider,
      Provider<DownloadPairStateFlow> _downloadStateEventProvider,
      Provider<ProgressMapStateFlow> downloadProgressEventProvider,
      Provider<NetworkReceiver> networkReceiverProvider,
      Provider<TranslationService> translatorProvider, Provider<Boolean> isTabletProvider,
      Provider<DownloadStateSharedFlow> _downloadNotificationEventProvider) {
    // Each assignment fills the final field of the same name. All eleven must be set, because
    // get() reads every one of them.
    this.downloadsUseCaseProvider = downloadsUseCaseProvider;
    this.removeDownloadUseCaseProvider = removeDownloadUseCaseProvider;
    this.pauseDownloadUseCaseProvider = pauseDownloadUseCaseProvider;
    this.renewLicenseUseCaseProvider = renewLicenseUseCaseProvider;
    this.resumeDownloadUseCaseProvider = resumeDownloadUseCaseProvider;
    this._downloadStateEventProvider = _downloadStateEventProvider;
    this.downloadProgressEventProvider = downloadProgressEventProvider;
    this.networkReceiverProvider = networkReceiverProvider;
    this.translatorProvider = translatorProvider;
    this.isTabletProvider = isTabletProvider;
    this._downloadNotificationEventProvider = _downloadNotificationEventProvider;
  }

  /**
   * Static entry point for obtaining a factory. It forwards its providers unchanged and in the
   * same order to the private constructor. Each call returns a distinct factory, and no provider
   * is invoked until get().
   */
  public static DownloadsViewModelFactory create(
      Provider<DownloadsUseCase> downloadsUseCaseProvider,
      Provider<RemoveDownloadUseCase> removeDownloadUseCaseProvider,
      Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider,
      Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider,
      Provider<ResumeDownloadUseCase> resumeDownloadUseCaseProvider,
      Provider<DownloadPairStateFlow> _downloadStateEventProvider,
      Provider<ProgressMapStateFlow> downloadProgressEventProvider,
      Provider<NetworkReceiver> networkReceiverProvider,
      Provider<TranslationService> translatorProvider, Provider<Boolean> isTabletProvider,
      Provider<DownloadStateSharedFlow> _downloadNotificationEventProvider) {
    return new DownloadsViewModelFactory(downloadsUseCaseProvider, removeDownloadUseCaseProvider, pauseDownloadUseCaseProvider, renewLicenseUseCaseProvider, resumeDownloadUseCaseProvider, _downloadStateEventProvider, downloadProgressEventProvider, networkReceiverProvider, translatorProvider, isTabletProvider, _downloadNotificationEventProvider);
  }

  /**
   * Arguments pass straight to DownloadsViewModel in the same order. All eleven parameter types
   * differ, so a swapped argument fails to compile instead of wiring the wrong dependency.
   */
  public static DownloadsViewModel newInstance(DownloadsUseCase downloadsUseCase,
      RemoveDownloadUseCase removeDownloadUseCase, PauseDownloadUseCase pauseDownloadUseCase,
      RenewLicenseUseCase renewLicenseUseCase, ResumeDownloadUseCase resumeDownloadUseCase,
      DownloadPairStateFlow _downloadStateEvent, ProgressMapStateFlow downloadProgressEvent,
      NetworkReceiver networkReceiver, TranslationService translator, boolean isTablet,
      DownloadStateSharedFlow _downloadNotificationEvent) {
    // Constructs a new DownloadsViewModel on every call and keeps no reference to it. Two calls
    // with identical arguments therefore give two distinct view models that share those argument
    // objects.
    return new DownloadsViewModel(downloadsUseCase, removeDownloadUseCase, pauseDownloadUseCase, renewLicenseUseCase, resumeDownloadUseCase, _downloadStateEvent, downloadProgressEvent, networkReceiver, translator, isTablet, _downloadNotificationEvent);
  }

  /**
   * Fulfils javax.inject.Provider, so code that asks for a Provider<DownloadsViewModel> gets a
   * fresh view model on each request rather than a shared one.
   */
  @Override
  public DownloadsViewModel get() {
    // Java evaluates these arguments left to right, so every provider is called once per get(), in
    // this order, and if one throws, no DownloadsViewModel is built. isTabletProvider yields a
    // Boolean that is unboxed here, so a null from it throws NullPointerException.
    return newInstance(downloadsUseCaseProvider.get(), removeDownloadUseCaseProvider.get(), pauseDownloadUseCaseProvider.get(), renewLicenseUseCaseProvider.get(), resumeDownloadUseCaseProvider.get(), _downloadStateEventProvider.get(), downloadProgressEventProvider.get(), networkReceiverProvider.get(), translatorProvider.get(), isTabletProvider.get(), _downloadNotificationEventProvider.get());
  }
}
