/*
 * Declares every configuration value the app reads. Feature switches, endpoints, keys and lists
 * are read-only properties; app names, ids and about texts are functions without bodies. The
 * default methods inside the interface and the extension functions after it add no logic. Each
 * returns one member under another name or as a call, so it follows whatever an implementation
 * such as AppConfig returns. An implementer supplies only the members that have no body.
 */
package app.config

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.settings.MobileDataUsageTypes
import app.norvator.tv.norvator.model.settings.PGRRatingOverlayType

interface ConfigSource {

    val isAppSplashDark: Boolean

    val isBannerPagination: Boolean

    val isToolbarLogoAndTitleLeftAlignment: Boolean

    val isToolbarLogoForceCentered: Boolean

    val isInAppPurchase: Boolean

    val isOperatorLogin: Boolean

    val isTipTvguideFav: Boolean

    val isTipChromecast: Boolean

    val isTipEpgDetailsReminder: Boolean

    val isTipEpgDetailsRecording: Boolean

    val isTipSettings: Boolean

    val isTips: Boolean

    val createAccountUrl: String

    val forgotPasswordUrl: String

    val isSmsEnabled: Boolean

    val isGeolocation: Boolean

    val isIntroduction: Boolean

    val isAppProxy: Boolean

    val playerMode: PlayerTypes

    val isParentalControl: Boolean

    val isValleNor: Boolean

    val isStats: Boolean

    val isFirebase: Boolean

    val faqUrl: String

    val discoveryPageName: String

    val batchDevApiKey: String

    val batchLiveApiKey: String

    val msisdnBaseUrl: String

    val appsFlyerKey: String

    val tvapiEndpoint: String

    /**
     * Elements may be null. AppConfig fills this list with the main endpoint followed by one more.
     */
    val alternativeTvapiEndpoints: List<String?>

    val isTvapiMigration: Boolean

    val isTvapiSsoFlow: Boolean

    /**
     * Elements may be null, and AppConfig puts null first. platforms() hands back this same list.
     */
    val envs: List<String?>

    val envsAndroidProxy: List<String?>

    /**
     * getMobileDataUsageList() returns this same list, so the two never differ.
     */
    val mobileDataUsageList: List<MobileDataUsageTypes>

    val isRegistration: Boolean

    val isAdvertisingEnabled: Boolean

    val isEmarsysEnabled: Boolean

    val isDirectRestartDisabled: Boolean

    val isPvr: Boolean

    val isCasting: Boolean

    val isOperatorFcm: Boolean

    val isChromecast: Boolean

    val isPip: Boolean

    val isLogoOnSplash: Boolean

    val isBatch: Boolean

    val isQrPair: Boolean

    val isNpvrSeries: Boolean

    val isQualitySelectionShowResolution: Boolean

    val isDemoUserButton: Boolean

    val playerOverlayType: PGRRatingOverlayType

    val minSupportedAge: Int

    val isRenting: Boolean

    val isDownloadToGo: Boolean

    val isThumbnailSeekingEnabled: Boolean

    val isBlockMirroringEnabled: Boolean

    /**
     * The nine functions from here through getAboutHeadOfficeContent have no default, and
     * AppConfig leaves them abstract, so a concrete subclass must define every one of them.
     */
    fun getAppName(): String

    fun getAppNameFcm(): String

    fun getFeatureReplay(): Boolean

    fun getCustomUa(): String

    fun getGcmSenderId(): String

    /**
     * defaultChromecastId() also reaches this, so an override here changes both.
     */
    fun getChromecastReceiverAppId(): String

    fun isParentalControlLoggedOut(): Boolean

    /**
     * The "{year}" token in this text is left for the caller to replace.
     */
    fun getAboutEditorContent(): String

    fun getAboutHeadOfficeContent(): String

    // The names below are the ones the callers use for the values above.
    fun isFcm(): Boolean = isOperatorFcm

    /**
     * Returns isAppProxy rather than a separate switch, so the two names always give the same
     * answer.
     */
    fun isTv(): Boolean = isAppProxy

    fun isTitleStartAligned(): Boolean = isToolbarLogoAndTitleLeftAlignment

    /**
     * Same value as tvapiEndpoint; in AppConfig, the alternatives list also starts with it.
     */
    fun defaultEndpoint(): String = tvapiEndpoint

    fun platforms(): List<String?> = envs

    fun proxyPlatforms(): List<String?> = envsAndroidProxy

    fun defaultChromecastId(): String = getChromecastReceiverAppId()
}

// Function forms of the values above, for the callers that read them as calls.
fun ConfigSource.isToolbarLogoAndTitleLeftAlignment(): Boolean = isToolbarLogoAndTitleLeftAlignment

/**
 * Extensions resolve statically, but each one reads the property, and the property's override
 * still applies. An implementation that overrides the property therefore changes the call form as
 * well.
 */
fun ConfigSource.isToolbarLogoForceCentered(): Boolean = isToolbarLogoForceCentered

fun ConfigSource.isBannerPagination(): Boolean = isBannerPagination

fun ConfigSource.isSmsEnabled(): Boolean = isSmsEnabled

fun ConfigSource.isAppProxy(): Boolean = isAppProxy

fun ConfigSource.isStats(): Boolean = isStats

fun ConfigSource.isChromecast(): Boolean = isChromecast

fun ConfigSource.isThumbnailSeekingEnabled(): Boolean = isThumbnailSeekingEnabled

/**
 * Extensions cannot be overridden, so changing what this returns means overriding faqUrl itself.
 */
fun ConfigSource.getFaqUrl(): String = faqUrl

fun ConfigSource.getDiscoveryPageName(): String = discoveryPageName

fun ConfigSource.getBatchDevApiKey(): String = batchDevApiKey

fun ConfigSource.getMobileDataUsageList(): List<MobileDataUsageTypes> = mobileDataUsageList
