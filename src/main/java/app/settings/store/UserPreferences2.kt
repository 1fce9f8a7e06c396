package app.settings.store

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.config.ConfigSource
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

/**
 * Persists user and session settings in the "kSharedPref" preferences file, mostly through
 * property delegates. baseUrl, isGcmTokenRegistered and the cellular-block flag each live in their
 * own file.
 */
class UserPreferences2(private val context: Context, private val flavorConstants: ConfigSource) : UserPreferences {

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
    private val GCM_TOKEN = "gcmToken"
    private val SHOW_QOS = "showQoS"
    private val IDX_ID = "idxId"
    private val BLOCK_STREAM_VIA_CELLULAR = "blockStreamViaCellular"
    private val CTS_PROFILE_MATCH = "ctsProfileMatch"
    private val CTS_PROFILE_MATCH_TIME_STAMP = "ctsProfileMatchTimeStamp"
    private val QOS_BACKOFF = "qos_backoff"
    private val PIN_GRACE_TIME_STAMP = "GraceTimeStamp"
    private val PIN_WRONG_TIME_STAMP = "pinWrongTimeStamp"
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
    private val kIsChromecastTooltipAdded = "kChromecastTooltipAdded"
    private val CHROMECAST_ID_KEY = "CHROMECAST_ID_KEY"
    private val DISCOVERY_PAGE_NAME_KEY = "DISCOVERY_PAGE_NAME_KEY"
    private val EPG_COLLECTION_NAME_KEY = "EPG_COLLECTION_NAME_KEY"
    private val RELATED_COLLECTION_NAME_KEY = "RELATED_COLLECTION_NAME_KEY"
    private val EPISODES_COLLECTION_NAME_KEY = "EPISODES_COLLECTION_NAME_KEY"
    private val SUGGESTIONS_QUERY_NAME_KEY = "SUGGESTIONS_QUERY_NAME_KEY"
    private val LIVETV_COLLECTION_NAME_KEY = "LIVETV_COLLECTION_NAME_KEY"
    private val SHOW_WEBLATE_KEYWORDS_KEY = "SHOW_WEBLATE_KEYWORDS_KEY"
    private val ANDROID_GENERATED_ID = "kGeneratedId"
    private val PREFERRED_LANGS = "epgPrefferedLangs"
    private val kSecret = "kSecret"
    private val kUnique = "kUnique"
    private val kIntroduction = "kIntroduction"
    private val kShouldEngagementDeviceIdBeMigrated = "kShouldEngagementDeviceIdBeMigrated"
    private val kPairingMode = "kPairingMode"
    private val kGoogleAccount = "kGoogleAccount"
    private val kChanGen = "chanGen"
    private val kDiUrl = "kDiUrl"
    private val kASelectedBox = "kASelectedBox"
    private val kLocalTvapiStopMarker = "kLocalTvapiStopMarker"
    private val PVR_CHOSEN_VARIANT = "PVR_CHOSEN_VARIANT"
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
    private val klangCode = "klangCode"
    private val kShowTvApiKeywords = "kShowTvApiKeywords"
    private val kCsatBaseUrl = "kCsatBaseUrl"
    private val kHasMissingGmsOsdBeenGiven = "kHasMissingGmsOsdBeenGiven"
    private val kOnDemandComponentID = "kOnDemandComponentID"
    private val kAssetCuePoints = "kAssetCuePoints"
    private val kMemberIsAlreadySelected = "kMemberIsAlreadySelected"
    private val kSupportedPvrVariants = "kSupportedPvrVariants"
    private val kMinAppVersion = "kMinAppVersion"
    private val kCallCenterNumber = "kCallCenter"
    private val kTermsAndConditionsUrl = "kTermsAndConditionsUrl"
    private val kAvailableLangs = "kAvailableLangs"
    private val kD2gBitrates = "kD2gBitrates"
    private val kSsoToken = "kSsoToken"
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
    private val kSimplifyLivePlayer = "ksimplifyLivePlayer"
    private val kLoginMigration = "kLoginMigration"
    private val kEndpoint = "kEndpoint"
    private val kMarkerUpdateInterval = "kMarkerUpdateInterval"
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
    private val kIsParentalControlEnabled = "kIsParentalControlEnabled"
    private val kParentalControlAge = "kParentalControlAge"

