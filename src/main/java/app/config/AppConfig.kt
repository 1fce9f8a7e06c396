/*
 * Supplies one fixed build configuration. Feature switches, endpoints, keys and lists are held in
 * private fields, and the ConfigSource property overrides hand them out unchanged. The
 * ConfigSource functions are left abstract for a subclass to provide. No getter computes anything:
 * each returns its field, so changing a behaviour means changing that field's initializer. Some
 * initializers call getters of this class, and Kotlin runs initializers top to bottom, so a field
 * read by such a getter must stay declared above the initializer that uses it. Several switches
 * are var, but nothing in the class assigns them, so they keep their initial values.
 */
package app.config

import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.settings.MobileDataUsageTypes
import app.norvator.tv.norvator.model.settings.PGRRatingOverlayType
import app.norvator.tv.norvator.model.settings.RestrictionType

abstract class AppConfig : ConfigSource {

    private val kServerURL: String = "https://idx.tvplatform.example/idx/"

    private var ENABLE_SUPPORT_URL_REDIRECT = false

    private var DEMO_USER_BUTTON_FEATURE: Boolean = false

    private var FEATURE_EXCLUDE_PIN_PROTECTED_FROM_REPLAY = false

    /**
     * The parental field initializers below read this through isParentalControl. Each of them ends
     * in && false, so turning this switch on enables parental control without enabling any of
     * them.
     */
    private var FEATURE_PARENTAL_CONTROL = false

    private var FEATURE_CATCHUP = false

    private var FEATURE_REPLAY = false

    private var FEATURE_REPLAY_PAGE = false

    private var FEATURE_RESTART = false

    private var DIRECT_RESTART_DISABLED = false

    private var FEATURE_PVR = false

    private var FEATURE_STB = false

    private var FEATURE_NPVR_SERIES = false

    private var FEATURE_QUALITY_SELECTION: Boolean = false

    private var FEATURE_QUALITY_SELECTION_SHOW_RESOLUTION = false

    private var SPEEDTEST = false

    private var SMARTLIB = false

    private var FEATURE_CHROMECAST = false
    /**
     * This is set true while the Chromecast switch above is false. isCasting and isChromecast each
     * read their own field, so the two can give different answers.
     */
    private val FEATURE_CASTING = true

    private var FIREBASE = false

    private var FEATURE_TV_GUIDE = false

    private var FEATURE_TV_LIVE = false

    private var FEATURE_SHOW_ONLY_SUBSCRIBED_CHANNEL_LIST = false

    private var FEATURE_SUBSCRIPTION_PAGE = false

    private var FEATURE_DRAWER_ICONS = false

    private var FEATURE_MY_ACCOUNT_IN_OTHERS_SECTION_DRAWER = false

    private var DEMO_USERS = false

    private var FEATURE_LANDSCAPE_EPG_POSTERS = false

    private var FEATURE_GEOLOCATION = false

    private var FEATURE_STATS = false

    private var TOOLBAR_LOGO_FORCE_CENTERED = false

    private var TOOLBAR_LOGO_AND_TITLE_LEFT_ALIGNMENT = false

    private var ACCENTED_ROWS_ON_HOMEPAGE = false

    private var VOD_FEED_IN_MAIN_MENU = false

    private val DISCOVERY_PAGE_NAME = ""

    private val faqURL = ""

    private var FAQ_HACK = false

    /**
     * Login switches: SMS is exposed as isSmsEnabled, and the fourth switch in this group is
     * exposed as isOperatorLogin.
     */
    private var SMS: Boolean = false
    private var PASS_LOGIN: Boolean = false
    private var DIGIT_LOGIN: Boolean = false
    private var ZIGGO_LOGIN: Boolean = false
    private var SSO: Boolean = false

    private var BATCH = false

    private var HIDE_CATEGORY_INDICATORS_ON_MAIN_MENU = false

    private val BATCH_DEV_API_KEY: String = ""
    private val BATCH_LIVE_API_KEY: String = ""

    /**
     * This is a val, so playerMode returns EXO2 for the life of the object. Switching players
     * means editing this initializer or overriding playerMode.
     */
    private val PLAYER_MODE: PlayerTypes = PlayerTypes.EXO2

    private var FEATURE_M7_FCM = false

    // Always disabled; the parental control getter is still consulted first
    private val FEATURE_ADULT_EPG = isParentalControl && false

    /**
     * This is built the same way as the field above, so it is false whatever isParentalControl
     * returns.
     */
    private val FEATURE_ADULT_VOD = isParentalControl && false

    /**
     * Always false, so isValleNor returns false however parental control is configured.
     */
    private val FEATURE_PARENTAL_GUIDANCE = isParentalControl && false

    private val CREATE_ACCOUNT_URL: String = ""

    private val FORGOT_PWD_URL: String = ""

    private val MY_ACCOUNT_URL = ""

    private val FEATURE_TIPS = true

    private val FEATURE_TIP_CHROMECAST = true

    private val FEATURE_TIP_EPG_DETAILS_REMINDER = true

    private val FEATURE_TIP_EPG_DETAILS_RECORDING = true

