package app.download;

import network.NetworkReceiver;

import T5.f_2;

import app.core.TranslationService;

import app.download.core.DownloadPairStateFlow;
import app.download.core.DownloadStateSharedFlow;
import app.download.core.ProgressMapStateFlow;

import downloads.DownloadsUseCase;
import downloads.PauseDownloadUseCase;
import downloads.RemoveDownloadUseCase;
import downloads.RenewLicenseUseCase;
import downloads.ResumeDownloadUseCase;

/**
 * Each get() builds a new DetailsViewModel from freshly fetched dependencies. This class holds
 * only the eleven providers and caches no result.
 */
public final class DownloadsViewModelFactory implements f_2<DetailsViewModel> {
  private final f_2<DownloadsUseCase> downloadsUseCaseProvider;

  private final f_2<RemoveDownloadUseCase> removeDownloadUseCaseProvider;

  private final f_2<PauseDownloadUseCase> pauseDownloadUseCaseProvider;

  private final f_2<RenewLicenseUseCase> renewLicenseUseCaseProvider;

  private final f_2<ResumeDownloadUseCase> resumeDownloadUseCaseProvider;

  private final f_2<DownloadPairStateFlow> _downloadStateEventProvider;

  private final f_2<ProgressMapStateFlow> downloadProgressEventProvider;

  private final f_2<NetworkReceiver> networkReceiverProvider;

  private final f_2<TranslationService> translatorProvider;

  /**
   * Boxed here, while newInstance takes a primitive boolean.
   */
  private final f_2<Boolean> isTabletProvider;

  private final f_2<DownloadStateSharedFlow> _downloadNotificationEventProvider;

  /**
   * Private, so instances come only through create(). Providers are stored, not called, so no
   * dependency is resolved until get().
   */
  private DownloadsViewModelFactory(f_2<DownloadsUseCase> downloadsUseCaseProvider,
      f_2<RemoveDownloadUseCase> removeDownloadUseCaseProvider,
      f_2<PauseDownloadUseCase> pauseDownloadUseCaseProvider,
      f_2<RenewLicenseUseCase> renewLicenseUseCaseProvider,
      f_2<ResumeDownloadUseCase> resumeDownloadUseCaseProvider,
      f_2<DownloadPairStateFlow> _downloadStateEventProvider,
      f_2<ProgressMapStateFlow> downloadProgressEventProvider,
      f_2<NetworkReceiver> networkReceiverProvider,
      f_2<TranslationService> translatorProvider, f_2<Boolean> isTabletProvider,
      f_2<DownloadStateSharedFlow> _downloadNotificationEventProvider) {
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

  public static DownloadsViewModelFactory create(
      f_2<DownloadsUseCase> downloadsUseCaseProvider,
      f_2<RemoveDownloadUseCase> removeDownloadUseCaseProvider,
      f_2<PauseDownloadUseCase> pauseDownloadUseCaseProvider,
      f_2<RenewLicenseUseCase> renewLicenseUseCaseProvider,
      f_2<ResumeDownloadUseCase> resumeDownloadUseCaseProvider,
      f_2<DownloadPairStateFlow> _downloadStateEventProvider,
      f_2<ProgressMapStateFlow> downloadProgressEventProvider,
      f_2<NetworkReceiver> networkReceiverProvider,
      f_2<TranslationService> translatorProvider, f_2<Boolean> isTabletProvider,
      f_2<DownloadStateSharedFlow> _downloadNotificationEventProvider) {
    return new DownloadsViewModelFactory(downloadsUseCaseProvider, removeDownloadUseCaseProvider, pauseDownloadUseCaseProvider, renewLicenseUseCaseProvider, resumeDownloadUseCaseProvider, _downloadStateEventProvider, downloadProgressEventProvider, networkReceiverProvider, translatorProvider, isTabletProvider, _downloadNotificationEventProvider);
  }

  /**
   * Arguments pass straight to DetailsViewModel in the same order. All eleven parameter types
   * differ, so a swapped argument fails to compile instead of wiring the wrong dependency.
   */
  public static DetailsViewModel newInstance(DownloadsUseCase downloadsUseCase,
      RemoveDownloadUseCase removeDownloadUseCase, PauseDownloadUseCase pauseDownloadUseCase,
      RenewLicenseUseCase renewLicenseUseCase, ResumeDownloadUseCase resumeDownloadUseCase,
      DownloadPairStateFlow _downloadStateEvent, ProgressMapStateFlow downloadProgressEvent,
      NetworkReceiver networkReceiver, TranslationService translator, boolean isTablet,
      DownloadStateSharedFlow _downloadNotificationEvent) {
    return new DetailsViewModel(downloadsUseCase, removeDownloadUseCase, pauseDownloadUseCase, renewLicenseUseCase, resumeDownloadUseCase, _downloadStateEvent, downloadProgressEvent, networkReceiver, translator, isTablet, _downloadNotificationEvent);
  }

  @Override
  public DetailsViewModel get() {
    // Java evaluates these arguments left to right, so every provider is called once per get(), in
    // this order, and if one throws, no DetailsViewModel is built. isTabletProvider yields a
    // Boolean that is unboxed here, so a null from it throws NullPointerException.
    return newInstance(downloadsUseCaseProvider.get(), removeDownloadUseCaseProvider.get(), pauseDownloadUseCaseProvider.get(), renewLicenseUseCaseProvider.get(), resumeDownloadUseCaseProvider.get(), _downloadStateEventProvider.get(), downloadProgressEventProvider.get(), networkReceiverProvider.get(), translatorProvider.get(), isTabletProvider.get(), _downloadNotificationEventProvider.get());
  }
}
