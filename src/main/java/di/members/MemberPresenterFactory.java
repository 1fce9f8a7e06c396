package di.members;

import app.settings.store.UserPreferences;

import provision.ProvisionRepository;

import usecase.RemovedMemberUseCase;

import T5.f_2;

import stats.PlayerStatsRepository;

import app.core.Members;
import app.core.PermissionManager;
import app.core.TranslationService;

/**
 * Each get() builds a new MemberPresenter from seven providers. This class holds no presenter
 * between calls.
 */
public final class MemberPresenterFactory implements f_2<MemberPresenter> {
  private final f_2<RemovedMemberUseCase> removedMemberUseCaseProvider;

  private final f_2<TranslationService> translatorProvider;

  private final f_2<PermissionManager> permissionManagerProvider;

  private final f_2<UserPreferences> sharedPrefsProvider;

  private final f_2<Members> membersProvider;

  private final f_2<ProvisionRepository> provisionRepositoryProvider;

  private final f_2<PlayerStatsRepository> playerStatsRepositoryProvider;

  private MemberPresenterFactory(f_2<RemovedMemberUseCase> removedMemberUseCaseProvider,
      f_2<TranslationService> translatorProvider,
      f_2<PermissionManager> permissionManagerProvider,
      f_2<UserPreferences> sharedPrefsProvider, f_2<Members> membersProvider,
      f_2<ProvisionRepository> provisionRepositoryProvider,
      f_2<PlayerStatsRepository> playerStatsRepositoryProvider) {
    this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.membersProvider = membersProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.playerStatsRepositoryProvider = playerStatsRepositoryProvider;
  }

  public static MemberPresenterFactory create(
      f_2<RemovedMemberUseCase> removedMemberUseCaseProvider,
      f_2<TranslationService> translatorProvider,
      f_2<PermissionManager> permissionManagerProvider,
      f_2<UserPreferences> sharedPrefsProvider, f_2<Members> membersProvider,
      f_2<ProvisionRepository> provisionRepositoryProvider,
      f_2<PlayerStatsRepository> playerStatsRepositoryProvider) {
    // Providers are stored as given and are not called here. Nothing is resolved until get(), so
    // creating the factory has no side effects.
    return new MemberPresenterFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, membersProvider, provisionRepositoryProvider, playerStatsRepositoryProvider);
  }

  public static MemberPresenter newInstance(RemovedMemberUseCase removedMemberUseCase,
      TranslationService translator, PermissionManager permissionManager,
      UserPreferences sharedPrefs, Members members, ProvisionRepository provisionRepository,
      PlayerStatsRepository playerStatsRepository) {
    // Arguments pass straight through in this method's parameter order. When the MemberPresenter
    // constructor changes, update this signature, get() and create() together.
    return new MemberPresenter(removedMemberUseCase, translator, permissionManager, sharedPrefs, members, provisionRepository, playerStatsRepository);
  }

  @Override
  public MemberPresenter get() {
    // All seven providers are queried again on each get(). Whether two presenters share a
    // repository or translator depends only on what those providers return.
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