    private val FEATURE_TIP_VOD_DETAILS_FAV = true

    private val FEATURE_TIP_MYACCOUNT_REMOVE_CONTENT = true

    private val FEATURE_TIP_LIVETV_FILTER = true

    private val FEATURE_TIP_TVGUIDE_FAV = true

    private val FEATURE_TIP_REPLAY = true

    private val FEATURE_TIP_TVOD = true
    private val FEATURE_TIP_SVOD = true

    private val FEATURE_TIP_MYACCOUNT = true

    private val FEATURE_TIP_SETTINGS = true

    private val MSISDN_BASE_URL: String = "http://localhost/"

    private val SPLASH_OPEN_X_BANNER_TIME: Long = 4000L

    private val MIN_APP_VERSION: Int = 1

    private var MIN_SUPPORTED_AGE: Int = 0

    private var APPS_FLAYER = false

    private val APPS_FLAYER_KEY: String = ""

    private var IN_APP_PURHCASE = false

    /**
     * The next initializer reads this through tvapiEndpoint, so it must stay declared first. If it
     * were moved below, the getter would return null, and the alternatives list would start with
     * null.
     */
    private val TVAPI_ENDPOINT: String = "https://tvapi.tvplatform.example/v1/"
    /**
     * Holds two entries: first the default endpoint as tvapiEndpoint returned it during
     * construction, then one fixed alternative. The element type is String? to match ConfigSource.
     */
    private val ALTERNATIVE_TVAPI_ENDPOINTS = listOf(tvapiEndpoint, "https://tvapi-sta.tvplatform.example/v1/")

    /**
     * Holds five entries with null first. That null is a real element, so code walking envs or
     * platforms() sees it as the first platform entry.
     */
    private val ENVS = listOf(null, "pp", "st", "a", "j")

    /**
     * Holds two entries with null last; envsAndroidProxy and proxyPlatforms() both hand out this
     * list.
     */
    private val ENVS_ANDROID_PROXY = listOf("j", null)

    private val FEATURE_REGISTRATION = true

    private val LOGO_ON_SPLASH = true
    /**
     * Entries are kept in the order LOW, AVERAGE, BETTER, BEST. The numbers rise 1000000, 1500000,
     * 3000000, and then BEST holds 0, so sorting by number instead of by position would move BEST
     * to the front.
     */
    private val MOBILE_DATA_USAGE_LIST = listOf(
        MobileDataUsageTypes(RestrictionType.LOW, 1000000),
        MobileDataUsageTypes(RestrictionType.AVERAGE, 1500000),
        MobileDataUsageTypes(RestrictionType.BETTER, 3000000),
        MobileDataUsageTypes(RestrictionType.BEST, 0)
    )
    private val FEATURE_PIP = true


    private var HIDE_NORVATOR_ERROR_CODE = false

    private var DOWNLOAD_TO_GO = false

    private val TVAPI_MIGRATION = true

    private val TVAPI_SSO_FLOW = true

    private var IS_APP_PROXY = false

    /**
     * Fixed to STARTUP and returned unchanged by playerOverlayType.
     */
    private val PLAYER_OVERLAY_TYPE = PGRRatingOverlayType.STARTUP

    private val ADVERTISING_ENABLED = true

    private val EMARSYS_ENABLED = true

    private val THUMBNAIL_SEEKING_ENABLED = true

    private var APP_SPLASH_DARK = false

    private var QR_PAIR = false

    private var BLOCK_MIRRORING_ENABLED = false

    private var FEATURE_INTRODUCTION = false

    private var BANNER_PAGINATION = false

    private var SHOULD_DISPLAY_SEASON_AND_EPISODE_DETAILS = false

    private var FEATURE_RENTING = false

    private var FEATURE_DISCOVERY = false

    private var FEATURE_WORKAROUND_TO_BLOCK_NPVR_REPLAY_CASTING = false

    private var FEATURE_SPLASH_OPEN_X_BANNER = false

    private var FEATURE_APP_LOGO_ON_HOMEPAGE = false

    private var FEATURE_IS_PLAYBACK_OF_ADULT_CONTENT_BLOCKED = false

    private var FEATURE_QUALITY_SELECTION_STATIC_ICON = false

    override val isBatch: Boolean
        get() = BATCH

    override val isTipEpgDetailsReminder: Boolean
        get() = FEATURE_TIP_EPG_DETAILS_REMINDER

    override val isIntroduction: Boolean
        get() = FEATURE_INTRODUCTION

    override val isTipSettings: Boolean
        get() = FEATURE_TIP_SETTINGS

    override val isTips: Boolean
        get() = FEATURE_TIPS

    override val isTvapiSsoFlow: Boolean
        get() = TVAPI_SSO_FLOW

    override val isDemoUserButton: Boolean
        get() = DEMO_USER_BUTTON_FEATURE

    override val isTvapiMigration: Boolean
        get() = TVAPI_MIGRATION

    override val isDirectRestartDisabled: Boolean
        get() = DIRECT_RESTART_DISABLED

