/*
 * Builds a RemovedMemberRepository from five dependency providers. The create method wraps the
 * providers in a factory. Each get call pulls a value from every provider in the order
 * transaction, use case, translator, permission manager, preferences, and passes them to
 * newInstance, which runs the repository constructor. The factory stores no repository, so every
 * get builds a new one from whatever the providers return.
 */
package app.tv.providers;

import app.settings.store.UserPreferences;

import app.members.RemovedMemberUseCase;

import app.core.PermissionManager;
import app.core.TranslationService;

import app.data.AssetTransaction;

import javax.inject.Provider;
public final class RemovedMemberFactory implements Provider<RemovedMemberRepository> {
    private final Provider<PermissionManager> permissionManagerProvider;
    private final Provider<RemovedMemberUseCase> removedMemberUseCaseProvider;
    private final Provider<UserPreferences> sharedPrefsProvider;
    private final Provider<AssetTransaction> transactionProvider;
    private final Provider<TranslationService> translatorProvider;

    /**
     * Private, so instances come only through create. The parameter order here must stay aligned
     * with create, get and newInstance, because all three pass values by position.
     */
    private RemovedMemberFactory(Provider<AssetTransaction> transactionProvider, Provider<RemovedMemberUseCase> removedMemberUseCaseProvider, Provider<TranslationService> translatorProvider, Provider<PermissionManager> permissionManagerProvider, Provider<UserPreferences> sharedPrefsProvider) {
        this.transactionProvider = transactionProvider;
        this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
        this.translatorProvider = translatorProvider;
        this.permissionManagerProvider = permissionManagerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    /**
     * Calls each provider once per invocation, left to right. A provider that throws stops
     * construction before the repository exists.
     */
    @Override
    public RemovedMemberRepository get() {
        return newInstance(this.transactionProvider.get(), this.removedMemberUseCaseProvider.get(), this.translatorProvider.get(), this.permissionManagerProvider.get(), this.sharedPrefsProvider.get());
    }

    public static RemovedMemberFactory create(Provider<AssetTransaction> transactionProvider, Provider<RemovedMemberUseCase> removedMemberUseCaseProvider, Provider<TranslationService> translatorProvider, Provider<PermissionManager> permissionManagerProvider, Provider<UserPreferences> sharedPrefsProvider) {
        return new RemovedMemberFactory(transactionProvider, removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider);
    }

    /**
     * Static, so a repository can be built directly from concrete dependencies. Arguments, null or
     * not, go to the constructor unchecked.
     */
    public static RemovedMemberRepository newInstance(AssetTransaction assetTransaction, RemovedMemberUseCase removedMemberUseCase, TranslationService translationService, PermissionManager permissionManager, UserPreferences sharedPrefs) {
        return new RemovedMemberRepository(assetTransaction, removedMemberUseCase, translationService, permissionManager, sharedPrefs);
    }
}
