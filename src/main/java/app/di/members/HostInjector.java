package app.di.members;

import app.settings.store.UserPreferences;

import T5.f_2;

import app.core.PermissionManager;
import app.core.TranslationService;

import web.WebRequest;

import app.norvator.tv.norvator.model.consumable.Consumable;

import app.zenvoto.ZenvotoHelper;

import cast.CastDialog;

import app.toolbar.ToolbarIconBinder;

import cache.CacheCleaner;

import asset.CanPlayAsset;

import deeplink.DeepLinkManager;

import N6.A_2;

import event.EmarsysEvent;

import provision.ProvisionRepository;

/**
 * Static helpers that assign dependencies into an existing HostScreen. Each overwrites the field
 * without a null check, so calling one twice keeps the last value.
 */
public final class HostInjector {
  private f_2<PermissionManager> permissionManagerProvider;

  private f_2<A_2<Consumable<EmarsysEvent>>> zenvotoEventFlowProvider;

  private f_2<SessionHandler> sessionHandlerProvider;

  private f_2<CacheCleaner> cacheCleanerProvider;

  private f_2<ZenvotoHelper> zenvotoHelperProvider;

  private f_2<UserPreferences> sharedPrefsProvider;

  private f_2<WebRequest> webRequestProvider;

  private f_2<CanPlayAsset> canPlayAssetProvider;

  private f_2<ProvisionRepository> provisionRepositoryProvider;

  private f_2<DeepLinkManager> deepLinkManagerProvider;

  private f_2<LogOutEvent> logOutEventProvider;

  private f_2<TranslationService> translatorProvider;

  private f_2<CastDialog> castDialogProvider;

  private f_2<ToolbarIconBinder> componentIconProvider;

  /**
   * HostScreen is not imported, so it resolves from this package, and its fields must stay
   * accessible here. Making one private breaks the matching method.
   */
  public static void injectCastDialog(HostScreen instance,
      CastDialog castDialog) {
    instance.castDialog = castDialog;
  }

  public static void injectComponentIcon(HostScreen instance, ToolbarIconBinder componentIcon) {
    instance.componentIcon = componentIcon;
  }

  public static void injectSessionHandler(HostScreen instance,
      SessionHandler sessionHandler) {
    instance.sessionHandler = sessionHandler;
  }

  public static void injectWebRequest(HostScreen instance, WebRequest webRequest) {
    instance.webRequest = webRequest;
  }
}
