/*
 * Implements UserPreferences on top of Android SharedPreferences. Most values are delegated
 * properties from PrefDelegate, which keep each value as text in kSharedPref and parse it again on
 * every read. The hand-written accessors use typed getInt, getLong and getBoolean, and the private
 * read, put and JSON helpers at the end serve the remaining keys. Many interface methods are
 * aliases that forward to a property, so both names share one stored key. The session reset
 * methods clear values in a fixed order before they broadcast, and the download playback report is
 * only changed under a lock on this instance.
 */
package app.settings.store

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.config.ConfigSource
import app.config.isThumbnailSeekingEnabled
import app.core.TranslationService
import app.dialogs.defaultBitrates
import app.norvator.tv.norvator.model.asset.UserLabel
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackSession
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.player.TrackPerMemberData
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.TvApiStopMarker
import app.norvator.tv.norvator.model.tvapi.response.AssetLabelResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import pvr.PvrVariant
import pvr.parsePvrVariants
import pvr.serializePvrVariants
import java.util.UUID
import playback.PlaybackState

/**
 * Persists user and session settings in the "kSharedPref" preferences file, mostly through
 * property delegates. baseUrl, isGcmTokenRegistered and the cellular-block flag each live in their
 * own file.
 */
class UserPreferencesImpl(private val context: Context, private val flavorConstants: ConfigSource) : UserPreferences {

    /**
     * These fields are plain memory and are not persisted, so every new instance starts from these
     * values.
     */
    override var isLiveTvAutoplayEnabled: Boolean = false
    override var isTrailerAutoplayEnabled: Boolean = false
    override var liveTvAutoplayDelay: Int? = null
    override var trailerAutoplayDelay: Int? = null
    override var tvApiNode: String? = null
    private var userOffers: Long = 0L

    /**
     * Each string is the on-disk key. Changing one strands any value already saved under the old
     * key.
     */
    private val BASE_URL = "baseUrl"
    /**
     * Like BASE_URL, it names its own file as well as the key in that file. The entry holds
     * isGcmTokenRegistered as a boolean, which clearUserSession sets back to false.
     */
    private val GCM_TOKEN = "gcmToken"
    private val SHOW_QOS = "showQoS"
    private val IDX_ID = "idxId"
    /**
     * Also names both a file and a key, so the cellular-block flag lives apart from kSharedPref
     * and neither session reset changes it.
     */
    private val BLOCK_STREAM_VIA_CELLULAR = "blockStreamViaCellular"
    private val CTS_PROFILE_MATCH = "ctsProfileMatch"
    private val CTS_PROFILE_MATCH_TIME_STAMP = "ctsProfileMatchTimeStamp"
    private val QOS_BACKOFF = "qos_backoff"
    /**
     * The stored text is GraceTimeStamp, without the PIN prefix of the constant name, so search
     * stored data under that text.
     */
    private val PIN_GRACE_TIME_STAMP = "GraceTimeStamp"
    private val PIN_WRONG_TIME_STAMP = "pinWrongTimeStamp"
    /**
     * Every writer here stores this counter with putLong, so it must always be read as a Long;
     * getInt on it would throw.
     */
    private val PIN_WRONG_COUNTER = "pinWrongCounter"
    private val WAS_SMS_LOGIN_SHOWN = "wasSmsLoginShown"
    private val PREF_DIALOG_SHOWN = "playServicesDialogShown"
    private val PREF_MOBILE_DATA_RESTRICTION = "mobileDataRestriction"
    private val FIREBASE_TOKEN = "firebaseToken"
    private val FIREBASE_INSTANCE_ID = "firebaseInstanceId"
    private val kIsRootCheckEnabled = "kIsRootCheckEnabled"
    private val kIsDeviceRooted = "kIsDeviceRooted"
    private val kIsEmailpollEnabled = "kIsEmailpollEnabled"
    private val kEmailpollUrl = "kEmailpollUrl"
    /**
     * The stored text is kChromecastTooltipAdded, without the "Is" of the constant name.
     */
    private val kIsChromecastTooltipAdded = "kChromecastTooltipAdded"
    private val CHROMECAST_ID_KEY = "CHROMECAST_ID_KEY"
    private val DISCOVERY_PAGE_NAME_KEY = "DISCOVERY_PAGE_NAME_KEY"
    private val EPG_COLLECTION_NAME_KEY = "EPG_COLLECTION_NAME_KEY"
    /**
     * The keys for collection and query names. While one is missing, its getter returns a built-in
     * name such as related or episodes.
     */
    private val RELATED_COLLECTION_NAME_KEY = "RELATED_COLLECTION_NAME_KEY"
    private val EPISODES_COLLECTION_NAME_KEY = "EPISODES_COLLECTION_NAME_KEY"
    private val SUGGESTIONS_QUERY_NAME_KEY = "SUGGESTIONS_QUERY_NAME_KEY"
    private val LIVETV_COLLECTION_NAME_KEY = "LIVETV_COLLECTION_NAME_KEY"
    private val SHOW_WEBLATE_KEYWORDS_KEY = "SHOW_WEBLATE_KEYWORDS_KEY"
    /**
     * Holds the device id written by setDeviceId; putting null removes the key.
     */
    private val ANDROID_GENERATED_ID = "kGeneratedId"
    private val PREFERRED_LANGS = "epgPrefferedLangs"
    /**
     * kSecret and kUnique are both removed by clearDeviceCredentials, and clearUserSession also
     * removes kSecret by itself before that.
     */
    private val kSecret = "kSecret"
    private val kUnique = "kUnique"
    private val kIntroduction = "kIntroduction"
    private val kShouldEngagementDeviceIdBeMigrated = "kShouldEngagementDeviceIdBeMigrated"
    /**
     * An Int written with putInt. isPairingModeDisabled reads a missing value as 1, and
     * clearUserSession writes 3.
     */
    private val kPairingMode = "kPairingMode"
    private val kGoogleAccount = "kGoogleAccount"
    private val kChanGen = "chanGen"
    private val kDiUrl = "kDiUrl"
    /**
     * Holds the JSON text of selectedBox; an empty string and a missing key both read as no box.
     */
    private val kASelectedBox = "kASelectedBox"
    private val kLocalTvapiStopMarker = "kLocalTvapiStopMarker"
    private val PVR_CHOSEN_VARIANT = "PVR_CHOSEN_VARIANT"
    /**
     * The selected member id as text, "-1" when unset. resetSelectedId writes "0" and
     * clearUserSession writes "-1".
     */
    private val kMemberId = "kMemberId"
    private val kMaxMembers = "kMaxMembers"
    private val kAreMembersEnabled = "kAreMembersEnabled"
    private val kWebSocketUrl = "kWebSocketUrl"
    private val kUuid = "kUuid"
    private val kIsFirebaseEnabled = "kIsFirebaseEnabled"
    private val kIsCastoolaBanneringEnabled = "kIsCastoolaBanneringEnabled"
    private val kIsBanneringFeatureEnabled = "kIsBanneringFeatureEnabled"
    private val kHasConsentBeenGiven = "kHasConsentBeenGiven"
    private val kIsConsentEnabled = "kIsConsentEnabled"
    /**
     * The stored text begins with a lower-case l; this key backs languageCode.
     */
    private val klangCode = "klangCode"
    private val kShowTvApiKeywords = "kShowTvApiKeywords"
    private val kCsatBaseUrl = "kCsatBaseUrl"
    private val kHasMissingGmsOsdBeenGiven = "kHasMissingGmsOsdBeenGiven"
    private val kOnDemandComponentID = "kOnDemandComponentID"
    private val kAssetCuePoints = "kAssetCuePoints"
    private val kMemberIsAlreadySelected = "kMemberIsAlreadySelected"
    private val kSupportedPvrVariants = "kSupportedPvrVariants"
    private val kMinAppVersion = "kMinAppVersion"
    /**
     * The stored text is kCallCenter, shorter than the constant name.
     */
    private val kCallCenterNumber = "kCallCenter"
    private val kTermsAndConditionsUrl = "kTermsAndConditionsUrl"
    private val kAvailableLangs = "kAvailableLangs"
    private val kD2gBitrates = "kD2gBitrates"
    private val kSsoToken = "kSsoToken"
    /**
     * Written with putLong, while the token itself goes through the text-based delegate under
     * kSsoToken.
     */
    private val kSsoTokenTimestamp = "kSsoTokenTimestamp"
    private val kUserName = "kUserName"
    private val kIsDemoUser = "kIsDemoUser"
    private val kAuthenticationApi = "kAuthenticationApi"
    private val kCountryFlagsBaseUrl = "kCountryFlagsBaseUrl"
    private val kTranslationsBaseUrl = "kTranslationsBaseUrl"
    private val kTranslationsUATEnabled = "kTranslationsUATEnabled"
    private val kCommunityName = "kCommunityName"
    private val kResellerId = "kResellerId"
    private val kSubscriberId = "kSubscriberId"
    private val kUserLogin = "kUserLogin"
    private val kUserGUID = "kUserGUID"
    private val kSessionEnvironment = "kSessionEnvironment"
    private val kBrandNameFromLogin = "kBrandNameFromLogin"
    private val kQosPingInterval = "kQosPingInterval"
    private val kAssetLabels = "kAssetLabels"
    private val kUserLabels = "kUserLabels"
    private val kPreferredAudio = "kPreferredAudio"
    private val kUserStatus = "kUserStatus"
    private val kFingerprintTimeInterval = "kFingerprintTimeInterval"
    private val kFingerprintKey = "kFingerprintKey"
    private val kFingerprintIsAliveUrl = "kFingerprintIsAliveUrl"
    private val kFingerprintKeyGenDate = "kFingerprintKeyGenDate"
    private val kUserSubscriberId = "kUserSubscriberId"
    private val kLabelVariables = "kLabelVariables"
    private val kOperatorWebLinks = "kOperatorWebLinks"
    private val kPickMix = "kPickMix"
    /**
     * Text holding the last positive guidance level; only setDefaultLevel writes it.
     */
    private val kDefaultPgLevel = "kDefaultPgLevel"
    private val kFutureDays = "kFutureDays"
    private val kPastDays = "kPastDays"
    private val kErrorInterval = "kErrorInterval"
    private val kEpgBaseUrl = "kEpgBaseUrl"
    private val kCacheValidityInSeconds = "kCacheValidityInSeconds"
    private val kSmartlibEnabled = "kSmartlibEnabled"
    private val kSmartlibService = "kSmartlibService"
    private val kSmartlibLogLevel = "kSmartlibLogLevel"
    private val kSmartlibDomainNames = "kSmartlibDomainNames"
    private val kSuccessfulSessionTimestamp = "kSuccessfulSessionTimestamp"
    /**
     * Backs dontAskForQuality, so the stored value is that flag, whatever the key text says.
     */
    private val kAskForQualityVisible = "kAskForQualityVisible"
    private val kPreviousSelectedQuality = "kPreviousSelectedQuality"
    private val kDownloadWifiOnly = "kDownloadWifiOnly"
    private val kDisplayMembersEachStart = "kDisplayMembersEachStart"
    private val kDownloadPlaybackReport = "kDownloadPlaybackReport"
    private val kUpsellOption = "kUpsellOption"
    private val kStrictFFWDEnabled = "kStrictFFWDEnabled"
    private val kDebugVariant = "kDebugVariant"
    private val kTvapiDebugMode = "kTvapiDebugMode"
    private val kPlatform = "kPlatform"
    private val kShouldForceReloginAfterIDXChange = "kShouldForceReloginAfterIDXChange"
    private val kCastoolaBannersUrl = "kCastoolaBannersUrl"
    private val kEntitlementsUserType = "kEntitlementsUserType"
    /**
     * The stored text has a lower-case s after the leading k.
     */
    private val kSimplifyLivePlayer = "ksimplifyLivePlayer"
    private val kLoginMigration = "kLoginMigration"
    private val kEndpoint = "kEndpoint"
    private val kMarkerUpdateInterval = "kMarkerUpdateInterval"
    /**
     * Holds the text of PGIconType.toString(); setParentalIconType(null) removes it.
     */
    private val kPgIconType = "kPgIconType"
    private val kOtpTimeStamp = "kOtpTimeStamp"
    private val kOtpTimerCounting = "kOtpTimerCounting"
    private val kCountryCode = "kCountryCode"
    private val kRebrandingInviteTimestamp = "kRebrandingInviteTimestamp"
    private val kRebrandImage = "kRebrandImage"
    private val kRebrandDelay = "kRebrandDelay"
    private val kSelectedRegion = "kSelectedRegion"
    private val kMigrationImage = "kMigrationImage"
    private val kSelectedRegionLanguage = "kSelectedRegionLanguage"
    private val kSelectedCountry = "kSelectedCountry"
    private val kPreferredUserAudio = "kPreferredUserAudio"
    private val kPreferredUserText = "kPreferredUserText"
    private val kShouldSendEventData = "kShouldSendEventData"
    private val kAmplitudeTimeWentBackground = "kAmplitudeTimeWentBackground"
    private val kAmplitudeSessionId = "kAmplitudeSessionId"
    private val kUserProducts = "kUserProducts"
    private val kListOfAmplitudeErrors = "kListOfAmplitudeErrors"
    /**
     * Backs currentCSRF; the stored text is kCurrectCSRD, exactly as written here.
     */
    private val kCurrectCSRD = "kCurrectCSRD"
    private val kIsProspectModeEnabled = "kIsProspectModeEnabled"
    private val kIsProspectHideMenuModeEnabled = "kIsProspectHideMenuModeEnabled"
    private val kIsThumbnailSeekingEasterEggEnabled = "kIsThumbnailSeekingEasterEggEnabled"
    private val kIsProspectModeEnabledPerRegion = "kIsProspectModeEnabledPerRegion"
    private val kIsFreshInstall = "kIsFreshInstall"
    private val kRakutenTnCList = "kRakutenTnCList"
    private val kAdReplacementDeviation = "kAdReplacementDeviation"
    private val kMigrationInviteTimestamp = "kMigrationInviteTimestamp"
    private val kIsNorvatorFeaturesEnabled = "kIsNorvatorFeaturesEnabled"
    private val kIsAndroidProxy = "kIsAndroidProxy"
    private val kIsProxyTesting = "kIsProxyTesting"
    private val kPassToken = "kPassToken"
    private val kPinConfigUrl = "kPinConfigUrl"
    /**
     * Both parental keys hold text through the delegate, with the age stored as a decimal number.
     */
    private val kIsParentalControlEnabled = "kIsParentalControlEnabled"
    private val kParentalControlAge = "kParentalControlAge"
    private val kAccountId = "kAccountId"
    /**
     * kAuthToken, kRefreshToken, kSessionToken and kDeviceToken are removed together by
     * clearTokens, and clearUserSession leaves them alone.
     */
    private val kSessionToken = "kSessionToken"
    private val kAuthToken = "kAuthToken"
    private val kRefreshToken = "kRefreshToken"
    private val kDeviceToken = "kDeviceToken"
    private val kAudioLanguage = "kAudioLanguage"
    private val kSubtitleLanguage = "kSubtitleLanguage"
    private val kProfileId = "kProfileId"
    private val kProfileName = "kProfileName"
    private val kOperator = "kOperator"
    private val kMarket = "kMarket"
    private val kDeviceName = "kDeviceName"
    private val kDeviceModel = "kDeviceModel"
    private val kPartnerId = "kPartnerId"
    private val kCdnUrl = "kCdnUrl"
    private val kTimezone = "kTimezone"
    private val kUserId = "kUserId"
    private val kStoreId = "kStoreId"
    private val kCurrency = "kCurrency"
    private val kCustomerId = "kCustomerId"
    private val kWidevineUrl = "kWidevineUrl"
    private val kPlaylistUrl = "kPlaylistUrl"
    private val kClientId = "kClientId"
    private val kReferrer = "kReferrer"
    private val kInstallSource = "kInstallSource"
    private val kLiveTvCode = "kLiveTvCode"
    private val kNetworkType = "kNetworkType"
    private val kTheme = "kTheme"
    private val kLocale = "kLocale"
    private val kBackend = "kBackend"
    private val kPaymentMethod = "kPaymentMethod"
    private val kSubscription = "kSubscription"
    private val kBillingId = "kBillingId"
    private val kPosterSize = "kPosterSize"
    private val kSearchTerm = "kSearchTerm"
    private val kLastError = "kLastError"
    private val kAutoplayEnabled = "kAutoplayEnabled"
    private val kSubtitlesEnabled = "kSubtitlesEnabled"
    private val kOfflineMode = "kOfflineMode"
    private val kMuted = "kMuted"
    private val kKidsMode = "kKidsMode"
    private val kSkipIntro = "kSkipIntro"
    private val kIsLoggedIn = "kIsLoggedIn"
    private val kHdEnabled = "kHdEnabled"
    private val kHdrEnabled = "kHdrEnabled"
    private val kTablet = "kTablet"
    private val kCastEnabled = "kCastEnabled"
    private val kAdsEnabled = "kAdsEnabled"
    private val kPipEnabled = "kPipEnabled"
    private val kBackgroundPlayEnabled = "kBackgroundPlayEnabled"
    private val kAccessibilityEnabled = "kAccessibilityEnabled"
    private val kVoiceSearchEnabled = "kVoiceSearchEnabled"
    private val kDarkTheme = "kDarkTheme"
    private val kRegistered = "kRegistered"
    private val kLinked = "kLinked"
    private val kAutoPlayNext = "kAutoPlayNext"
    private val kVerboseLogging = "kVerboseLogging"
    private val kHapticFeedbackEnabled = "kHapticFeedbackEnabled"
    private val kLocked = "kLocked"
    private val kRemindersEnabled = "kRemindersEnabled"
    private val kUseHttps = "kUseHttps"
    private val kCacheEnabled = "kCacheEnabled"
    private val kShowBanner = "kShowBanner"
    private val kDataSaverDefault = "kDataSaverDefault"
    private val kIsInitialized = "kIsInitialized"
    private val kHighQualityOnMobile = "kHighQualityOnMobile"
    private val kRegionSupportVisible = "kRegionSupportVisible"
    private val kFirstSwitch = "kFirstSwitch"
    private val kSecondSwitch = "kSecondSwitch"
    private val kDataSaverSetting = "kDataSaverSetting"
    private val kVolumeLevel = "kVolumeLevel"
    private val kVolumeStep = "kVolumeStep"
    private val kPageSize = "kPageSize"
    private val kSessionCount = "kSessionCount"
    private val kSubtitleStyle = "kSubtitleStyle"
    private val kSubtitleSize = "kSubtitleSize"
    private val kMaxPlayers = "kMaxPlayers"
    private val kBufferSize = "kBufferSize"
    private val kRetryLimit = "kRetryLimit"
    private val kRetryDelay = "kRetryDelay"
    private val kMaxConcurrentDownloads = "kMaxConcurrentDownloads"
    private val kCurrentChannelIndex = "kCurrentChannelIndex"
    private val kTokenExpiry = "kTokenExpiry"
    private val kLastRefresh = "kLastRefresh"
    private val kLastSeenAt = "kLastSeenAt"
    private val kFirstSeenAt = "kFirstSeenAt"
    private val kServerTime = "kServerTime"
    private val kSessionStart = "kSessionStart"
    private val kHeartbeatInterval = "kHeartbeatInterval"
    private val kUpdateInterval = "kUpdateInterval"
    private val kLastWatchedTime = "kLastWatchedTime"
    private val kLastPlayedPosition = "kLastPlayedPosition"
    private val kLastSyncTime = "kLastSyncTime"
    private val kCommercialSeekOffset = "kCommercialSeekOffset"
    private val kCastPreference = "kCastPreference"
    private val kServerTimeOffset = "kServerTimeOffset"
    private val kLastEventTime = "kLastEventTime"
    /**
     * Backs useSettings, which defaults to true.
     */
    private val kUseRemoteParentalSettings = "kUseRemoteParentalSettings"
    private val kIsEnabled = "kIsEnabled"
    private val kIsContactFieldEnabled = "kIsContactFieldEnabled"
    private val kInboxExpiryMillis = "kInboxExpiryMillis"
    private val kZenvotoContactId = "kZenvotoContactId"
    private val kTranslations = "kTranslations"
    /**
     * The keys used by readJson and writeJson; a missing key, or stored JSON null, gives the
     * caller's default.
     */
    private val kPlaybackStates = "kPlaybackStates"
    private val kDefaultTracks = "kDefaultTracks"
    private val kRecentSearches = "kRecentSearches"
    private val kFavoriteIds = "kFavoriteIds"
    private val kFavoriteChannels = "kFavoriteChannels"
    private val kWatchTags = "kWatchTags"
    private val kPlayerSettings = "kPlayerSettings"

