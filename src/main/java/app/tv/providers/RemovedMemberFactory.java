package app.tv.providers;

import app.settings.store.UserPreferences;

import members.RemovedMemberUseCase;

import app.core.PermissionManager;
import app.core.TranslationService;

import transaction.AssetTransaction;

import T5.f_2;

/**
 * Supplies RemovedMemberRepository, building a new one on each get() rather than caching.
 */
public final class RemovedMemberFactory implements f_2<RemovedMemberRepository> {
    private final f_2<PermissionManager> permissionManagerProvider;
    private final f_2<RemovedMemberUseCase> removedMemberUseCaseProvider;
    private final f_2<UserPreferences> sharedPrefsProvider;
    private final f_2<AssetTransaction> transactionProvider;
    private final f_2<TranslationService> translatorProvider;

    private RemovedMemberFactory(f_2<AssetTransaction> transactionProvider, f_2<RemovedMemberUseCase> removedMemberUseCaseProvider, f_2<TranslationService> translatorProvider, f_2<PermissionManager> permissionManagerProvider, f_2<UserPreferences> sharedPrefsProvider) {
        this.transactionProvider = transactionProvider;
        this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
        this.translatorProvider = translatorProvider;
        this.permissionManagerProvider = permissionManagerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    /**
     * Dependencies are resolved left to right at this point. If one provider throws, the rest are
     * skipped and no repository is made.
     */
    @Override
    public RemovedMemberRepository get() {
        return newInstance(this.transactionProvider.get(), this.removedMemberUseCaseProvider.get(), this.translatorProvider.get(), this.permissionManagerProvider.get(), this.sharedPrefsProvider.get());
    }

    /**
     * Order must match the constructor and newInstance. The five types differ, so the compiler
     * catches a swap.
     */
    public static RemovedMemberFactory create(f_2<AssetTransaction> transactionProvider, f_2<RemovedMemberUseCase> removedMemberUseCaseProvider, f_2<TranslationService> translatorProvider, f_2<PermissionManager> permissionManagerProvider, f_2<UserPreferences> sharedPrefsProvider) {
        return new RemovedMemberFactory(transactionProvider, removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider);
    }

    /**
     * Constructs directly from dependencies that are already resolved.
     */
    public static RemovedMemberRepository newInstance(AssetTransaction assetTransaction, RemovedMemberUseCase removedMemberUseCase, TranslationService translationService, PermissionManager permissionManager, UserPreferences sharedPrefs) {
        RemovedMemberRepository removedMemberRepository = new RemovedMemberRepository(assetTransaction, removedMemberUseCase, translationService, permissionManager, sharedPrefs);
        return removedMemberRepository;
    }
}
