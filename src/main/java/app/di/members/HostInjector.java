/*
 * Lets the injection setup hand ready-made collaborators to a HostScreen by assigning them
 * straight onto its fields, one static method per dependency. Each method writes exactly one field
 * and returns nothing, so the screen must already exist and the caller decides when and in what
 * order they run. Because the fields are written directly, HostScreen must expose them to this
 * package.
 */
package app.di.members;

import app.settings.store.UserPreferences;

import javax.inject.Provider;
import app.core.PermissionManager;
import app.core.TranslationService;

import app.network.WebRequest;

import app.norvator.tv.norvator.model.consumable.Consumable;

import app.zenvoto.EmarsysHelper;

import cast.CastDialog;

import app.toolbar.ToolbarIconBinder;

import app.cache.CacheCleaner;

import asset.CanPlayAsset;

import deeplink.DeepLinkManager;

import kotlinx.coroutines.flow.MutableStateFlow;
import event.EmarsysEvent;

import app.provision.ProvisionRepository;

public final class HostInjector {
  private Provider<PermissionManager> permissionManagerProvider;

  private Provider<MutableStateFlow<Consumable<EmarsysEvent>>> emarsysEventFlowProvider;

  private Provider<SessionHandler> sessionHandlerProvider;

  private Provider<CacheCleaner> cacheCleanerProvider;

  private Provider<EmarsysHelper> emarsysHelperProvider;

  private Provider<UserPreferences> sharedPrefsProvider;

  private Provider<WebRequest> webRequestProvider;

  private Provider<CanPlayAsset> canPlayAssetProvider;

  private Provider<ProvisionRepository> provisionRepositoryProvider;

  private Provider<DeepLinkManager> deepLinkManagerProvider;

  private Provider<SessionState> logOutEventProvider;

  private Provider<TranslationService> translatorProvider;

  private Provider<CastDialog> castDialogProvider;

  private Provider<ToolbarIconBinder> componentIconProvider;

  /**
   * A second call replaces the value stored by the first, and a null argument is stored unchanged,
   * leaving the screen without a cast dialog.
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

  /**
   * Until the setup code calls this, webRequest keeps whatever value HostScreen gave it on
   * construction.
   */
  public static void injectWebRequest(HostScreen instance, WebRequest webRequest) {
    instance.webRequest = webRequest;
  }
}
