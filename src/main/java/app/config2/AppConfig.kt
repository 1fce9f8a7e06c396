/*
 * Provides the fixed settings of the m7cp app variant by overriding the base app.config.AppConfig.
 * Most values sit in private vals, and the overriding getters and functions return them unchanged
 * on each access. A few private vals are built during construction from other overrides: stats
 * from Firebase, parental guidance from parental control, the replay page from replay, and the FCM
 * name from the app name. Kotlin runs property initializers in declaration order, so each of these
 * derived fields must be declared after the field its source getter reads.
 */
package app.config2

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes

/**
 * Configuration values of the m7cp app.
 */
class AppConfig : app.config.AppConfig() {

  private val APP_NAME: String = "m7cp"
  private val APP_NAME_IDX: String = "m7cp"
  /**
   * Returns APP_NAME_FCM, which is the app name "m7cp" captured when the object was built.
   */
  override fun getAppNameFcm(): String {
    return APP_NAME_FCM
  }

  /**
   * getAppName() reads APP_NAME. APP_NAME is declared above this line, so it is already set and
   * this field becomes "m7cp". If APP_NAME were moved below, this non-null String would hold null.
   */
  private val APP_NAME_FCM: String = getAppName()

  /**
   * The {year} token is plain text here; getAboutEditorContent returns it without substitution.
   */
  private val aboutEditorContent: String = "©{year} Example Media S. à r.l."

  /**
   * The raw string keeps its line break. The second line starts at column zero and no trimIndent
   * is applied, so no indentation ends up in the text.
   */
  private val aboutHeadOfficeContent: String =
    """Example Street 1, L-0000 Example City
eingetragen im registre de commerce et des sociétés Luxembourg unter Nummer B 00.000"""

  private val aboutHostingServiceProviderContent: String = "EXAMPLE MEDIA"

  private val aboutElectronicAddressContent: String = "info@media.example"

  private val GCM_SENDER_ID: String = "YOUR_GCM_SENDER_ID"

  private val SHARE_BASE: String = "http://livetv.media.example/"

  private val kServerURL: String = "https://idx.tvplatform.example/idx/idx.aspx/"

  private val CHROMECAST_RECEIVER_APP_ID: String = "YOUR_CAST_RECEIVER_APP_ID"

  private val DISCOVERY_PAGE_NAME: String = "m7homepage5"

  private val DEMO_USERS: Boolean = true

  private val SSO: Boolean = true

  private val PLAYER_MODE: PlayerTypes = PlayerTypes.EXO2

  private val FIREBASE: Boolean = true

  /**
   * isFirebase reads FIREBASE, which is declared just above, so stats resolve to true. If FIREBASE
   * were declared after this line, the getter would see the JVM default false.
   */
  private val FEATURE_STATS: Boolean = isFirebase

  private val FEATURE_SPLASH_OPEN_X_BANNER: Boolean = true

  private val FEATURE_INTRODUCTION: Boolean = false

  private val FEATURE_CHROMECAST: Boolean = true

  private val FEATURE_STB: Boolean = true

  private val FEATURE_PARENTAL_CONTROL: Boolean = true

  private val FEATURE_IS_PLAYBACK_OF_ADULT_CONTENT_BLOCKED: Boolean = true

  private val FEATURE_REPLAY: Boolean = true

  private val FEATURE_SHOW_ONLY_SUBSCRIBED_CHANNEL_LIST: Boolean =
    true

  private val FEATURE_RESTART: Boolean = true

  private val FEATURE_QUALITY_SELECTION: Boolean = true

  /**
   * isParentalControl reads FEATURE_PARENTAL_CONTROL, which is initialised earlier, so this is
   * true. It is exposed through isValleNor.
   */
  private val FEATURE_PARENTAL_GUIDANCE: Boolean = isParentalControl

  private val FEATURE_M7_FCM: Boolean = true

  private val FEATURE_EXCLUDE_PIN_PROTECTED_FROM_REPLAY: Boolean =
    true

  private val FEATURE_PARENTAL_CONTROL_LOGGED_OUT: Boolean = false

  private val QR_PAIR: Boolean = true

  private val FEATURE_PVR: Boolean = true

  private val FEATURE_NPVR_SERIES: Boolean = true

  private val MIN_SUPPORTED_AGE: Int = 0

  private val SPEEDTEST: Boolean = true

  private val FEATURE_DISCOVERY: Boolean = true

  private val FEATURE_TV_LIVE: Boolean = true

  private val FEATURE_TV_GUIDE: Boolean = true