    override val gson = Gson()
    override var isRootCheckEnabled: Boolean by boolPref(kIsRootCheckEnabled)
    override var isDeviceRooted: Boolean by boolPref(kIsDeviceRooted)
    override var isEmailpollEnabled: Boolean by boolPref(kIsEmailpollEnabled)
    override var isChromecastTooltipAdded: Boolean by boolPref(kIsChromecastTooltipAdded)
    override var emailpollUrl: String? by stringPref(kEmailpollUrl, null)
    override var areMembersEnabled: Boolean by boolPref(kAreMembersEnabled)
    private var webSocketUrl: String? by stringPref(kWebSocketUrl, null)
    override var isFirebaseEnabled: Boolean by boolPref(kIsFirebaseEnabled)
    override var isCastoolaBanneringEnabled: Boolean by boolPref(kIsCastoolaBanneringEnabled)

    override var isBanneringFeatureEnabled: Boolean by boolPref(kIsBanneringFeatureEnabled)

    override var hasConsentBeenGiven: Boolean by boolPref(kHasConsentBeenGiven)

    override var isConsentEnabled: Boolean by boolPref(kIsConsentEnabled)

    override var languageCode: String by stringPref(klangCode, "")

    override var showTvApiKeywords: Boolean by boolPref(kShowTvApiKeywords)

    override var csatBaseUrl: String? by stringPref(kCsatBaseUrl, null)

    /**
     * Defaults to true, so reading the flag before anything is written reports it as given.
     */
    override var hasMissingGmsOsdBeenGiven: Boolean by booleanPref(kHasMissingGmsOsdBeenGiven, true)

    override var onDemandComponentID: String by stringPref(kOnDemandComponentID, "ondemand")

    override var assetCuePoints: AssetCuePoints by PrefDelegate<AssetCuePoints>(
        kAssetCuePoints,
        AssetCuePoints(),
        { json: String -> Gson().fromJson(json, AssetCuePoints::class.java) },
        { points: AssetCuePoints -> Gson().toJson(points) }
    )

    override var communityName: String by stringPref(kCommunityName, "")
    override var resellerId: String? by stringPref(kResellerId, null)
    override var subscriberId: String? by stringPref(kSubscriberId, null)
    override var userLogin: String? by stringPref(kUserLogin, null)
    override var userGUID: String? by stringPref(kUserGUID, null)
    override var sessionEnvironment: String? by stringPref(kSessionEnvironment, null)
    override var brandNameFromLogin: String by stringPref(kBrandNameFromLogin, "")
    override var qosPingInterval: Int by intPref(kQosPingInterval)

    override var availableLanguages: List<String> by stringListPref(kAvailableLangs)

    /**
     * Falls back to defaultBitrates() until a list is stored.
     */
    override var d2gBitrates: List<Int> by intListPref(kD2gBitrates, defaultBitrates())

    override var minAppVersion: Int by intPref(kMinAppVersion)

    override var callCenterNumber: String? by stringPref(kCallCenterNumber, null)
    override var termsAndConditionsUrl: String? by stringPref(kTermsAndConditionsUrl, null)

    override var ssoToken: String? by stringPref(kSsoToken, null)

    override var userName: String? by stringPref(kUserName, null)

    override var isDemoUser: Boolean by boolPref(kIsDemoUser)

    /**
     * valueOf throws for a name that is not a constant of the enum, so renaming a constant makes
     * previously stored names unparseable.
     */
    override var authenticationApi: AuthenticationApi by PrefDelegate<AuthenticationApi>(
        kAuthenticationApi, AuthenticationApi.SAPI,
        { name: String -> AuthenticationApi.valueOf(name) },
        { api: AuthenticationApi -> api.name }
    )

    override var countryFlagsBaseUrl: String? by stringPref(kCountryFlagsBaseUrl, null)
    override var translationsBaseUrl: String? by stringPref(kTranslationsBaseUrl, null)
    override var translationsUATEnabled: Boolean by booleanPref(kTranslationsUATEnabled, false)

    /**
     * The TypeToken keeps the generic element type, which erasure would otherwise lose, so Gson
     * builds AssetLabelResponse objects instead of maps.
     */
    override var assetLabels: List<AssetLabelResponse> by PrefDelegate<List<AssetLabelResponse>>(
        kAssetLabels,
        emptyList(),
        { json: String ->
            Gson().fromJson<List<AssetLabelResponse>>(json, object : TypeToken<List<AssetLabelResponse>>() {}.type)
        },
        { labels: List<AssetLabelResponse> -> Gson().toJson(labels) }
    )