    /**
     * The one Gson this instance keeps, used by tvapiStopMarker, readJson, writeJson and getGson.
     * The delegates and selectedBox build a new Gson on every call instead.
     */
    private val gson = Gson()
    /**
     * A missing key reads false. Delegated booleans are stored as the text true or false, not as
     * preference booleans, so these keys must not be read with getBoolean.
     */
    override var isRootCheckEnabled: Boolean by boolPref(kIsRootCheckEnabled)
    override var isDeviceRooted: Boolean by boolPref(kIsDeviceRooted)
    override var isEmailpollEnabled: Boolean by boolPref(kIsEmailpollEnabled)
    override var isChromecastTooltipAdded: Boolean by boolPref(kIsChromecastTooltipAdded)
    /**
     * Null default: an unset URL reads as null, and writing null removes the key rather than
     * storing an empty string.
     */
    override var emailpollUrl: String? by stringPref(kEmailpollUrl, null)
    override var areMembersEnabled: Boolean by boolPref(kAreMembersEnabled)
    private var webSocketUrl: String? by stringPref(kWebSocketUrl, null)
    override var isFirebaseEnabled: Boolean by boolPref(kIsFirebaseEnabled)
    override var isCastoolaBanneringEnabled: Boolean by boolPref(kIsCastoolaBanneringEnabled)

    override var isBanneringFeatureEnabled: Boolean by boolPref(kIsBanneringFeatureEnabled)

    override var hasConsentBeenGiven: Boolean by boolPref(kHasConsentBeenGiven)

    override var isConsentEnabled: Boolean by boolPref(kIsConsentEnabled)

    /**
     * These JVM names keep the property's accessors apart from getLanguageCode and setLanguageCode
     * below, which would otherwise have the same JVM signatures. Every private property here with
     * a JvmName pair does the same for its own get and set methods.
     */
    @get:JvmName("storedLanguageCode") @set:JvmName("storeLanguageCode")
    private var languageCode: String by stringPref(klangCode, "")

