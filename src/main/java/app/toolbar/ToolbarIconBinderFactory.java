/*
 * Supplies ToolbarIconBinder instances to dependency injection through the javax.inject Provider
 * interface. The factory holds one provider for each constructor argument of ToolbarIconBinder.
 * create builds the factory, and get asks every provider for a value and passes the results to
 * newInstance, which calls the binder's constructor. newInstance is static, so a binder can also
 * be built from ready values without any providers. Each get asks every provider again, so the
 * providers, not this class, decide whether two binders share a scope, flow or preferences.
 */
package app.toolbar;

import android.app.Application;

import androidx.lifecycle.LiveData;

import kotlinx.coroutines.CoroutineScope;
import app.config.ConfigSource;

import app.core.Members;
import app.core.TranslationService;

import app.zenvoto.EmarsysHelper;

import app.settings.store.UserPreferences;

import cast.CastState;

import members.MembersEnabledUseCase;

import kotlinx.coroutines.flow.MutableStateFlow;
import javax.inject.Provider;
/**
 * Creates a new ToolbarIconBinder on every get(). The ten dependencies are resolved only then, not
 * when the factory is made.
 */
public final class ToolbarIconBinderFactory implements Provider<ToolbarIconBinder> {
    /**
     * Fields are final and assigned once in the constructor. This one is filled from the
     * badgeEventProvider parameter, the only field whose name differs from its parameter.
     */
    private final Provider<MutableStateFlow<Integer>> _badgeEventProvider;
    private final Provider<Application> applicationProvider;
    private final Provider<MembersEnabledUseCase> areMembersEnabledProvider;
    private final Provider<LiveData<CastState>> castStateProvider;
    private final Provider<ConfigSource> flavorConstantsProvider;
    private final Provider<EmarsysHelper> emarsysHelperProvider;
    private final Provider<Members> memberDataAccessProvider;
    private final Provider<CoroutineScope> scopeProvider;
    private final Provider<UserPreferences> sharedPrefsProvider;
    private final Provider<TranslationService> translatorProvider;

    /**
     * Parameter order differs from field order. Create, this constructor and newInstance must all
     * keep the same positional order.
     */
    private ToolbarIconBinderFactory(Provider<CoroutineScope> scopeProvider, Provider<Members> memberDataAccessProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<MembersEnabledUseCase> areMembersEnabledProvider, Provider<LiveData<CastState>> castStateProvider, Provider<TranslationService> translatorProvider, Provider<ConfigSource> flavorConstantsProvider, Provider<EmarsysHelper> emarsysHelperProvider, Provider<MutableStateFlow<Integer>> badgeEventProvider, Provider<Application> applicationProvider) {
        // The assignments follow the parameter order; every other parameter goes to the field of
        // the same name.
        this.scopeProvider = scopeProvider;
        this.memberDataAccessProvider = memberDataAccessProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.areMembersEnabledProvider = areMembersEnabledProvider;
        this.castStateProvider = castStateProvider;
        this.translatorProvider = translatorProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.emarsysHelperProvider = emarsysHelperProvider;
        this._badgeEventProvider = badgeEventProvider;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Java evaluates the ten get() calls left to right. If one throws, the remaining providers are
     * not called and no binder is built.
     */
    @Override
    public ToolbarIconBinder get() {
        // Each call builds a new binder and nothing is cached, so a caller that needs one shared
        // binder has to keep the instance itself.
        return newInstance(this.scopeProvider.get(), this.memberDataAccessProvider.get(), this.sharedPrefsProvider.get(), this.areMembersEnabledProvider.get(), this.castStateProvider.get(), this.translatorProvider.get(), this.flavorConstantsProvider.get(), this.emarsysHelperProvider.get(), this._badgeEventProvider.get(), this.applicationProvider.get());
    }

    /**
     * All parameter types are distinct, so the compiler rejects a swap between any two of them.
     */
    public static ToolbarIconBinderFactory create(Provider<CoroutineScope> scopeProvider, Provider<Members> memberDataAccessProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<MembersEnabledUseCase> areMembersEnabledProvider, Provider<LiveData<CastState>> castStateProvider, Provider<TranslationService> translatorProvider, Provider<ConfigSource> flavorConstantsProvider, Provider<EmarsysHelper> emarsysHelperProvider, Provider<MutableStateFlow<Integer>> badgeEventProvider, Provider<Application> applicationProvider) {
        // The static entry point, since the constructor is private; every factory is made here.
        return new ToolbarIconBinderFactory(scopeProvider, memberDataAccessProvider, sharedPrefsProvider, areMembersEnabledProvider, castStateProvider, translatorProvider, flavorConstantsProvider, emarsysHelperProvider, badgeEventProvider, applicationProvider);
    }

    /**
     * The LiveData reference is handed on as received, so observers attach to whatever
     * castStateProvider supplied.
     */
    public static ToolbarIconBinder newInstance(CoroutineScope coroutineScope, Members members, UserPreferences sharedPrefs, MembersEnabledUseCase membersEnabledUseCase, LiveData<CastState> liveData, TranslationService translationService, ConfigSource configSource, EmarsysHelper emarsysHelper, MutableStateFlow<Integer> badgeEvent, Application application) {
        // The arguments pass through unchanged and in the order received. The binder therefore
        // holds the same MutableStateFlow object as the caller, and both see the same badge
        // values.
        ToolbarIconBinder toolbarIconBinder = new ToolbarIconBinder(coroutineScope, members, sharedPrefs, membersEnabledUseCase, liveData, translationService, configSource, emarsysHelper, badgeEvent, application);
        return toolbarIconBinder;
    }
}
