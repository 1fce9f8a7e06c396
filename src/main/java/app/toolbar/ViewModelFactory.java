package app.toolbar;

import android.app.Application;

import androidx.lifecycle.LiveData;

import K6.O_2;

import app.config.ConfigSource;

import app.core.Members;
import app.core.TranslationService;

import app.zenvoto.ZenvotoHelper;

import app.settings.store.UserPreferences;

import cast.CastState;

import members.MembersEnabledUseCase;

import N6.A_2;

import T5.f_2;

/**
 * Creates a new ToolbarIconBinder on every get(). The ten dependencies are resolved only then, not
 * when the factory is made.
 */
public final class ViewModelFactory implements f_2<ToolbarIconBinder> {
    private final f_2<A_2<Integer>> _badgeEventProvider;
    private final f_2<Application> applicationProvider;
    private final f_2<MembersEnabledUseCase> areMembersEnabledProvider;
    private final f_2<LiveData<CastState>> castStateProvider;
    private final f_2<ConfigSource> flavorConstantsProvider;
    private final f_2<ZenvotoHelper> zenvotoHelperProvider;
    private final f_2<Members> memberDataAccessProvider;
    private final f_2<O_2> scopeProvider;
    private final f_2<UserPreferences> sharedPrefsProvider;
    private final f_2<TranslationService> translatorProvider;

    /**
     * Parameter order differs from field order. Create, this constructor and newInstance must all
     * keep the same positional order.
     */
    private ViewModelFactory(f_2<O_2> scopeProvider, f_2<Members> memberDataAccessProvider, f_2<UserPreferences> sharedPrefsProvider, f_2<MembersEnabledUseCase> areMembersEnabledProvider, f_2<LiveData<CastState>> castStateProvider, f_2<TranslationService> translatorProvider, f_2<ConfigSource> flavorConstantsProvider, f_2<ZenvotoHelper> zenvotoHelperProvider, f_2<A_2<Integer>> badgeEventProvider, f_2<Application> applicationProvider) {
        this.scopeProvider = scopeProvider;
        this.memberDataAccessProvider = memberDataAccessProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.areMembersEnabledProvider = areMembersEnabledProvider;
        this.castStateProvider = castStateProvider;
        this.translatorProvider = translatorProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.zenvotoHelperProvider = zenvotoHelperProvider;
        this._badgeEventProvider = badgeEventProvider;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Java evaluates the ten get() calls left to right. If one throws, the remaining providers are
     * not called and no binder is built.
     */
    @Override
    public ToolbarIconBinder get() {
        return newInstance(this.scopeProvider.get(), this.memberDataAccessProvider.get(), this.sharedPrefsProvider.get(), this.areMembersEnabledProvider.get(), this.castStateProvider.get(), this.translatorProvider.get(), this.flavorConstantsProvider.get(), this.zenvotoHelperProvider.get(), this._badgeEventProvider.get(), this.applicationProvider.get());
    }

    /**
     * All parameter types are distinct, so the compiler rejects a swap between any two of them.
     */
    public static ViewModelFactory create(f_2<O_2> scopeProvider, f_2<Members> memberDataAccessProvider, f_2<UserPreferences> sharedPrefsProvider, f_2<MembersEnabledUseCase> areMembersEnabledProvider, f_2<LiveData<CastState>> castStateProvider, f_2<TranslationService> translatorProvider, f_2<ConfigSource> flavorConstantsProvider, f_2<ZenvotoHelper> zenvotoHelperProvider, f_2<A_2<Integer>> badgeEventProvider, f_2<Application> applicationProvider) {
        return new ViewModelFactory(scopeProvider, memberDataAccessProvider, sharedPrefsProvider, areMembersEnabledProvider, castStateProvider, translatorProvider, flavorConstantsProvider, zenvotoHelperProvider, badgeEventProvider, applicationProvider);
    }

    /**
     * The LiveData reference is handed on as received, so observers attach to whatever
     * castStateProvider supplied.
     */
    public static ToolbarIconBinder newInstance(O_2 coroutineScope, Members members, UserPreferences sharedPrefs, MembersEnabledUseCase membersEnabledUseCase, LiveData<CastState> liveData, TranslationService translationService, ConfigSource configSource, ZenvotoHelper zenvotoHelper, A_2<Integer> badgeEvent, Application application) {
        ToolbarIconBinder toolbarIconBinder = new ToolbarIconBinder(coroutineScope, members, sharedPrefs, membersEnabledUseCase, liveData, translationService, configSource, zenvotoHelper, badgeEvent, application);
        return toolbarIconBinder;
    }
}