    override var showTvApiKeywords: Boolean by boolPref(kShowTvApiKeywords)

    override var csatBaseUrl: String? by stringPref(kCsatBaseUrl, null)

    /**
     * Defaults to true, so reading the flag before anything is written reports it as given.
     */
    override var hasMissingGmsOsdBeenGiven: Boolean by booleanPref(kHasMissingGmsOsdBeenGiven, true)

    /**
     * Reads "ondemand" until another id is written. Only a missing key gives the default, so a
     * stored empty string stays empty.
     */
    override var onDemandComponentID: String by stringPref(kOnDemandComponentID, "ondemand")

    /**
     * A missing key returns the single AssetCuePoints built when this instance was created, so
     * every such read hands out the same object.
     */
    override var assetCuePoints: AssetCuePoints by PrefDelegate<AssetCuePoints>(
        kAssetCuePoints,
        AssetCuePoints(),
        { json: String -> Gson().fromJson(json, AssetCuePoints::class.java) },
        { points: AssetCuePoints -> Gson().toJson(points) }
    )

    /**
     * Reads "" when unset. clearUserSession writes "" back, which keeps the key present rather
     * than removing it.
     */
    override var communityName: String by stringPref(kCommunityName, "")
    @get:JvmName("storedResellerId") @set:JvmName("storeResellerId")
    private var resellerId: String? by stringPref(kResellerId, null)
    override var subscriberId: String? by stringPref(kSubscriberId, null)
    @get:JvmName("storedUserLogin") @set:JvmName("storeUserLogin")
    private var userLogin: String? by stringPref(kUserLogin, null)
    @get:JvmName("storedUserGUID") @set:JvmName("storeUserGUID")
    private var userGUID: String? by stringPref(kUserGUID, null)
    override var sessionEnvironment: String? by stringPref(kSessionEnvironment, null)
    override var brandNameFromLogin: String by stringPref(kBrandNameFromLogin, "")
    /**
     * Reads 0 when unset or when the stored text is not a whole number; for example "30s" reads as
     * 0.
     */
    override var qosPingInterval: Int by intPref(kQosPingInterval)

    /**
     * A JSON array of strings; an empty list while the key is missing.
     */
    override var availableLanguages: List<String> by stringListPref(kAvailableLangs)

    /**
     * Falls back to defaultBitrates() until a list is stored.
     */
    override var d2gBitrates: List<Int> by intListPref(kD2gBitrates, defaultBitrates())

    /**
     * 0 when unset or when the stored text does not parse as an Int.
     */
    override var minAppVersion: Int by intPref(kMinAppVersion)

    override var callCenterNumber: String? by stringPref(kCallCenterNumber, null)
    override var termsAndConditionsUrl: String? by stringPref(kTermsAndConditionsUrl, null)

    /**
     * Only updateSsoToken writes this, and it stores ssoTokenTimestamp right afterwards, so the
     * two stay paired.
     */
    @get:JvmName("storedSsoToken") @set:JvmName("storeSsoToken")
    private var ssoToken: String? by stringPref(kSsoToken, null)

    override var userName: String? by stringPref(kUserName, null)

    override var isDemoUser: Boolean by boolPref(kIsDemoUser)

    /**
     * valueOf throws for a name that is not a constant of the enum, so renaming a constant makes
     * previously stored names unparseable.
     */
    @get:JvmName("storedAuthenticationApi") @set:JvmName("storeAuthenticationApi")
    private var authenticationApi: AuthenticationApi by PrefDelegate<AuthenticationApi>(
        kAuthenticationApi, AuthenticationApi.SAPI,
        { name: String -> AuthenticationApi.valueOf(name) },
        { api: AuthenticationApi -> api.name }
    )

    override var countryFlagsBaseUrl: String? by stringPref(kCountryFlagsBaseUrl, null)
    override var translationsBaseUrl: String? by stringPref(kTranslationsBaseUrl, null)
    /**
     * Defaults to false explicitly, the same value boolPref would give.
     */
    override var translationsUATEnabled: Boolean by booleanPref(kTranslationsUATEnabled, false)

    /**
     * The TypeToken keeps the generic element type, which erasure would otherwise lose, so Gson
     * builds AssetLabelResponse objects instead of maps.
     */
    @get:JvmName("storedAssetLabels") @set:JvmName("storeAssetLabels")
    private var assetLabels: List<AssetLabelResponse> by PrefDelegate<List<AssetLabelResponse>>(
        kAssetLabels,
        emptyList(),
        { json: String ->
            Gson().fromJson<List<AssetLabelResponse>>(json, object : TypeToken<List<AssetLabelResponse>>() {}.type)
        },
        { labels: List<AssetLabelResponse> -> Gson().toJson(labels) }
    )

    @get:JvmName("storedUserLabels") @set:JvmName("storeUserLabels")
    private var userLabels: List<UserLabel> by PrefDelegate<List<UserLabel>>(
        kUserLabels,
        emptyList(),
        { json: String -> Gson().fromJson<List<UserLabel>>(json, object : TypeToken<List<UserLabel>>() {}.type) },
        { labels: List<UserLabel> -> Gson().toJson(labels) }
    )

