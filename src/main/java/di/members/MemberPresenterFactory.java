/*
 * Builds MemberPresenter objects from seven providers covering removed-member handling,
 * translation, permissions, user preferences, members, provisioning and player statistics. create
 * stores the providers, and get draws one value from each and hands them to newInstance, which
 * calls the MemberPresenter constructor. newInstance can also be called directly when the values
 * are already built.
 */
package di.members;

import app.settings.store.UserPreferences;

import app.provision.ProvisionRepository;

import app.members.RemovedMemberUseCase;

import javax.inject.Provider;
import app.playerstats.PlayerStatsRepository;

import app.core.Members;
import app.core.PermissionManager;
import app.core.TranslationService;

public final class MemberPresenterFactory implements Provider<MemberPresenter> {
  private final Provider<RemovedMemberUseCase> removedMemberUseCaseProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<PermissionManager> permissionManagerProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<Members> membersProvider;

  private final Provider<ProvisionRepository> provisionRepositoryProvider;

  private final Provider<PlayerStatsRepository> playerStatsRepositoryProvider;

  /**
   * Private so that create is the only entry point; the seven providers are stored unchecked, so a
   * null provider fails only later, when get calls it.
   */
  private MemberPresenterFactory(Provider<RemovedMemberUseCase> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<Members> membersProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<PlayerStatsRepository> playerStatsRepositoryProvider) {
    this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.membersProvider = membersProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.playerStatsRepositoryProvider = playerStatsRepositoryProvider;
  }

  public static MemberPresenterFactory create(
      Provider<RemovedMemberUseCase> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionManager> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<Members> membersProvider,
      Provider<ProvisionRepository> provisionRepositoryProvider,
      Provider<PlayerStatsRepository> playerStatsRepositoryProvider) {
    return new MemberPresenterFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, membersProvider, provisionRepositoryProvider, playerStatsRepositoryProvider);
  }

  /**
   * Does nothing but call the MemberPresenter constructor with the seven values in the order
   * received, so it adds no checks and no caching; each call yields a new object.
   */
  public static MemberPresenter newInstance(RemovedMemberUseCase removedMemberUseCase,
      TranslationService translator, PermissionManager permissionManager,
      UserPreferences sharedPrefs, Members members, ProvisionRepository provisionRepository,
      PlayerStatsRepository playerStatsRepository) {
    return new MemberPresenter(removedMemberUseCase, translator, permissionManager, sharedPrefs, members, provisionRepository, playerStatsRepository);
  }

  /**
   * Resolves all seven providers on every call, left to right in parameter order, before building;
   * a provider that throws ends the call and no presenter is built. Each get returns a new
   * MemberPresenter, while the dependencies are shared or fresh as their providers decide.
   */
  @Override
  public MemberPresenter get() {
    return newInstance(
        removedMemberUseCaseProvider.get(),
        translatorProvider.get(),
        permissionManagerProvider.get(),
        sharedPrefsProvider.get(),
        membersProvider.get(),
        provisionRepositoryProvider.get(),
        playerStatsRepositoryProvider.get());
  }
}
