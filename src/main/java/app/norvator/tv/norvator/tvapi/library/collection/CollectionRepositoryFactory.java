/*
 * Supplies CollectionViewModel instances to a javax.inject container. create stores six dependency
 * providers, and each get() resolves all of them and passes the results to newInstance, which
 * calls the CollectionViewModel constructor in the same argument order.
 */
package app.norvator.tv.norvator.tvapi.library.collection;

import flows.MutableEventStream;
import flows.EventStream;
import flows.StateStream;

import app.norvator.tv.norvator.model.tvapi.DeletableType;

import app.data.AssetTransaction;

import app.mapping.DiscoveryDataMapper;

import subtitles.SeriesVodSubtitleProvider;

import javax.inject.Provider;
import java.util.Locale;

import kotlin.Unit;

public final class CollectionRepositoryFactory implements Provider<CollectionViewModel> {
  private final Provider<AssetTransaction> transactionProvider;

  private final Provider<EventStream<Unit>> resumeProcessEventProvider;

  /**
   * Typed as MutableEventStream rather than EventStream, unlike resumeProcessEventProvider; the
   * newInstance parameter and the constructor argument carry the same mutable type, so all three
   * must change together.
   */
  private final Provider<MutableEventStream<DeletableType>> _deletableEventProvider;

  private final Provider<StateStream<Locale>> preferredLocaleProvider;

  private final Provider<DiscoveryDataMapper> dataMapperProvider;

  private final Provider<SeriesVodSubtitleProvider> seriesVodSubtitleProvider;

  /**
   * Private constructor, so create is the only entry point; it stores the providers without
   * resolving any of them.
   */
  private CollectionRepositoryFactory(Provider<AssetTransaction> transactionProvider,
      Provider<EventStream<Unit>> resumeProcessEventProvider,
      Provider<MutableEventStream<DeletableType>> _deletableEventProvider,
      Provider<StateStream<Locale>> preferredLocaleProvider,
      Provider<DiscoveryDataMapper> dataMapperProvider,
      Provider<SeriesVodSubtitleProvider> seriesVodSubtitleProvider) {
    this.transactionProvider = transactionProvider;
    this.resumeProcessEventProvider = resumeProcessEventProvider;
    this._deletableEventProvider = _deletableEventProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
    this.dataMapperProvider = dataMapperProvider;
    this.seriesVodSubtitleProvider = seriesVodSubtitleProvider;
  }

  public static CollectionRepositoryFactory create(
      Provider<AssetTransaction> transactionProvider,
      Provider<EventStream<Unit>> resumeProcessEventProvider,
      Provider<MutableEventStream<DeletableType>> _deletableEventProvider,
      Provider<StateStream<Locale>> preferredLocaleProvider,
      Provider<DiscoveryDataMapper> dataMapperProvider,
      Provider<SeriesVodSubtitleProvider> seriesVodSubtitleProvider) {
    return new CollectionRepositoryFactory(transactionProvider, resumeProcessEventProvider, _deletableEventProvider, preferredLocaleProvider, dataMapperProvider, seriesVodSubtitleProvider);
  }

  /**
   * Direct construction path for callers already holding the six dependencies; nothing is
   * validated here, so each value, including null, reaches the CollectionViewModel constructor
   * unchanged.
   */
  public static CollectionViewModel newInstance(AssetTransaction transaction,
      EventStream<Unit> resumeProcessEvent, MutableEventStream<DeletableType> _deletableEvent,
      StateStream<Locale> preferredLocale, DiscoveryDataMapper dataMapper,
      SeriesVodSubtitleProvider seriesVodSubtitle) {
    return new CollectionViewModel(transaction, resumeProcessEvent, _deletableEvent, preferredLocale, dataMapper, seriesVodSubtitle);
  }

  @Override
  public CollectionViewModel get() {
    // Each call builds a fresh view model, resolving the six providers left to right; whether the
    // streams are shared between view models depends on how those providers are bound.
    return newInstance(transactionProvider.get(), resumeProcessEventProvider.get(), _deletableEventProvider.get(), preferredLocaleProvider.get(), dataMapperProvider.get(), seriesVodSubtitleProvider.get());
  }
}