    /**
     * A JSON array of strings, read with a TypeToken just as assetLabels is; empty while unset.
     */
    override var preferredAudio: List<String> by PrefDelegate<List<String>>(
        kPreferredAudio,
        emptyList(),
        { json: String -> Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type) },
        { languages: List<String> -> Gson().toJson(languages) }
    )

    /**
     * Null when unset. clearUserSession writes null, which removes the key.
     */
    override var userStatus: String? by stringPref(kUserStatus, null)

    /**
     * Both fingerprint longs are stored as decimal text and read 0 when unset or unparseable.
     */
    override var fingerprintTimeIntervalMillis: Long by longPref(kFingerprintTimeInterval)
    override var fingerprintKey: String? by stringPref(kFingerprintKey, null)
    override var fingerprintIsAliveUrl: String? by stringPref(kFingerprintIsAliveUrl, null)
    override var fingerprintKeyGenDate: Long by longPref(kFingerprintKeyGenDate)
    override var userSubscriberId: String? by stringPref(kUserSubscriberId, null)
    /**
     * A JSON object of string pairs; an empty map while unset.
     */
    override var labelVariables: Map<String, String> by PrefDelegate<Map<String, String>>(
        kLabelVariables,
        emptyMap(),
        { json: String -> Gson().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type) },
        { variables: Map<String, String> -> Gson().toJson(variables) }
    )
    /**
     * Read by hasOperatorWebLink and getOperatorWebLink, and replaced whole by
     * updateOperatorWebLinks. Every read of the property parses the stored JSON again.
     */
    private var operatorWebLinks: Map<String, String> by PrefDelegate<Map<String, String>>(
        kOperatorWebLinks,
        emptyMap(),
        { json: String -> Gson().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type) },
        { links: Map<String, String> -> Gson().toJson(links) }
    )

    override var isPickMixEnabled: Boolean by boolPref(kPickMix)

    /**
     * Defaults to 1, while smartlibLogLevel and parentalControlAge default to -1.
     */
    @get:JvmName("storedDefaultPgLevel") @set:JvmName("storeDefaultPgLevel")
    private var defaultPgLevel: Int by intPreference(kDefaultPgLevel, 1)
    /**
     * Both EPG day counts read 0 until a number is written.
     */
    override var epgFutureDays: Int by intPref(kFutureDays)
    override var epgPastDays: Int by intPref(kPastDays)

    override var errorInterval: Int by intPref(kErrorInterval)

    override var epgBaseUrl: String by stringPref(kEpgBaseUrl, "")

    /**
     * Defaults to 0, which getCacheValidity treats as unset, returning 300 or 60 seconds instead.
     */
    override var cacheValidityInSeconds: Int by intPreference(kCacheValidityInSeconds, 0)

    override var smartlibEnabled: Boolean by boolPref(kSmartlibEnabled)

    override var smartlibService: String? by stringPref(kSmartlibService, null)

    /**
     * -1 until written, so an unset level can be told apart from a stored 0.
     */
    override var smartlibLogLevel: Int by intPreference(kSmartlibLogLevel, -1)

    override var smartlibDomainNames: String? by stringPref(kSmartlibDomainNames, null)

    override var successfulSessionTimestamp: Long by longPreference(kSuccessfulSessionTimestamp, 0L)

    override var dontAskForQuality: Boolean by boolPref(kAskForQualityVisible)

    override var previousSelectedQuality: String? by stringPref(kPreviousSelectedQuality, null)

    /**
     * Defaults to true, so downloads count as Wi-Fi-only until false is written. This flag is
     * separate from the cellular-block file that isWifiOnly reads.
     */
    @get:JvmName("storedDownloadOnWifiOnly") @set:JvmName("storeDownloadOnWifiOnly")
    private var downloadOnWifiOnly: Boolean by booleanPref(kDownloadWifiOnly, true)

    /**
     * Defaults to true, and clearUserSession sets it back to true.
     */
    override var displayMembersScreenAtEachStart: Boolean by booleanPref(kDisplayMembersEachStart, true)

    @get:JvmName("storedUpsellOption") @set:JvmName("storeUpsellOption")
    private var upsellOption: String? by stringPref(kUpsellOption, null)

    override var strictFFWDEnabled: Boolean by booleanPref(kStrictFFWDEnabled, false)

    override var debugVariant: String? by stringPref(kDebugVariant, null)

    /**
     * Also read and written through isDebugMode, setDebugMode and disableTvapiDebugMode.
     */
    override var tvapiDebugMode: Boolean by booleanPref(kTvapiDebugMode, false)

    override var castoolaBannersUrl: String? by stringPref(kCastoolaBannersUrl, null)

    @get:JvmName("storedEntitlementsUserType") @set:JvmName("storeEntitlementsUserType")
    private var entitlementsUserType: String? by stringPref(kEntitlementsUserType, null)

    override var simplifyLivePlayer: Boolean by booleanPref(kSimplifyLivePlayer, false)

    override var loginMigration: Boolean by booleanPref(kLoginMigration, false)

    /**
     * endpoint and platform feed isPlatformProxyOrMismatch, where a null value counts as matching
     * the flavor defaults.
     */
    override var endpoint: String? by stringPref(kEndpoint, null)
    override var platform: String? by stringPref(kPlatform, null)

    override var otpTimeStamp: Long by longPreference(kOtpTimeStamp, 0L)

    /**
     * Defaults to true until false is written.
     */
    override var otpTimerCounting: Boolean by booleanPref(kOtpTimerCounting, true)

    @get:JvmName("storedCountryCode") @set:JvmName("storeCountryCode")
    private var countryCode: String? by stringPref(kCountryCode, null)

    /**
     * -1 is the default when no invite timestamp has been stored.
     */
    override var rebrandingInviteTimestamp: Long by longPreference(kRebrandingInviteTimestamp, -1L)
    override var rebrandImage: String? by stringPref(kRebrandImage, null)

    /**
     * The three region values are aliased by getRegion, getCountry and getLanguage.
     * clearRegionAndSession sets each to null, which removes its key.
     */
    override var selectedRegion: String? by stringPref(kSelectedRegion, null)
    override var migrationImage: String? by stringPref(kMigrationImage, null)

    override var selectedRegionLanguage: String? by stringPref(kSelectedRegionLanguage, null)
    override var selectedCountry: String? by stringPref(kSelectedCountry, null)

    /**
     * A JSON array of TrackPerMemberData, empty while unset; preferredUserText below is stored the
     * same way.
     */
    override var preferredUserAudio: List<TrackPerMemberData> by PrefDelegate<List<TrackPerMemberData>>(
        kPreferredUserAudio,
        emptyList(),
        { json: String ->
            Gson().fromJson<List<TrackPerMemberData>>(json, object : TypeToken<List<TrackPerMemberData>>() {}.type)
        },
        { tracks: List<TrackPerMemberData> -> Gson().toJson(tracks) }
    )

    /**
     * getTracks and setTracks read and write this same list.
     */
    override var preferredUserText: List<TrackPerMemberData> by PrefDelegate<List<TrackPerMemberData>>(
        kPreferredUserText,
        emptyList(),
        { json: String ->
            Gson().fromJson<List<TrackPerMemberData>>(json, object : TypeToken<List<TrackPerMemberData>>() {}.type)
        },
        { tracks: List<TrackPerMemberData> -> Gson().toJson(tracks) }
    )

    override var currentCSRF: String? by stringPref(kCurrectCSRD, null)

    override var shouldSendEventData: Boolean by booleanPref(kShouldSendEventData, false)

    /**
     * Both long values read 0 until written, or when the stored text is not a number.
     */
    override var amplitudeTimeWentBackground: Long by longPreference(kAmplitudeTimeWentBackground, 0L)

    override var amplitudeSessionId: Long by longPreference(kAmplitudeSessionId, 0L)

    @get:JvmName("storedUserProducts") @set:JvmName("storeUserProducts")
    private var userProducts: String? by stringPref(kUserProducts, null)

    override var isProspectModeEnabled: Boolean by booleanPref(kIsProspectModeEnabled, false)

    override var isProspectHideMenuModeEnabled: Boolean by booleanPref(kIsProspectHideMenuModeEnabled, false)

    /**
     * Nullable, so "never set" stays distinguishable from an explicit false.
     */
    override var isProspectModeEnabledPerRegion: Boolean? by nullableBooleanPref(kIsProspectModeEnabledPerRegion, null)

    /**
     * Defaults to true, so a store with nothing written reports a first run; isFirstRun and
     * setFirstRun alias it.
     */
    override var isFreshInstall: Boolean by booleanPref(kIsFreshInstall, true)

    /**
     * A JSON array of strings; empty while unset.
     */
    override var rakutenTnCList: List<String> by stringListPref(kRakutenTnCList)

    /**
     * Defaults to -2000 until a value is written.
     */
    override var adReplacementDeviation: Long by longPreference(kAdReplacementDeviation, -2000L)

    /**
     * -1 until written, the same unset marker as rebrandingInviteTimestamp.
     */
    override var migrationInviteTimestamp: Long by longPreference(kMigrationInviteTimestamp, -1L)

    /**
     * Defaults to true until false is written.
     */
    override var isNorvatorFeaturesEnabled: Boolean by booleanPref(kIsNorvatorFeaturesEnabled, true)

    /**
     * Both proxy flags default to the flavor's TV setting until a value is written.
     */
    override var isAndroidProxy: Boolean by booleanPref(kIsAndroidProxy, flavorConstants.isTv())

    override var isProxyTesting: Boolean by booleanPref(kIsProxyTesting, flavorConstants.isTv())

    override var passToken: String? by stringPref(kPassToken, null)

    override var pinConfigUrl: String? by stringPref(kPinConfigUrl, null)

    /**
     * isParentalLockEnabled and setParentalLockEnabled alias this flag.
     */
    override var isParentalControlEnabled: Boolean by booleanPref(kIsParentalControlEnabled, false)
    /**
     * Shared by getDefaultPgLevel, getMaxParentalAge, setMaxParentalAge and setDefaultLevel. -1
     * means unset, while setDefaultLevel stores any level as given, including 0.
     */
    override var parentalControlAge: Int by intPreference(kParentalControlAge, -1)

    /**
     * Private; it is changed only through addDownloadPlaybackSession and
     * takeDownloadPlaybackReport, which serialize access on this instance.
     */
    private var downloadPlaybackReport: List<DownloadPlaybackSession> by PrefDelegate<List<DownloadPlaybackSession>>(
        kDownloadPlaybackReport,
        emptyList(),
        { json: String ->
            Gson().fromJson<List<DownloadPlaybackSession>>(
                json,
                object : TypeToken<List<DownloadPlaybackSession>>() {}.type
            )
        },
        { sessions: List<DownloadPlaybackSession> -> Gson().toJson(sessions) }
    )

    /**
     * Writing null removes the key, so getDeviceId then returns null.
     */
    override fun setDeviceId(value: String?) {
        sharedPreferences.edit().putString(ANDROID_GENERATED_ID, value).apply()
    }

    override fun getDeviceId(): String? = sharedPreferences.getString(ANDROID_GENERATED_ID, null)

    /**
     * Null when unset; clearDeviceCredentials removes it together with the secret.
     */
    override fun getUniqueKey(): String? {
        return sharedPreferences.getString(kUnique, null)
    }

    override fun getSecret(): String? = sharedPreferences.getString(kSecret, null)

    /**
     * Putting null into a SharedPreferences editor removes the key, so both getters return null
     * afterwards.
     */
    override fun clearDeviceCredentials() {
        val editor = sharedPreferences.edit()
        editor.putString(kUnique, null)
        editor.putString(kSecret, null)
        editor.apply()
    }

    /**
     * An Int stored under its own key through getInt and putInt, 0 when unset; getBitrate and
     * setBitrate alias it.
     */
    override var mobileDataRestriction: Int
        get() = sharedPreferences.getInt(PREF_MOBILE_DATA_RESTRICTION, 0)
        set(value) = sharedPreferences.edit().putInt(PREF_MOBILE_DATA_RESTRICTION, value).apply()

    /**
     * Any Int is stored, but only 0 counts as disabled, so both the 3 that clearUserSession writes
     * and an unset key leave pairing enabled.
     */
    override fun setPairingMode(value: Int) {
        sharedPreferences.edit().putInt(kPairingMode, value).apply()
    }

    /**
     * The default is 1, so pairing counts as disabled only after 0 has been written explicitly.
     */
    override fun isPairingModeDisabled(): Boolean = sharedPreferences.getInt(kPairingMode, 1) == 0

    /**
     * A missing key and an empty string both read as null. Setting null stores the JSON text
     * "null", which Gson parses back to null.
     */
    override var selectedBox: DeviceEntry?
        get() {
            val json = sharedPreferences.getString(kASelectedBox, "")
            if (json != null && json.length != 0) {
                return Gson().fromJson(json, object : TypeToken<DeviceEntry>() {}.type)
            }
            return null
        }
        set(value) = sharedPreferences.edit().putString(kASelectedBox, Gson().toJson(value)).apply()

    /**
     * Gson returns null when given a null JSON string, so a missing key reads as null.
     */
    override val tvapiStopMarker: TvApiStopMarker?
        get() = gson.fromJson(sharedPreferences.getString(kLocalTvapiStopMarker, null), TvApiStopMarker::class.java)

    override fun setTvapiStopMarker(newValue: TvApiStopMarker?) {
        // Writing null stores the text "null", which the getter reads back as null.
        sharedPreferences.edit().putString(kLocalTvapiStopMarker, gson.toJson(newValue)).apply()
    }

    /**
     * Only the exact text "npvr" selects NPVR. A missing or any other value gives NONE.
     */
    override val pvrVariant: PvrVariant
        get() = when (sharedPreferences.getString(PVR_CHOSEN_VARIANT, "")) {
            "npvr" -> PvrVariant.NPVR
            else -> PvrVariant.NONE
        }

    /**
     * An unset value yields "", and splitting "" gives [""], so parsePvrVariants receives a single
     * empty string rather than an empty list. The emptyList fallback applies only when getString
     * returns null.
     */
    override var supportedPvrVariants: List<PvrVariant>
        get() = sharedPreferences.getString(kSupportedPvrVariants, "")
            ?.split(",")
            ?.let { parsePvrVariants(it) }
            ?: emptyList()
        set(value) = sharedPreferences.edit().putString(kSupportedPvrVariants, serializePvrVariants(value)).apply()

    // True when the stored endpoint or platform differs from the flavor's defaults
    override val isPlatformProxyOrMismatch: Boolean
        get() {
            // A null endpoint or platform counts as matching. The platform is compared with the
            // first proxy platform when isAndroidProxy is set, and with the first regular platform
            // otherwise. getOrNull yields null for an empty list, so any stored platform then
            // counts as a mismatch.
            return ((endpoint != null && endpoint != flavorConstants.defaultEndpoint())
                    ||
                    ((platform != null && !isAndroidProxy) && platform != flavorConstants.platforms().getOrNull(0))
                    ||
                    ((platform != null && isAndroidProxy) && platform != flavorConstants.proxyPlatforms().getOrNull(0))
            )
        }

    /**
     * An unset id reads as "-1".
     */
    override var selectedId: String
        get() = sharedPreferences.getString(kMemberId, "-1") ?: "-1"
        set(value) = sharedPreferences.edit().putString(kMemberId, value).apply()

    /**
     * "0" is distinct from the "-1" that clearUserSession writes, and clears the already-selected
     * flag.
     */
    override fun resetSelectedId() {
        selectedId = "0"
        setMemberAlreadySelected(false)
    }

    /**
     * Writes the id before marking the member as already selected.
     */
    override fun selectMember(memberId: String) {
        selectedId = memberId
        setMemberAlreadySelected(true)
    }

    /**
     * Written with putBoolean, so the key must be read with getBoolean. resetSelectedId and
     * selectMember call this after writing the id.
     */
    fun setMemberAlreadySelected(value: Boolean) {
        sharedPreferences.edit().putBoolean(kMemberIsAlreadySelected, value).apply()
    }

    /**
     * 1 until setMaxMembers writes a value.
     */
    override fun getMaxMembers(): Int = sharedPreferences.getInt(kMaxMembers, 1)

    override fun setMaxMembers(value: Int) {
        sharedPreferences.edit().putInt(kMaxMembers, value).apply()
    }

    /**
     * A blank stored value counts as missing. The first call generates a UUID and persists it, and
     * later calls return that same value.
     */
    override fun getUuid(): String {
        // Reads with "" as the default, so a missing key and an empty value reach the same check,
        // and whitespace such as "  " is replaced by a new id too.
        val stored = sharedPreferences.getString(kUuid, "")
        if (stored != null && !stored.isBlank()) {
            return stored
        }
        val generated = UUID.randomUUID().toString()
        // apply updates the in-memory map at once, so a following getUuid call in this process
        // returns this same value even before the disk write finishes.
        sharedPreferences.edit().putString(kUuid, generated).apply()
        return generated
    }

    /**
     * Exposes the key so change listeners can tell when the Firebase flag changes.
     */
    override val firebaseEnabledKey: String
        get() = kIsFirebaseEnabled

    /**
     * Any value at or below 0 reads as null, and setting null writes -1, so 0 can never be read
     * back.
     */
    override var ssoTokenTimestamp: Long?
        get() {
            val timestamp = sharedPreferences.getLong(kSsoTokenTimestamp, -1L)
            return if (timestamp > 0L) timestamp else null
        }
        set(value) = sharedPreferences.edit().putLong(kSsoTokenTimestamp, value ?: -1L).apply()

    // Older tokens than the stored one are ignored
    override fun updateSsoToken(newSsoToken: String?, timestamp: Long?) {
        // A null timestamp skips the age check, so it always replaces the token and also clears
        // the stored timestamp. An equal timestamp is accepted too. For example, with 1000 stored,
        // 999 is dropped and 1000 replaces the token.
        if (timestamp != null && timestamp < (ssoTokenTimestamp ?: -1L)) {
            return
        }
        // The token and the timestamp go out in two separate writes, so a change listener sees the
        // token update before the timestamp update.
        ssoToken = newSsoToken
        ssoTokenTimestamp = timestamp
    }

    /**
     * -1 marks an unset interval. Storing -1 therefore reads back as null, while other negative
     * values are returned unchanged.
     */
    override var markerUpdateInterval: Int?
        get() {
            val interval = sharedPreferences.getInt(kMarkerUpdateInterval, -1)
            return if (interval == -1) null else interval
        }
        set(value) = sharedPreferences.edit().putInt(kMarkerUpdateInterval, value ?: -1).apply()

    /**
     * The setter writes toString(), so PGIconType.parse has to accept that text for a value to
     * round-trip.
     */
    override var pgIconType: PGIconType
        get() = PGIconType.parse(sharedPreferences.getString(kPgIconType, null))
        set(value) = sharedPreferences.edit().putString(kPgIconType, value.toString()).apply()

    /**
     * Values at or below 0 read as null, the same as an unset delay.
     */
    override var rebrandDelay: Long?
        get() {
            val delay = sharedPreferences.getLong(kRebrandDelay, -1L)
            return if (delay > 0L) delay else null
        }
        set(value) = sharedPreferences.edit().putLong(kRebrandDelay, value ?: -1L).apply()

    /**
     * An empty or missing stored id falls back to the flavor default. The setter turns a blank
     * value into null, which removes the key, so setting blank or null makes the getter return the
     * default rather than null.
     */
    override var chromecastId: String?
        get() {
            val id = sharedPreferences.getString(CHROMECAST_ID_KEY, null)
            return if (id != null && id.length != 0) id else flavorConstants.defaultChromecastId()
        }
        set(value) {
            val id = if (value == null || value.isBlank()) null else value
            sharedPreferences.edit().putString(CHROMECAST_ID_KEY, id).apply()
        }

    /**
     * Null removes the key; nothing here supplies a default on read.
     */
    override fun setDiscoveryPageName(value: String?) {
        sharedPreferences.edit().putString(DISCOVERY_PAGE_NAME_KEY, value).apply()
    }

    override fun setEpgCollectionName(value: String) {
        sharedPreferences.edit().putString(EPG_COLLECTION_NAME_KEY, value).apply()
    }

    /**
     * Falls back to "related" while unset. The collection and query names below follow the same
     * pattern with their own defaults.
     */
    override var relatedCollectionName: String
        get() = sharedPreferences.getString(RELATED_COLLECTION_NAME_KEY, null) ?: "related"
        set(value) = sharedPreferences.edit().putString(RELATED_COLLECTION_NAME_KEY, value).apply()

    /**
     * Only a missing key gives "episodes". A stored empty string is returned as it is, unlike
     * chromecastId, which treats empty as unset.
     */
    override var episodesCollectionName: String
        get() = sharedPreferences.getString(EPISODES_COLLECTION_NAME_KEY, null) ?: "episodes"
        set(value) = sharedPreferences.edit().putString(EPISODES_COLLECTION_NAME_KEY, value).apply()

    override var suggestionsQueryName: String
        get() = sharedPreferences.getString(SUGGESTIONS_QUERY_NAME_KEY, null) ?: "suggestions"
        set(value) = sharedPreferences.edit().putString(SUGGESTIONS_QUERY_NAME_KEY, value).apply()

    override var liveTvCollectionName: String
        get() = sharedPreferences.getString(LIVETV_COLLECTION_NAME_KEY, null) ?: "livetv"
        set(value) = sharedPreferences.edit().putString(LIVETV_COLLECTION_NAME_KEY, value).apply()

    /**
     * A plain boolean under its own key, false until set.
     */
    override var showWeblateKeywords: Boolean
        get() = sharedPreferences.getBoolean(SHOW_WEBLATE_KEYWORDS_KEY, false)
        set(show) = sharedPreferences.edit().putBoolean(SHOW_WEBLATE_KEYWORDS_KEY, show).apply()

    /**
     * The flavor flag overrides the stored value, so writing false has no visible effect when the
     * flavor enables thumbnail seeking.
     */
    override var isThumbnailSeekingEnabled: Boolean
        get() = sharedPreferences.getBoolean(kIsThumbnailSeekingEasterEggEnabled, false) ||
                flavorConstants.isThumbnailSeekingEnabled()
        set(value) = sharedPreferences.edit().putBoolean(kIsThumbnailSeekingEasterEggEnabled, value).apply()

    /**
     * Stored in its own preferences file named after the key, not in kSharedPref, so registered
     * listeners never see this change.
     */
    override var baseUrl: String?
        get() = openPrefs(BASE_URL, 0).getString(BASE_URL, null)
        set(value) = openPrefs(BASE_URL, 0).edit().putString(BASE_URL, value).apply()

    /**
     * Also kept in its own file, yet clearUserSession does set it back to false, unlike baseUrl.
     */
    override var isGcmTokenRegistered: Boolean
        get() = openPrefs(GCM_TOKEN, 0).getBoolean(GCM_TOKEN, false)
        set(value) = openPrefs(GCM_TOKEN, 0).edit().putBoolean(GCM_TOKEN, value).apply()

    /**
     * A positive stored value wins regardless of getLong. With 0, the default, getLong gives 300
     * and otherwise 60. A stored 120 returns 120 either way.
     */
    override fun getCacheValidity(getLong: Boolean): Int {
        // Each use of cacheValidityInSeconds reads and parses the stored text again, so with 120
        // stored the text is read twice and 120 is returned.
        if (cacheValidityInSeconds > 0) {
            return cacheValidityInSeconds
        }
        if (getLong) {
            return 300
        }
        return 60
    }

    override fun disableTvapiDebugMode() {
        tvapiDebugMode = false
    }

    /**
     * Replaces the whole map, so any link whose key is absent from the new map is gone afterwards.
     */
    override fun updateOperatorWebLinks(newOperatorWebLinks: Map<String, String>) {
        operatorWebLinks = newOperatorWebLinks
    }

    /**
     * True only when the key exists and its link is non-blank. getOperatorWebLink still translates
     * a blank link.
     */
    override fun hasOperatorWebLink(key: String): Boolean {
        // containsKey and the lookup each read the delegate, so the stored JSON is parsed twice
        // per call. For a stored link of "" under key help, the result is false.
        if (operatorWebLinks.containsKey(key)) {
            val link = operatorWebLinks[key]
            if (link != null && !link.isBlank()) {
                return true
            }
        }
        return false
    }

    /**
     * A missing key returns null without calling the translator.
     */
    override suspend fun getOperatorWebLink(translator: TranslationService, key: String): String? {
        // Unlike hasOperatorWebLink, a blank link is not filtered out here.
        val link = operatorWebLinks[key] ?: return null
        // The stored link text is passed to translate unchanged; the value that comes back is up
        // to the translator.
        return translator.translate(link)
    }

    override fun addDownloadPlaybackSession(session: DownloadPlaybackSession) {
        // The copy, add and write-back happen under the same lock that takeDownloadPlaybackReport
        // uses, so two concurrent adds cannot overwrite each other's session.
        synchronized(this) {
            // When nothing is stored, the delegate returns its emptyList default, which cannot be
            // added to, so the list is first copied into an ArrayList. The whole list is then
            // serialized again when it is written back.
            val list = ArrayList(downloadPlaybackReport)
            list.add(session)
            downloadPlaybackReport = list
        }
    }

    // Returns the stored sessions and clears the report
    override fun takeDownloadPlaybackReport(): List<DownloadPlaybackSession> {
        val list: List<DownloadPlaybackSession>
        // Reading and clearing under one lock means a session added by addDownloadPlaybackSession
        // lands either in the returned list or in the next report, never in neither.
        synchronized(this) {
            list = downloadPlaybackReport
            downloadPlaybackReport = emptyList()
        }
        // The list read under the lock is returned after the lock is released; later adds go into
        // the new, empty stored list.
        return list
    }

    /**
     * Removes the key, after which pinWrongCounter and getPinAttempts read 0.
     */
    private fun clearPinWrongCounter() {
        sharedPreferences.edit().remove(PIN_WRONG_COUNTER).apply()
    }

    /**
     * 0 while no grace period has started, and again after clearUserSession.
     */
    override val pinGraceTimeStamp: Long
        get() = sharedPreferences.getLong(PIN_GRACE_TIME_STAMP, 0L)

    /**
     * Public but not an interface override; clearUserSession and startPinGracePeriod write through
     * it.
     */
    fun setPinGraceTimeStamp(value: Long) {
        sharedPreferences.edit().putLong(PIN_GRACE_TIME_STAMP, value).apply()
    }

    /**
     * 0 until savePinWrongTime runs, and again after clearUserSession.
     */
    override val pinWrongTimeStamp: Long
        get() = sharedPreferences.getLong(PIN_WRONG_TIME_STAMP, 0L)

    fun setPinWrongTimeStamp(timeStamp: Long) {
        sharedPreferences.edit().putLong(PIN_WRONG_TIME_STAMP, timeStamp).apply()
    }

    /**
     * A Long written by incrementPinWrongCounter and setPinAttempts and removed by
     * clearPinWrongCounter; 0 when missing.
     */
    override val pinWrongCounter: Long
        get() = sharedPreferences.getLong(PIN_WRONG_COUNTER, 0L)

    /**
     * A missing counter reads as 0, so the first increment stores 1.
     */
    override fun incrementPinWrongCounter() {
        sharedPreferences.edit().putLong(PIN_WRONG_COUNTER, pinWrongCounter + 1L).apply()
    }

    /**
     * Stores wall-clock milliseconds and leaves the wrong-PIN counter unchanged; incrementing the
     * counter is a separate call.
     */
    override fun savePinWrongTime() {
        setPinWrongTimeStamp(System.currentTimeMillis())
    }

    /**
     * The wrong-PIN counter is cleared before the grace period starts.
     */
    override fun startPinGracePeriod() {
        clearPinWrongCounter()
        // Uses wall-clock milliseconds, the same clock as savePinWrongTime, so the two timestamps
        // can be compared.
        setPinGraceTimeStamp(System.currentTimeMillis())
    }

    /**
     * Kept in a separate file, so clearUserSession and clearRegionAndSession leave this flag
     * unchanged.
     */
    override fun setBlockStreamViaCellular(blockStream: Boolean) {
        openPrefs(BLOCK_STREAM_VIA_CELLULAR, 0).edit().putBoolean(BLOCK_STREAM_VIA_CELLULAR, blockStream).apply()
    }

    /**
     * False until setBlockStreamViaCellular writes true; isWifiOnly reads this same flag.
     */
    override fun isStreamBlockedViaCellular(): Boolean {
        return openPrefs(BLOCK_STREAM_VIA_CELLULAR, 0).getBoolean(BLOCK_STREAM_VIA_CELLULAR, false)
    }

    override fun getFirebaseToken(): String? = sharedPreferences.getString(FIREBASE_TOKEN, null)
    /**
     * Writing null removes the key; the instance id setter below behaves the same way.
     */
    override fun setFirebaseToken(value: String?) {
        sharedPreferences.edit().putString(FIREBASE_TOKEN, value).apply()
    }

    override fun getFirebaseInstanceId(): String? = sharedPreferences.getString(FIREBASE_INSTANCE_ID, null)

    override fun setFirebaseInstanceId(value: String?) {
        sharedPreferences.edit().putString(FIREBASE_INSTANCE_ID, value).apply()
    }

    /**
     * Each step commits with its own apply, so change listeners see a series of separate updates
     * rather than one. baseUrl and the cellular-block flag are left as they are.
     */
    override fun clearUserSession() {
        // Mode 3 is not 0, so isPairingModeDisabled returns false after a session is cleared.
        setPairingMode(3)
        selectedBox = null
        // Removes the secret now; clearDeviceCredentials at the end removes it again together with
        // kUnique.
        sharedPreferences.edit().remove(kSecret).apply()
        // Writes to the file named by GCM_TOKEN, outside kSharedPref, so listeners registered here
        // are not told of it.
        isGcmTokenRegistered = false
        // From here on, isLoggedIn reads false.
        putBoolean(kIsLoggedIn, false)
        // All three PIN values return to 0: both timestamps are written as 0 and the counter key
        // is removed.
        setPinGraceTimeStamp(0L)
        setPinWrongTimeStamp(0L)
        clearPinWrongCounter()
        // Uses "-1", the same value as an unset id, and not the "0" written by resetSelectedId.
        // kMemberIsAlreadySelected is not reset here.
        selectedId = "-1"
        userStatus = null
        // A null timestamp bypasses the age check, so this call always clears both the token and
        // its timestamp.
        updateSsoToken(null, null)
        // Stored as an empty string, so hasKey(kCommunityName) still returns true.
        communityName = ""
        displayMembersScreenAtEachStart = true
        // Stored as the text false, so the tooltip counts as not yet added.
        isChromecastTooltipAdded = false
        // Besides kSecret, this also removes kUnique.
        clearDeviceCredentials()
        // Broadcast only after every preference above has been queued, so receivers of "pip_close"
        // see the cleared state.
        context.sendBroadcast(Intent("pip_close"))
    }

    /**
     * The region fields are cleared first, then the full session reset runs.
     */
    override fun clearRegionAndSession() {
        // Three separate writes, each removing its key because the value is null, all done before
        // the session reset starts.
        selectedCountry = null
        selectedRegion = null
        selectedRegionLanguage = null
        clearUserSession()
    }

    /**
     * Only changes to the kSharedPref file reach the listener. Values kept in the per-key files do
     * not trigger it.
     */
    override fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // Android hands out one cached SharedPreferences per file name within a process, so the
        // file looked up again in unregisterListener is the same object. It keeps listeners
        // weakly, so the caller must hold its own reference to the listener.
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private fun openPrefs(name: String, mode: Int): SharedPreferences {
        // Every call goes through SharedPreferencesProvider.get, which asks the Context for the
        // named file.
        return SharedPreferencesProvider.get(context, name, mode)
    }

    /**
     * Resolved through the provider on every access, and not held in a field of this class.
     */
    @get:JvmName("sharedPreferencesFile")
    private val sharedPreferences: SharedPreferences
        get() = openPrefs("kSharedPref", 0)

    /**
     * PrefDelegate and SettingsManager read and write through this, so their values also land in
     * kSharedPref.
     */
    override fun getSharedPreferences(): SharedPreferences = sharedPreferences

    /**
     * The same Gson instance that readJson and writeJson use.
     */
    override fun getGson(): Gson = gson

    override fun getSsoToken(): String? = ssoToken

    /**
     * Same rule as updateSsoToken: a timestamp older than the stored one is ignored.
     */
    override fun setSsoToken(newSsoToken: String?, timestamp: Long?) = updateSsoToken(newSsoToken, timestamp)

    /**
     * An empty stored code reads as null.
     */
    override fun getLanguageCode(): String? = languageCode.ifEmpty { null }

    /**
     * Null is stored as an empty string, which keeps the key present and reads back as null.
     */
    override fun setLanguageCode(value: String?) {
        languageCode = value.orEmpty()
    }

    /**
     * These accessors wrap the private delegated properties above; for the nullable ones, writing
     * null removes the key.
     */
    override fun getResellerId(): String? = resellerId

    override fun setResellerId(value: String?) {
        resellerId = value
    }

    override fun getUserLogin(): String? = userLogin

    override fun setUserLogin(value: String?) {
        userLogin = value
    }

    override fun getUserGUID(): String? = userGUID

    override fun setUserGUID(value: String?) {
        userGUID = value
    }

    /**
     * Never null here, because an unset key reads as SAPI.
     */
    override fun getAuthenticationApi(): AuthenticationApi? = authenticationApi

    /**
     * Null stores the default, SAPI.
     */
    override fun setAuthenticationApi(value: AuthenticationApi?) {
        authenticationApi = value ?: AuthenticationApi.SAPI
    }

    override fun getAssetLabels(): List<AssetLabelResponse> = assetLabels

    override fun setAssetLabels(value: List<AssetLabelResponse>) {
        assetLabels = value
    }

    /**
     * Writes the text [] rather than removing the key, so hasKey(kAssetLabels) still returns true.
     */
    override fun clearAssetLabels() {
        assetLabels = emptyList()
    }

    override fun getUserLabels(): List<UserLabel> = userLabels

    override fun setUserLabels(value: List<UserLabel>) {
        userLabels = value
    }

    /**
     * Reads true until false is written.
     */
    override fun isDownloadOnWifiOnly(): Boolean = downloadOnWifiOnly

    override fun setDownloadOnWifiOnly(value: Boolean) {
        downloadOnWifiOnly = value
    }

    override fun getUpsellOption(): String? = upsellOption

    override fun setUpsellOption(value: String?) {
        upsellOption = value
    }

    override fun getEntitlementsUserType(): String? = entitlementsUserType

    override fun setEntitlementsUserType(value: String?) {
        entitlementsUserType = value
    }

    override fun getCountryCode(): String? = countryCode

    override fun setCountryCode(value: String?) {
        countryCode = value
    }

    override fun getUserProducts(): String? = userProducts

    override fun setUserProducts(value: String?) {
        userProducts = value
    }

    /**
     * Returns the current parental-control age, -1 when unset, not the stored defaultPgLevel.
     */
    override fun getDefaultPgLevel(): Int = parentalControlAge

    /**
     * Returns defaultPgLevel, which starts at 1 and only changes when setDefaultLevel receives a
     * positive level.
     */
    override fun getLastSelectedLevel(): Int = defaultPgLevel

    /**
     * Always writes the age, but keeps it as the last selected level only when it is positive.
     * setDefaultLevel(16) stores 16 in both; a later setDefaultLevel(0) sets the age to 0 while
     * getLastSelectedLevel still returns 16.
     */
    override fun setDefaultLevel(level: Int) {
        parentalControlAge = level
        if (level > 0) {
            defaultPgLevel = level
        }
    }

    // Accessors joined to the values above.
    override fun getParentalIconType(): PGIconType? = pgIconType

    override fun setParentalIconType(value: PGIconType?) {
        // Null removes the key, so PGIconType.parse receives a null string on the next read.
        if (value == null) remove(kPgIconType) else pgIconType = value
    }

    override fun isParentalLockEnabled(): Boolean = isParentalControlEnabled

    override fun setParentalLockEnabled(value: Boolean) {
        isParentalControlEnabled = value
    }

    /**
     * -1, the unset age, reads as null, and null stores -1.
     */
    override fun getMaxParentalAge(): Int? = parentalControlAge.takeIf { it > -1 }

    /**
     * Null writes -1, after which getMaxParentalAge returns null and getDefaultPgLevel returns -1.
     */
    override fun setMaxParentalAge(value: Int?) {
        parentalControlAge = value ?: -1
    }

    /**
     * The wrong-PIN counter, converted from Long to Int.
     */
    override fun getPinAttempts(): Int = pinWrongCounter.toInt()

    /**
     * Writes a Long to the counter key, so incrementPinWrongCounter continues from this value.
     */
    override fun setPinAttempts(value: Int) {
        sharedPreferences.edit().putLong(PIN_WRONG_COUNTER, value.toLong()).apply()
    }

    override fun resetPinAttempts() = clearPinWrongCounter()

    /**
     * These region accessors alias the three selected region properties; writing null removes the
     * key.
     */
    override fun getRegion(): String? = selectedRegion

    override fun setRegion(value: String?) {
        selectedRegion = value
    }

    override fun getCountry(): String? = selectedCountry

    override fun setCountry(value: String?) {
        selectedCountry = value
    }

    override fun getLanguage(): String? = selectedRegionLanguage

    override fun setLanguage(value: String?) {
        selectedRegionLanguage = value
    }

    /**
     * The debug, variant and strict-mode accessors alias tvapiDebugMode, debugVariant and
     * strictFFWDEnabled.
     */
    override fun isDebugMode(): Boolean = tvapiDebugMode

    override fun setDebugMode(value: Boolean) {
        tvapiDebugMode = value
    }

    override fun getVariant(): String? = debugVariant

    override fun setVariant(value: String?) {
        debugVariant = value
    }

    override fun isStrictMode(): Boolean = strictFFWDEnabled

    override fun setStrictMode(value: Boolean) {
        strictFFWDEnabled = value
    }

    override fun isFirstRun(): Boolean = isFreshInstall

    override fun setFirstRun(value: Boolean) {
        isFreshInstall = value
    }

    /**
     * A key of its own, written with putBoolean by setOnboardingSeen; false until then.
     */
    override fun isOnboardingSeen(): Boolean = sharedPreferences.getBoolean(kIntroduction, false)

    override fun setOnboardingSeen(value: Boolean) = putBoolean(kIntroduction, value)

    override fun isConsentGiven(): Boolean = hasConsentBeenGiven

    override fun setConsentGiven(value: Boolean) {
        hasConsentBeenGiven = value
    }

    /**
     * The bitrate cap chosen on the mobile-data screen; 0 means no cap.
     */
    override fun getBitrate(): Int = mobileDataRestriction

    override fun setBitrate(value: Int) {
        mobileDataRestriction = value
    }

    /**
     * Wi-Fi-only streaming, kept apart from the download flag.
     */
    override fun isWifiOnly(): Boolean = isStreamBlockedViaCellular()

    override fun setWifiOnly(value: Boolean) = setBlockStreamViaCellular(value)

    /**
     * The text track preferences, where "disabled" turns subtitles off.
     */
    override fun getTracks(): List<TrackPerMemberData> = preferredUserText

    override fun setTracks(value: List<TrackPerMemberData>) {
        preferredUserText = value
    }

    override fun getCuePoints(): AssetCuePoints? = assetCuePoints

    /**
     * Null stores an empty AssetCuePoints, so getCuePoints never returns null.
     */
    override fun setCuePoints(value: AssetCuePoints?) {
        assetCuePoints = value ?: AssetCuePoints()
    }

    override fun getStopMarker(): TvApiStopMarker? = tvapiStopMarker

    /**
     * Null stores the JSON text null, which reads back as null.
     */
    override fun setStopMarker(value: TvApiStopMarker?) = setTvapiStopMarker(value)

    override fun getDeviceEntry(): DeviceEntry? = selectedBox

    override fun setDeviceEntry(value: DeviceEntry?) {
        selectedBox = value
    }

    /**
     * An empty stored URL reads as null.
     */
    override fun getEpgUrl(): String? = epgBaseUrl.ifEmpty { null }

    /**
     * Null is stored as an empty string, which getEpgUrl reads as null.
     */
    override fun setEpgUrl(value: String?) {
        epgBaseUrl = value.orEmpty()
    }

    override fun cacheTimeout(getLong: Boolean): Int = getCacheValidity(getLong)

    /**
     * Goes through selectMember, so the already-selected flag is set as well.
     */
    override fun setCurrentMember(memberId: String) = selectMember(memberId)

    /**
     * Reads the pending report without clearing it; clearDownloadPlaybackSessions clears it.
     */
    override fun getDownloadPlaybackSessions(): List<DownloadPlaybackSession> = synchronized(this) { downloadPlaybackReport }

    /**
     * The returned list is discarded, so this empties the report under the same lock.
     */
    override fun clearDownloadPlaybackSessions() {
        takeDownloadPlaybackReport()
    }

    override fun addPreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) = registerListener(listener)

    override fun removePreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        unregisterListener(listener)

    /**
     * Both clearSession and logout run clearUserSession, so the region values survive; only
     * clearRegionAndSession drops them.
     */
    override fun clearSession() = clearUserSession()

    override fun logout() = clearUserSession()

    /**
     * Drops the SSO token with its timestamp and every other stored token.
     */
    override fun clearTokens() {
        // A null timestamp always passes the age check, so the SSO token and its timestamp are
        // both cleared.
        updateSsoToken(null, null)
        // All four keys go into one editor and one apply.
        remove(kAuthToken, kRefreshToken, kSessionToken, kDeviceToken)
    }

    /**
     * Drops the stored server data: translations and asset labels.
     */
    override fun clearCache() {
        // Translations are removed outright, while asset labels are rewritten as an empty JSON
        // array.
        clearTranslations()
        clearAssetLabels()
    }

    /**
     * Checks only kSharedPref, so values kept in their own files, such as baseUrl, report false.
     */
    override fun hasKey(key: String): Boolean = sharedPreferences.contains(key)

    /**
     * An operator web link, resolved through the translator; empty when none is stored.
     */
    override suspend fun getTranslation(translator: TranslationService, key: String): String =
        getOperatorWebLink(translator, key).orEmpty()

    /**
     * An empty map when the key is missing or the stored JSON is null.
     */
    override fun getTranslations(): Map<String, String> = readJson(kTranslations, emptyMap())

    override fun setTranslations(map: Map<String, String>) = writeJson(kTranslations, map)

    override fun clearTranslations() = remove(kTranslations)

    /**
     * No billing service reaches this store, so the user is never premium and never on trial,
     * and no trial state is kept here.
     */
    override fun isPremium(): Boolean = false

    override fun isTrialActive(): Boolean = false

    override fun setTrialActive(value: Boolean) {}

    /**
     * An empty list when unset; getPlaybackState takes its last element.
     */
    override fun getPlaybackStates(): List<PlaybackState> = readJson(kPlaybackStates, emptyList())

    override fun setPlaybackStates(value: List<PlaybackState>) = writeJson(kPlaybackStates, value)

    /**
     * The most recently stored playback state.
     */
    override fun getPlaybackState(): PlaybackState? = getPlaybackStates().lastOrNull()

    /**
     * Each list below is a JSON array under its own key, empty when unset, and each setter
     * replaces the whole list.
     */
    override fun getDefaultTracks(): List<TrackPerMemberData> = readJson(kDefaultTracks, emptyList())

    override fun setDefaultTracks(value: List<TrackPerMemberData>) = writeJson(kDefaultTracks, value)

    override fun getRecentSearches(): List<String> = readJson(kRecentSearches, emptyList())

    override fun setRecentSearches(value: List<String>) = writeJson(kRecentSearches, value)

    override fun getFavoriteIds(): List<String> = readJson(kFavoriteIds, emptyList())

    override fun setFavoriteIds(value: List<String>) = writeJson(kFavoriteIds, value)

    override fun getFavoriteChannels(): List<Int> = readJson(kFavoriteChannels, emptyList())

    override fun setFavoriteChannels(value: List<Int>) = writeJson(kFavoriteChannels, value)

    override fun getWatchTags(): List<String> = readJson(kWatchTags, emptyList())

    override fun setWatchTags(value: List<String>) = writeJson(kWatchTags, value)

    override fun setPlayerSettings(value: Map<String, String>) = writeJson(kPlayerSettings, value)

    // Values kept under their own keys.
    override fun getAccountId(): String? = readString(kAccountId)
    /**
     * Null removes the key, as with every putString setter in this block.
     */
    override fun setAccountId(value: String?) = putString(kAccountId, value)
    override fun getSessionToken(): String? = readString(kSessionToken)
    override fun setSessionToken(value: String?) = putString(kSessionToken, value)
    /**
     * The auth and refresh tokens, like the session and device tokens, survive clearUserSession;
     * only clearTokens removes them.
     */
    override fun getAuthToken(): String? = readString(kAuthToken)
    override fun setAuthToken(value: String?) = putString(kAuthToken, value)
    override fun getRefreshToken(): String? = readString(kRefreshToken)
    override fun setRefreshToken(value: String?) = putString(kRefreshToken, value)
    override fun getDeviceToken(): String? = readString(kDeviceToken)
    override fun setDeviceToken(value: String?) = putString(kDeviceToken, value)
    override fun getAudioLanguage(): String? = readString(kAudioLanguage)
    override fun setAudioLanguage(value: String?) = putString(kAudioLanguage, value)
    override fun getSubtitleLanguage(): String? = readString(kSubtitleLanguage)
    override fun setSubtitleLanguage(value: String?) = putString(kSubtitleLanguage, value)
    override fun getProfileId(): String? = readString(kProfileId)
    override fun setProfileId(value: String?) = putString(kProfileId, value)
    override fun getProfileName(): String? = readString(kProfileName)
    override fun setProfileName(value: String?) = putString(kProfileName, value)
    override fun getOperator(): String? = readString(kOperator)
    override fun setOperator(value: String?) = putString(kOperator, value)
    override fun getMarket(): String? = readString(kMarket)
    override fun setMarket(value: String?) = putString(kMarket, value)
    override fun getDeviceName(): String? = readString(kDeviceName)
    override fun setDeviceName(value: String?) = putString(kDeviceName, value)
    override fun getDeviceModel(): String? = readString(kDeviceModel)
    override fun setDeviceModel(value: String?) = putString(kDeviceModel, value)
    override fun getPartnerId(): String? = readString(kPartnerId)
    override fun setPartnerId(value: String?) = putString(kPartnerId, value)
    override fun getCdnUrl(): String? = readString(kCdnUrl)
    override fun setCdnUrl(value: String?) = putString(kCdnUrl, value)
    override fun getTimezone(): String? = readString(kTimezone)
    override fun setTimezone(value: String?) = putString(kTimezone, value)
    override fun getUserId(): String? = readString(kUserId)
    override fun setUserId(value: String?) = putString(kUserId, value)
    override fun getStoreId(): String? = readString(kStoreId)
    override fun setStoreId(value: String?) = putString(kStoreId, value)
    override fun getCurrency(): String? = readString(kCurrency)
    override fun setCurrency(value: String?) = putString(kCurrency, value)
    override fun getCustomerId(): String? = readString(kCustomerId)
    override fun setCustomerId(value: String?) = putString(kCustomerId, value)
    override fun getWidevineUrl(): String? = readString(kWidevineUrl)
    override fun setWidevineUrl(value: String?) = putString(kWidevineUrl, value)
    override fun getPlaylistUrl(): String? = readString(kPlaylistUrl)
    override fun setPlaylistUrl(value: String?) = putString(kPlaylistUrl, value)
    override fun getClientId(): String? = readString(kClientId)
    override fun setClientId(value: String?) = putString(kClientId, value)
    override fun getReferrer(): String? = readString(kReferrer)
    override fun setReferrer(value: String?) = putString(kReferrer, value)
    override fun getInstallSource(): String? = readString(kInstallSource)
    override fun setInstallSource(value: String?) = putString(kInstallSource, value)
    override fun getLiveTvCode(): String? = readString(kLiveTvCode)
    override fun setLiveTvCode(value: String?) = putString(kLiveTvCode, value)
    override fun getNetworkType(): String? = readString(kNetworkType)
    override fun setNetworkType(value: String?) = putString(kNetworkType, value)
    override fun getTheme(): String? = readString(kTheme)
    override fun setTheme(value: String?) = putString(kTheme, value)
    override fun getLocale(): String? = readString(kLocale)
    override fun setLocale(value: String?) = putString(kLocale, value)
    override fun getBackend(): String? = readString(kBackend)
    override fun setBackend(value: String?) = putString(kBackend, value)
    override fun getPaymentMethod(): String? = readString(kPaymentMethod)
    override fun setPaymentMethod(value: String?) = putString(kPaymentMethod, value)
    override fun getSubscription(): String? = readString(kSubscription)
    override fun setSubscription(value: String?) = putString(kSubscription, value)
    override fun getBillingId(): String? = readString(kBillingId)
    override fun setBillingId(value: String?) = putString(kBillingId, value)
    override fun getPosterSize(): String? = readString(kPosterSize)
    override fun setPosterSize(value: String?) = putString(kPosterSize, value)
    override fun setSearchTerm(value: String?) = putString(kSearchTerm, value)
    override fun setLastError(value: String?) = putString(kLastError, value)

    /**
     * Each boolean in this block reads false when unset and is stored with putBoolean, so its key
     * must not be read as text.
     */
    override fun isAutoplayEnabled(): Boolean = readBoolean(kAutoplayEnabled)
    override fun setAutoplayEnabled(value: Boolean) = putBoolean(kAutoplayEnabled, value)
    override fun isSubtitlesEnabled(): Boolean = readBoolean(kSubtitlesEnabled)
    override fun setSubtitlesEnabled(value: Boolean) = putBoolean(kSubtitlesEnabled, value)
    override fun isOfflineMode(): Boolean = readBoolean(kOfflineMode)
    override fun setOfflineMode(value: Boolean) = putBoolean(kOfflineMode, value)
    override fun isMuted(): Boolean = readBoolean(kMuted)
    override fun setMuted(value: Boolean) = putBoolean(kMuted, value)
    override fun isKidsMode(): Boolean = readBoolean(kKidsMode)
    override fun setKidsMode(value: Boolean) = putBoolean(kKidsMode, value)
    override fun isSkipIntro(): Boolean = readBoolean(kSkipIntro)
    override fun setSkipIntro(value: Boolean) = putBoolean(kSkipIntro, value)
    /**
     * clearUserSession writes false to this key.
     */
    override fun isLoggedIn(): Boolean = readBoolean(kIsLoggedIn)
    override fun setLoggedIn(value: Boolean) = putBoolean(kIsLoggedIn, value)
    override fun isHdEnabled(): Boolean = readBoolean(kHdEnabled)
    override fun setHdEnabled(value: Boolean) = putBoolean(kHdEnabled, value)
    override fun isHdrEnabled(): Boolean = readBoolean(kHdrEnabled)
    override fun setHdrEnabled(value: Boolean) = putBoolean(kHdrEnabled, value)
    override fun isTablet(): Boolean = readBoolean(kTablet)
    override fun setTablet(value: Boolean) = putBoolean(kTablet, value)
    override fun isCastEnabled(): Boolean = readBoolean(kCastEnabled)
    override fun setCastEnabled(value: Boolean) = putBoolean(kCastEnabled, value)
    override fun isAdsEnabled(): Boolean = readBoolean(kAdsEnabled)
    override fun setAdsEnabled(value: Boolean) = putBoolean(kAdsEnabled, value)
    override fun isPipEnabled(): Boolean = readBoolean(kPipEnabled)
    override fun setPipEnabled(value: Boolean) = putBoolean(kPipEnabled, value)
    override fun isBackgroundPlayEnabled(): Boolean = readBoolean(kBackgroundPlayEnabled)
    override fun setBackgroundPlayEnabled(value: Boolean) = putBoolean(kBackgroundPlayEnabled, value)
    override fun isAccessibilityEnabled(): Boolean = readBoolean(kAccessibilityEnabled)
    override fun setAccessibilityEnabled(value: Boolean) = putBoolean(kAccessibilityEnabled, value)
    override fun isVoiceSearchEnabled(): Boolean = readBoolean(kVoiceSearchEnabled)
    override fun setVoiceSearchEnabled(value: Boolean) = putBoolean(kVoiceSearchEnabled, value)
    override fun isDarkTheme(): Boolean = readBoolean(kDarkTheme)
    override fun setDarkTheme(value: Boolean) = putBoolean(kDarkTheme, value)
    override fun isRegistered(): Boolean = readBoolean(kRegistered)
    override fun setRegistered(value: Boolean) = putBoolean(kRegistered, value)
    override fun isLinked(): Boolean = readBoolean(kLinked)
    override fun setLinked(value: Boolean) = putBoolean(kLinked, value)
    override fun isAutoPlayNext(): Boolean = readBoolean(kAutoPlayNext)
    override fun setAutoPlayNext(value: Boolean) = putBoolean(kAutoPlayNext, value)
    override fun isVerboseLogging(): Boolean = readBoolean(kVerboseLogging)
    override fun setVerboseLogging(value: Boolean) = putBoolean(kVerboseLogging, value)
    override fun isHapticFeedbackEnabled(): Boolean = readBoolean(kHapticFeedbackEnabled)
    override fun setHapticFeedbackEnabled(value: Boolean) = putBoolean(kHapticFeedbackEnabled, value)
    override fun isLocked(): Boolean = readBoolean(kLocked)
    override fun setLocked(value: Boolean) = putBoolean(kLocked, value)
    override fun isRemindersEnabled(): Boolean = readBoolean(kRemindersEnabled)
    override fun setRemindersEnabled(value: Boolean) = putBoolean(kRemindersEnabled, value)
    override fun isUseHttps(): Boolean = readBoolean(kUseHttps)
    override fun setUseHttps(value: Boolean) = putBoolean(kUseHttps, value)
    override fun isCacheEnabled(): Boolean = readBoolean(kCacheEnabled)
    override fun setCacheEnabled(value: Boolean) = putBoolean(kCacheEnabled, value)
    override fun setShowBanner(show: Boolean) = putBoolean(kShowBanner, show)
    override fun isDataSaverDefault(): Boolean = readBoolean(kDataSaverDefault)
    override fun isInitialized(): Boolean = readBoolean(kIsInitialized)
    override fun isHighQualityOnMobile(): Boolean = readBoolean(kHighQualityOnMobile)
    override fun isRegionSupportVisible(): Boolean = readBoolean(kRegionSupportVisible)
    override fun isFirstSwitchEnabled(): Boolean = readBoolean(kFirstSwitch)
    override fun setFirstSwitch(enabled: Boolean) = putBoolean(kFirstSwitch, enabled)
    override fun isSecondSwitchEnabled(): Boolean = readBoolean(kSecondSwitch)
    override fun setSecondSwitch(enabled: Boolean) = putBoolean(kSecondSwitch, enabled)

    /**
     * contains gives three states: null when unset, otherwise the stored boolean.
     */
    override fun getDataSaverSetting(): Boolean? =
        if (sharedPreferences.contains(kDataSaverSetting)) readBoolean(kDataSaverSetting) else null

    /**
     * Null removes the key, so the getter returns null again.
     */
    override fun setDataSaverSetting(value: Boolean?) =
        if (value == null) remove(kDataSaverSetting) else putBoolean(kDataSaverSetting, value)

    /**
     * Ints in this block read 0 when unset.
     */
    override fun getVolumeLevel(): Int = readInt(kVolumeLevel)
    override fun setVolumeLevel(value: Int) = putInt(kVolumeLevel, value)
    override fun getVolumeStep(): Int = readInt(kVolumeStep)
    override fun setVolumeStep(value: Int) = putInt(kVolumeStep, value)
    override fun getPageSize(): Int = readInt(kPageSize)
    override fun setPageSize(value: Int) = putInt(kPageSize, value)
    override fun getSessionCount(): Int = readInt(kSessionCount)
    override fun setSessionCount(value: Int) = putInt(kSessionCount, value)
    override fun getSubtitleStyle(): Int = readInt(kSubtitleStyle)
    override fun setSubtitleStyle(value: Int) = putInt(kSubtitleStyle, value)
    override fun setSubtitleSize(value: Int) = putInt(kSubtitleSize, value)
    override fun getMaxPlayers(): Int = readInt(kMaxPlayers)
    override fun setMaxPlayers(value: Int) = putInt(kMaxPlayers, value)
    override fun getBufferSize(): Int = readInt(kBufferSize)
    override fun setBufferSize(value: Int) = putInt(kBufferSize, value)
    override fun getRetryLimit(): Int = readInt(kRetryLimit)
    override fun setRetryLimit(value: Int) = putInt(kRetryLimit, value)
    override fun setRetryDelay(value: Int) = putInt(kRetryDelay, value)

    /**
     * The same three-state pattern as getDataSaverSetting, applied to an Int.
     */
    override fun getMaxConcurrentDownloads(): Int? =
        if (sharedPreferences.contains(kMaxConcurrentDownloads)) readInt(kMaxConcurrentDownloads) else null

    override fun setMaxConcurrentDownloads(value: Int?) =
        if (value == null) remove(kMaxConcurrentDownloads) else putInt(kMaxConcurrentDownloads, value)

    override fun getCurrentChannelIndex(): Int? =
        if (sharedPreferences.contains(kCurrentChannelIndex)) readInt(kCurrentChannelIndex) else null

    override fun setCurrentChannelIndex(value: Int?) =
        if (value == null) remove(kCurrentChannelIndex) else putInt(kCurrentChannelIndex, value)

    /**
     * Longs in this block read 0 when unset.
     */
    override fun getTokenExpiry(): Long = readLong(kTokenExpiry)
    override fun setTokenExpiry(value: Long) = putLong(kTokenExpiry, value)
    override fun getLastRefresh(): Long = readLong(kLastRefresh)
    override fun setLastRefresh(value: Long) = putLong(kLastRefresh, value)
    override fun getLastSeenAt(): Long = readLong(kLastSeenAt)
    override fun setLastSeenAt(value: Long) = putLong(kLastSeenAt, value)
    override fun getFirstSeenAt(): Long = readLong(kFirstSeenAt)
    override fun setFirstSeenAt(value: Long) = putLong(kFirstSeenAt, value)
    override fun getServerTime(): Long = readLong(kServerTime)
    override fun setServerTime(value: Long) = putLong(kServerTime, value)
    override fun getSessionStart(): Long = readLong(kSessionStart)
    override fun setSessionStart(value: Long) = putLong(kSessionStart, value)
    override fun getHeartbeatInterval(): Long = readLong(kHeartbeatInterval)
    override fun setHeartbeatInterval(value: Long) = putLong(kHeartbeatInterval, value)
    override fun getUpdateInterval(): Long = readLong(kUpdateInterval)
    override fun setUpdateInterval(value: Long) = putLong(kUpdateInterval, value)
    override fun getLastWatchedTime(): Long = readLong(kLastWatchedTime)
    override fun setLastWatchedTime(value: Long) = putLong(kLastWatchedTime, value)
    override fun getLastPlayedPosition(): Long = readLong(kLastPlayedPosition)
    override fun getLastSyncTime(): Long = readLong(kLastSyncTime)
    override fun getCommercialSeekOffset(): Long = readLong(kCommercialSeekOffset)
    override fun castPreference(): Boolean = readBoolean(kCastPreference)

    /**
     * Null when unset, so a stored offset of 0 can be told apart from no offset.
     */
    override fun getServerTimeOffset(): Long? =
        if (sharedPreferences.contains(kServerTimeOffset)) readLong(kServerTimeOffset) else null

    override fun setServerTimeOffset(value: Long?) =
        if (value == null) remove(kServerTimeOffset) else putLong(kServerTimeOffset, value)

    override fun getLastEventTime(): Long? =
        if (sharedPreferences.contains(kLastEventTime)) readLong(kLastEventTime) else null

    /**
     * Defaults to true: the parental settings come from the remote settings service until false
     * is stored.
     */
    override var useSettings: Boolean by booleanPref(kUseRemoteParentalSettings, true)
    override var isEnabled: Boolean by boolPref(kIsEnabled)
    override var isContactFieldEnabled: Boolean by boolPref(kIsContactFieldEnabled)
    /**
     * 0 until written, or when the stored text is not a number.
     */
    override var inboxExpiryMillis: Int by intPref(kInboxExpiryMillis)
    override var emarsysContactId: String? by stringPref(kZenvotoContactId, null)

    private fun readString(key: String): String? = sharedPreferences.getString(key, null)

    /**
     * A null value removes the key.
     */
    private fun putString(key: String, value: String?) = sharedPreferences.edit().putString(key, value).apply()

    private fun readBoolean(key: String): Boolean = sharedPreferences.getBoolean(key, false)

    /**
     * Each call uses its own editor and apply, so listeners see every put separately.
     */
    private fun putBoolean(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    private fun readInt(key: String): Int = sharedPreferences.getInt(key, 0)

    private fun putInt(key: String, value: Int) = sharedPreferences.edit().putInt(key, value).apply()

    private fun readLong(key: String): Long = sharedPreferences.getLong(key, 0L)

    private fun putLong(key: String, value: Long) = sharedPreferences.edit().putLong(key, value).apply()

    /**
     * All keys go into one editor and one apply, so they are removed together.
     */
    private fun remove(vararg keys: String) {
        val editor = sharedPreferences.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }

    /**
     * Stored as JSON. The reified type keeps the element type for Gson, as the TypeTokens above do.
     */
    private inline fun <reified T> readJson(key: String, default: T): T =
        readString(key)?.let { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) } ?: default

    /**
     * Takes Any, so Gson works from the value's runtime class when writing.
     */
    private fun writeJson(key: String, value: Any) = putString(key, gson.toJson(value))

    companion object
}