    override var userLabels: List<UserLabel> by PrefDelegate<List<UserLabel>>(
        kUserLabels,
        emptyList(),
        { json: String -> Gson().fromJson<List<UserLabel>>(json, object : TypeToken<List<UserLabel>>() {}.type) },
        { labels: List<UserLabel> -> Gson().toJson(labels) }
    )

    override var preferredAudio: List<String> by PrefDelegate<List<String>>(
        kPreferredAudio,
        emptyList(),
        { json: String -> Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type) },
        { languages: List<String> -> Gson().toJson(languages) }
    )

    override var userStatus: String? by stringPref(kUserStatus, null)

    override var fingerprintTimeIntervalMillis: Long by longPref(kFingerprintTimeInterval)
    override var fingerprintKey: String? by stringPref(kFingerprintKey, null)
    override var fingerprintIsAliveUrl: String? by stringPref(kFingerprintIsAliveUrl, null)
    override var fingerprintKeyGenDate: Long by longPref(kFingerprintKeyGenDate)
    override var userSubscriberId: String? by stringPref(kUserSubscriberId, null)
    override var labelVariables: Map<String, String> by PrefDelegate<Map<String, String>>(
        kLabelVariables,
        emptyMap(),
        { json: String -> Gson().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type) },
        { variables: Map<String, String> -> Gson().toJson(variables) }
    )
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
    override var defaultPgLevel: Int by intPreference(kDefaultPgLevel, 1)
    override var epgFutureDays: Int by intPref(kFutureDays)
    override var epgPastDays: Int by intPref(kPastDays)

    override var errorInterval: Int by intPref(kErrorInterval)

    override var epgBaseUrl: String by stringPref(kEpgBaseUrl, "")

    override var cacheValidityInSeconds: Int by intPreference(kCacheValidityInSeconds, 0)

    override var smartlibEnabled: Boolean by boolPref(kSmartlibEnabled)

    override var smartlibService: String? by stringPref(kSmartlibService, null)

    override var smartlibLogLevel: Int by intPreference(kSmartlibLogLevel, -1)

    override var smartlibDomainNames: String? by stringPref(kSmartlibDomainNames, null)

    override var successfulSessionTimestamp: Long by longPreference(kSuccessfulSessionTimestamp, 0L)

    override var dontAskForQuality: Boolean by boolPref(kAskForQualityVisible)

    override var previousSelectedQuality: String? by stringPref(kPreviousSelectedQuality, null)

    override var downloadOnWifiOnly: Boolean by booleanPref(kDownloadWifiOnly, true)

    override var displayMembersScreenAtEachStart: Boolean by booleanPref(kDisplayMembersEachStart, true)

    override var upsellOption: String? by stringPref(kUpsellOption, null)

    override var strictFFWDEnabled: Boolean by booleanPref(kStrictFFWDEnabled, false)

    override var debugVariant: String? by stringPref(kDebugVariant, null)

    override var tvapiDebugMode: Boolean by booleanPref(kTvapiDebugMode, false)

    override var castoolaBannersUrl: String? by stringPref(kCastoolaBannersUrl, null)

    override var entitlementsUserType: String? by stringPref(kEntitlementsUserType, null)

    override var simplifyLivePlayer: Boolean by booleanPref(kSimplifyLivePlayer, false)

    override var loginMigration: Boolean by booleanPref(kLoginMigration, false)

    override var endpoint: String? by stringPref(kEndpoint, null)
    override var platform: String? by stringPref(kPlatform, null)

    override var otpTimeStamp: Long by longPreference(kOtpTimeStamp, 0L)

    override var otpTimerCounting: Boolean by booleanPref(kOtpTimerCounting, true)

    override var countryCode: String? by stringPref(kCountryCode, null)

    /**
     * -1 is the default when no invite timestamp has been stored.
     */
    override var rebrandingInviteTimestamp: Long by longPreference(kRebrandingInviteTimestamp, -1L)
    override var rebrandImage: String? by stringPref(kRebrandImage, null)

    override var selectedRegion: String? by stringPref(kSelectedRegion, null)
    override var migrationImage: String? by stringPref(kMigrationImage, null)

    override var selectedRegionLanguage: String? by stringPref(kSelectedRegionLanguage, null)
    override var selectedCountry: String? by stringPref(kSelectedCountry, null)

    override var preferredUserAudio: List<TrackPerMemberData> by PrefDelegate<List<TrackPerMemberData>>(
        kPreferredUserAudio,
        emptyList(),
        { json: String ->
            Gson().fromJson<List<TrackPerMemberData>>(json, object : TypeToken<List<TrackPerMemberData>>() {}.type)
        },
        { tracks: List<TrackPerMemberData> -> Gson().toJson(tracks) }
    )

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

    override var amplitudeTimeWentBackground: Long by longPreference(kAmplitudeTimeWentBackground, 0L)

    override var amplitudeSessionId: Long by longPreference(kAmplitudeSessionId, 0L)

    override var userProducts: String? by stringPref(kUserProducts, null)

    override var isProspectModeEnabled: Boolean by booleanPref(kIsProspectModeEnabled, false)

    override var isProspectHideMenuModeEnabled: Boolean by booleanPref(kIsProspectHideMenuModeEnabled, false)

    /**
     * Nullable, so "never set" stays distinguishable from an explicit false.
     */
    override var isProspectModeEnabledPerRegion: Boolean? by nullableBooleanPref(kIsProspectModeEnabledPerRegion, null)

    override var isFreshInstall: Boolean by booleanPref(kIsFreshInstall, true)

    override var rakutenTnCList: List<String> by stringListPref(kRakutenTnCList)

    /**
     * Defaults to -2000 until a value is written.
     */
    override var adReplacementDeviation: Long by longPreference(kAdReplacementDeviation, -2000L)

    override var migrationInviteTimestamp: Long by longPreference(kMigrationInviteTimestamp, -1L)

    override var isNorvatorFeaturesEnabled: Boolean by booleanPref(kIsNorvatorFeaturesEnabled, true)

    /**
     * Both proxy flags default to the flavor's TV setting until a value is written.
     */
    override var isAndroidProxy: Boolean by booleanPref(kIsAndroidProxy, flavorConstants.isTv())

    override var isProxyTesting: Boolean by booleanPref(kIsProxyTesting, flavorConstants.isTv())

    override var passToken: String? by stringPref(kPassToken, null)

    override var pinConfigUrl: String? by stringPref(kPinConfigUrl, null)

    override var isParentalControlEnabled: Boolean by booleanPref(kIsParentalControlEnabled, false)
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

    override fun setDeviceId(value: String?) {
        sharedPreferences.edit().putString(ANDROID_GENERATED_ID, value).apply()
    }

    override fun getDeviceId(): String? = sharedPreferences.getString(ANDROID_GENERATED_ID, null)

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

    override var mobileDataRestriction: Int
        get() = sharedPreferences.getInt(PREF_MOBILE_DATA_RESTRICTION, 0)
        set(value) = sharedPreferences.edit().putInt(PREF_MOBILE_DATA_RESTRICTION, value).apply()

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

    fun setMemberAlreadySelected(value: Boolean) {
        sharedPreferences.edit().putBoolean(kMemberIsAlreadySelected, value).apply()
    }

    override fun getMaxMembers(): Int = sharedPreferences.getInt(kMaxMembers, 1)

    override fun setMaxMembers(value: Int) {
        sharedPreferences.edit().putInt(kMaxMembers, value).apply()
    }

    /**
     * A blank stored value counts as missing. The first call generates a UUID and persists it, and
     * later calls return that same value.
     */
    override fun getUuid(): String {
        val stored = sharedPreferences.getString(kUuid, "")
        if (stored != null && !stored.isBlank()) {
            return stored
        }
        val generated = UUID.randomUUID().toString()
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

    override var episodesCollectionName: String
        get() = sharedPreferences.getString(EPISODES_COLLECTION_NAME_KEY, null) ?: "episodes"
        set(value) = sharedPreferences.edit().putString(EPISODES_COLLECTION_NAME_KEY, value).apply()

    override var suggestionsQueryName: String
        get() = sharedPreferences.getString(SUGGESTIONS_QUERY_NAME_KEY, null) ?: "suggestions"
        set(value) = sharedPreferences.edit().putString(SUGGESTIONS_QUERY_NAME_KEY, value).apply()

    override var liveTvCollectionName: String
        get() = sharedPreferences.getString(LIVETV_COLLECTION_NAME_KEY, null) ?: "livetv"
        set(value) = sharedPreferences.edit().putString(LIVETV_COLLECTION_NAME_KEY, value).apply()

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

    override var isGcmTokenRegistered: Boolean
        get() = openPrefs(GCM_TOKEN, 0).getBoolean(GCM_TOKEN, false)
        set(value) = openPrefs(GCM_TOKEN, 0).edit().putBoolean(GCM_TOKEN, value).apply()

    /**
     * A positive stored value wins regardless of getLong. With 0, the default, getLong gives 300
     * and otherwise 60. A stored 120 returns 120 either way.
     */
    override fun getCacheValidity(getLong: Boolean): Int {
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

    override fun updateOperatorWebLinks(newOperatorWebLinks: Map<String, String>) {
        operatorWebLinks = newOperatorWebLinks
    }

    /**
     * True only when the key exists and its link is non-blank. getOperatorWebLink still translates
     * a blank link.
     */
    override fun hasOperatorWebLink(key: String): Boolean {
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
        return translator.translate(link)
    }

    override fun addDownloadPlaybackSession(session: DownloadPlaybackSession) {
        // The copy, add and write-back happen under the same lock that takeDownloadPlaybackReport
        // uses, so two concurrent adds cannot overwrite each other's session.
        synchronized(this) {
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
        return list
    }

    private fun clearPinWrongCounter() {
        sharedPreferences.edit().remove(PIN_WRONG_COUNTER).apply()
    }

    override val pinGraceTimeStamp: Long
        get() = sharedPreferences.getLong(PIN_GRACE_TIME_STAMP, 0L)

    fun setPinGraceTimeStamp(value: Long) {
        sharedPreferences.edit().putLong(PIN_GRACE_TIME_STAMP, value).apply()
    }

    override val pinWrongTimeStamp: Long
        get() = sharedPreferences.getLong(PIN_WRONG_TIME_STAMP, 0L)

    fun setPinWrongTimeStamp(timeStamp: Long) {
        sharedPreferences.edit().putLong(PIN_WRONG_TIME_STAMP, timeStamp).apply()
    }

    override val pinWrongCounter: Long
        get() = sharedPreferences.getLong(PIN_WRONG_COUNTER, 0L)

    /**
     * A missing counter reads as 0, so the first increment stores 1.
     */
    override fun incrementPinWrongCounter() {
        sharedPreferences.edit().putLong(PIN_WRONG_COUNTER, pinWrongCounter + 1L).apply()
    }

    override fun savePinWrongTime() {
        setPinWrongTimeStamp(System.currentTimeMillis())
    }

    /**
     * The wrong-PIN counter is cleared before the grace period starts.
     */
    override fun startPinGracePeriod() {
        clearPinWrongCounter()
        setPinGraceTimeStamp(System.currentTimeMillis())
    }

    /**
     * Kept in a separate file, so clearUserSession and clearRegionAndSession leave this flag
     * unchanged.
     */
    override fun setBlockStreamViaCellular(blockStream: Boolean) {
        openPrefs(BLOCK_STREAM_VIA_CELLULAR, 0).edit().putBoolean(BLOCK_STREAM_VIA_CELLULAR, blockStream).apply()
    }

    override fun isStreamBlockedViaCellular(): Boolean {
        return openPrefs(BLOCK_STREAM_VIA_CELLULAR, 0).getBoolean(BLOCK_STREAM_VIA_CELLULAR, false)
    }

    override fun getFirebaseToken(): String? = sharedPreferences.getString(FIREBASE_TOKEN, null)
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
        sharedPreferences.edit().remove(kSecret).apply()
        isGcmTokenRegistered = false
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
        communityName = ""
        displayMembersScreenAtEachStart = true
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
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private fun openPrefs(name: String, mode: Int): SharedPreferences {
        return SharedPreferencesProvider.get(context, name, mode)
    }

    /**
     * Resolved through the provider on every access, and not held in a field of this class.
     */
    override val sharedPreferences: SharedPreferences
        get() = openPrefs("kSharedPref", 0)

    companion object
}