    /**
     * Returns the same list object on every call. Its first entry equals what tvapiEndpoint
     * returned while this object was being built.
     */
    override val alternativeTvapiEndpoints: List<String?>
        get() = ALTERNATIVE_TVAPI_ENDPOINTS

    override val minSupportedAge: Int
        get() = MIN_SUPPORTED_AGE

    override val playerOverlayType: PGRRatingOverlayType
        get() = PLAYER_OVERLAY_TYPE

    override val isRenting: Boolean
        get() = FEATURE_RENTING

    override val isBannerPagination: Boolean
        get() = BANNER_PAGINATION

    override val isEmarsysEnabled: Boolean
        get() = EMARSYS_ENABLED

    override val mobileDataUsageList: List<MobileDataUsageTypes>
        get() = MOBILE_DATA_USAGE_LIST

    override val isBlockMirroringEnabled: Boolean
        get() = BLOCK_MIRRORING_ENABLED

    override val isTipEpgDetailsRecording: Boolean
        get() = FEATURE_TIP_EPG_DETAILS_RECORDING

    override val isToolbarLogoForceCentered: Boolean
        get() = TOOLBAR_LOGO_FORCE_CENTERED

    override val msisdnBaseUrl: String
        get() = MSISDN_BASE_URL

    override val isTipTvguideFav: Boolean
        get() = FEATURE_TIP_TVGUIDE_FAV

    override val isAppSplashDark: Boolean
        get() = APP_SPLASH_DARK

    override val isThumbnailSeekingEnabled: Boolean
        get() = THUMBNAIL_SEEKING_ENABLED

    override val isQrPair: Boolean
        get() = QR_PAIR

    override val isQualitySelectionShowResolution: Boolean
        get() = FEATURE_QUALITY_SELECTION_SHOW_RESOLUTION

    override val playerMode: PlayerTypes
        get() = PLAYER_MODE

    /**
     * The backing field's name differs from the property's; ConfigSource.isFcm() returns this same
     * value.
     */
    override val isOperatorFcm: Boolean
        get() = FEATURE_M7_FCM

    override val isDownloadToGo: Boolean
        get() = DOWNLOAD_TO_GO

    override val isLogoOnSplash: Boolean
        get() = LOGO_ON_SPLASH

    override val isGeolocation: Boolean
        get() = FEATURE_GEOLOCATION

    override val isToolbarLogoAndTitleLeftAlignment: Boolean
        get() = TOOLBAR_LOGO_AND_TITLE_LEFT_ALIGNMENT

    override val isFirebase: Boolean
        get() = FIREBASE

    /**
     * Reads FEATURE_CASTING, which is true, not the Chromecast switch that isChromecast reads.
     */
    override val isCasting: Boolean
        get() = FEATURE_CASTING

    override val isPvr: Boolean
        get() = FEATURE_PVR

    override val envs: List<String?>
        get() = ENVS

    /**
     * Also read during construction by the alternatives list, and read again by
     * ConfigSource.defaultEndpoint().
     */
    override val tvapiEndpoint: String
        get() = TVAPI_ENDPOINT

    override val isInAppPurchase: Boolean
        get() = IN_APP_PURHCASE

    override val isStats: Boolean
        get() = FEATURE_STATS

    /**
     * Besides outside callers, the parental field initializers call this during construction.
     * Whatever it returns there, those fields stay false.
     */
    override val isParentalControl: Boolean
        get() = FEATURE_PARENTAL_CONTROL

    /**
     * Backed by the fourth switch of the login group that starts with SMS; it is false here.
     */
    override val isOperatorLogin: Boolean
        get() = ZIGGO_LOGIN

    override val isRegistration: Boolean
        get() = FEATURE_REGISTRATION

    override val isChromecast: Boolean
        get() = FEATURE_CHROMECAST

    override val isNpvrSeries: Boolean
        get() = FEATURE_NPVR_SERIES

    override val isTipChromecast: Boolean
        get() = FEATURE_TIP_CHROMECAST

    override val isValleNor: Boolean
        get() = FEATURE_PARENTAL_GUIDANCE

    override val envsAndroidProxy: List<String?>
        get() = ENVS_ANDROID_PROXY

    override val isPip: Boolean
        get() = FEATURE_PIP

    /**
     * ConfigSource.isTv() and the isAppProxy() extension both return this value, so all three
     * agree.
     */
    override val isAppProxy: Boolean
        get() = IS_APP_PROXY

    override val isAdvertisingEnabled: Boolean
        get() = ADVERTISING_ENABLED

    override val createAccountUrl: String
        get() = CREATE_ACCOUNT_URL

    override val forgotPasswordUrl: String
        get() = FORGOT_PWD_URL

    override val isSmsEnabled: Boolean
        get() = SMS

    override val faqUrl: String
        get() = faqURL

    override val discoveryPageName: String
        get() = DISCOVERY_PAGE_NAME

    override val batchDevApiKey: String
        get() = BATCH_DEV_API_KEY

    override val batchLiveApiKey: String
        get() = BATCH_LIVE_API_KEY

    override val appsFlyerKey: String
        get() = APPS_FLAYER_KEY
}
