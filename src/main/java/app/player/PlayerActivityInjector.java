/*
 * Assigns already-built dependencies directly onto PlayerActivity fields, with one static setter
 * per field. Each setter writes a single field of the given instance and returns. Setters have no
 * required order and do no null check, so a null argument just leaves that field null.
 * PlayerActivity sits in another package, so these direct writes compile only while its target
 * fields stay public.
 */
package app.player;

import android.media.AudioManager;

import javax.inject.Provider;
import app.core.TranslationService;

import app.di.members.SessionState;

import app.player.state.ChangeEpgForChannelWatcher;
import app.player.state.RestartEpgUpdater;

import app.property.DebugAdapter;

import app.settings.store.UserPreferences;

import app.norvator.tv.norvator.player.ui.PlayerActivity;

import mirror.MirrorHandler;

import cast.CastDialog;

import blackout.BlackoutsManager;

import player.CastPlayer;
import playback.MirrorPlayer;

/** PlayerActivity -- Member injection of required fields */
public final class PlayerActivityInjector {
  private Provider<RestartEpgUpdater> restartEpgUpdaterProvider;

  private Provider<CastDialog> castDialogProvider;

  private Provider<MirrorHandler> mirrorHandlerProvider;

  private Provider<PlayerViewModel> playerViewModelProvider;

  private Provider<CastPlayer> playerControllerProvider;

  private Provider<TranslationService> translatorProvider;

  private Provider<AudioManager> audioManagerProvider;

  private Provider<BlackoutsManager> blackoutsManagerProvider;

  private Provider<SessionState> logOutEventProvider;

  private Provider<MirrorPlayer> mirrorPlayerProvider;

  private Provider<ChangeEpgForChannelWatcher> changeEpgForChannelWatcherProvider;

  private Provider<DebugAdapter> debugAdapterProvider;

  private Provider<UserPreferences> sharedPrefsProvider;

  /**
   * Like every setter in this class, it is static and keeps no state. It needs the target activity
   * passed in, uses none of this class's fields, and overwrites whatever that activity field held
   * before.
   */
  public static void setRestartEpgUpdater(PlayerActivity instance,
      RestartEpgUpdater restartEpgUpdater) {
    instance.restartEpgUpdater = restartEpgUpdater;
  }

  public static void setCastDialog(PlayerActivity instance, CastDialog castDialog) {
    instance.castDialog = castDialog;
  }

  public static void setMirrorHandler(PlayerActivity instance, MirrorHandler mirrorHandler) {
    instance.mirrorHandler = mirrorHandler;
  }

  /**
   * The playerViewModel field takes a PlayerViewModel, the type PlayerViewModelFactory
   * builds.
   */
  public static void setPlayerViewModel(PlayerActivity instance,
      PlayerViewModel playerViewModel) {
    instance.playerViewModel = playerViewModel;
  }

  /**
   * Stores a CastPlayer in the field named playerController. Here the setter name follows the
   * field, not the type.
   */
  public static void setPlayerController(PlayerActivity instance, CastPlayer playerController) {
    instance.playerController = playerController;
  }

  public static void setTranslator(PlayerActivity instance, TranslationService translator) {
    instance.translator = translator;
  }

  public static void setAudioManager(PlayerActivity instance, AudioManager audioManager) {
    instance.audioManager = audioManager;
  }

  public static void setBlackoutsManager(PlayerActivity instance,
      BlackoutsManager blackoutsManager) {
    instance.blackoutsManager = blackoutsManager;
  }

  /**
   * The logOutEvent field receives a SessionState object.
   */
  public static void setLogOutEvent(PlayerActivity instance, SessionState logOutEvent) {
    instance.logOutEvent = logOutEvent;
  }

  public static void setMirrorPlayer(PlayerActivity instance, MirrorPlayer mirrorPlayer) {
    instance.mirrorPlayer = mirrorPlayer;
  }

  public static void setChangeEpgForChannelWatcher(PlayerActivity instance,
      ChangeEpgForChannelWatcher changeEpgForChannelWatcher) {
    instance.changeEpgForChannelWatcher = changeEpgForChannelWatcher;
  }

  /**
   * debugAdapter takes the same DebugAdapter type that PlayerViewModelFactory passes to
   * PlayerViewModel as debugViewAdapter.
   */
  public static void setDebugAdapter(PlayerActivity instance, DebugAdapter debugAdapter) {
    instance.debugAdapter = debugAdapter;
  }

  /**
   * sharedPrefs receives a UserPreferences object, the same type PlayerViewModelFactory supplies
   * to PlayerViewModel as its last argument.
   */
  public static void setSharedPrefs(PlayerActivity instance, UserPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }
}