  /**
   * Copies FEATURE_REPLAY through getFeatureReplay(), which gives true. This works only because
   * FEATURE_REPLAY is declared above.
   */
  private val FEATURE_REPLAY_PAGE: Boolean = getFeatureReplay()

  private val FEATURE_APP_LOGO_ON_HOMEPAGE: Boolean = true

  private val EMARSYS_ENABLED: Boolean = false

  private val FEATURE_MY_ACCOUNT_IN_OTHERS_SECTION_DRAWER: Boolean =
    true

  private val VOD_FEED_IN_MAIN_MENU: Boolean = true

  private val CREATE_ACCOUNT_URL: String = ""

  private val FORGOT_PWD_URL: String = ""

  private val MY_ACCOUNT_URL: String = ""

  private val SPLASH_OPEN_X_BANNER_TIME: Long = 4000L

  private val CUSTOM_UA: String = "/Android Mobile/TvApp/13.3"

  private val MIN_APP_VERSION: Int = 1

  /**
   * Default TVAPI endpoint.
   */
  final override val tvapiEndpoint: String = "https://tvapi-hlm2.tvplatform.example/v1/"

  /**
   * The first entry repeats tvapiEndpoint, so the list holds the default endpoint plus one other.
   */
  private val ALTERNATIVE_TVAPI_ENDPOINTS: List<String> =
    listOf("https://tvapi-hlm2.tvplatform.example/v1/", "https://tvapi-sta.tvplatform.example/v1/")

  /**
   * The element type is nullable and the first entry is null, so callers of envs must handle a
   * null element.
   */
  private val ENVS: List<String?> = listOf(null, "pp", "st", "j")

  private val LOGO_ON_SPLASH: Boolean = true

  private val DOWNLOAD_TO_GO: Boolean = true

  private val TVAPI_SSO_FLOW: Boolean = true

  private val APP_SPLASH_DARK: Boolean = true

  /**
   * Like the other getter overrides, this is recomputed on every access but always yields the same
   * value, because its backing field is a val.
   */
  override val isIntroduction: Boolean get() =
    FEATURE_INTRODUCTION

  override val isTvapiSsoFlow: Boolean get() =
    TVAPI_SSO_FLOW

  override val alternativeTvapiEndpoints: List<String> get() =
    ALTERNATIVE_TVAPI_ENDPOINTS

  override val minSupportedAge: Int get() =
    MIN_SUPPORTED_AGE

  override val isEmarsysEnabled: Boolean get() =
    EMARSYS_ENABLED

  override val isAppSplashDark: Boolean get() =
    APP_SPLASH_DARK

  override fun getAboutEditorContent(): String =
    aboutEditorContent

  override val isQrPair: Boolean get() =
    QR_PAIR

  override fun isParentalControlLoggedOut(): Boolean =
    FEATURE_PARENTAL_CONTROL_LOGGED_OUT

  override val playerMode: PlayerTypes get() =
    PLAYER_MODE

  override val isOperatorFcm: Boolean get() =
    FEATURE_M7_FCM

  override val isDownloadToGo: Boolean get() =
    DOWNLOAD_TO_GO

  override val isLogoOnSplash: Boolean get() =
    LOGO_ON_SPLASH

  override fun getAboutHeadOfficeContent(): String =
    aboutHeadOfficeContent

  /**
   * This getter is also called during construction to initialise FEATURE_STATS.
   */
  override val isFirebase: Boolean get() =
    FIREBASE

  override fun getAppName(): String =
    APP_NAME

  /**
   * Also called during construction to initialise FEATURE_REPLAY_PAGE.
   */
  override fun getFeatureReplay(): Boolean =
    FEATURE_REPLAY

  override val isPvr: Boolean get() =
    FEATURE_PVR

  override val envs: List<String?> get() =
    ENVS

  override val isStats: Boolean get() =
    FEATURE_STATS

  /**
   * Also called during construction to initialise FEATURE_PARENTAL_GUIDANCE, which isValleNor
   * returns.
   */
  override val isParentalControl: Boolean get() =
    FEATURE_PARENTAL_CONTROL

  override val isChromecast: Boolean get() =
    FEATURE_CHROMECAST

  override fun getCustomUa(): String =
    CUSTOM_UA

  override val isNpvrSeries: Boolean get() =
    FEATURE_NPVR_SERIES

  override fun getGcmSenderId(): String =
    GCM_SENDER_ID

  /**
   * Returns FEATURE_PARENTAL_GUIDANCE, so its value follows the parental control setting rather
   * than a literal of its own.
   */
  override val isValleNor: Boolean get() =
    FEATURE_PARENTAL_GUIDANCE

  override fun getChromecastReceiverAppId(): String =
    CHROMECAST_RECEIVER_APP_ID
}
