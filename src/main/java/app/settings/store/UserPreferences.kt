/*
 * Defines the contract for the app's stored user and device settings, kept in a SharedPreferences
 * instance that getSharedPreferences returns. The abstract getters, setters and properties are
 * implemented elsewhere. The default methods only combine them: credential and upsell checks, a
 * data-saver fallback, a track rewrite for accessibility, and coroutine helpers that read on the
 * IO dispatcher or turn a selector into a Flow driven by preference-change callbacks. The last
 * block is made of aliases that forward to other members, so several names read and write one
 * underlying value.
 */
package app.settings.store

import accessibility.AccessibilityHelper
import android.content.SharedPreferences
import app.norvator.tv.norvator.model.asset.UserLabel
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.download_to_go.DownloadPlaybackSession
import app.norvator.tv.norvator.model.parentalControl.PGIconType
import app.norvator.tv.norvator.model.player.TrackPerMemberData
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.TvApiStopMarker
import app.norvator.tv.norvator.model.tvapi.UpsellParams
import app.norvator.tv.norvator.model.tvapi.response.AssetLabelResponse
import com.google.gson.Gson
import app.core.TranslationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import playback.PlaybackState
import pvr.PvrVariant
import translation.TranslationStore

/**
 * Implementations must supply every abstract member below, including those inherited from
 * TranslationStore; each default body here only calls other members, so its result depends
 * entirely on what the implementation stores and returns.
 */
interface UserPreferences : TranslationStore {

    /**
     * Only null is tested, so an empty token string still counts as a credential; either token
     * alone is enough.
     */
    fun hasCredentials(): Boolean = getSsoToken() != null || getAuthToken() != null

    /**
     * Null or blank options give false without calling parse; any other string is parsed, and
     * every parsed option except NONE and UNSUPPORTED turns upsell on.
     */
    fun isUpsellEnabled(): Boolean {
        return getUpsellOption()?.takeIf { it.isNotBlank() }?.let {
            val option = UpsellParams.UpsellOption.parse(it)
            option != UpsellParams.UpsellOption.NONE && option != UpsellParams.UpsellOption.UNSUPPORTED
        } ?: false
    }

    /**
     * Runs the selector with this store as receiver on the IO dispatcher and hands its result back
     * to the suspended caller, e.g. readPrefs { getProfileId() }, so disk-backed reads stay off
     * the caller's thread.
     */
    suspend fun <T> readPrefs(prefs: UserPreferences.() -> T): T =
        withContext(Dispatchers.IO) { prefs(this@UserPreferences) }

    // Emits the current value, then emits again whenever a preference change alters it.
    fun <T> prefsFlow(
        prefs: UserPreferences.() -> T
    ): Flow<T> = callbackFlow {
        // Shared by the initial read and every listener coroutine; results are compared with
        // equals, so a result equal to the last one sent is dropped.
        var lastValue: T? = null
        // Held while a value is read, compared and sent, so reads and sends run one at a time
        // and in the same order, and the last value sent is the latest one.
        val mutex = Mutex()
        // The changed key is ignored, so the selector is re-run after every preference write, even
        // for keys it never reads; only a different result reaches the collector.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
            launch(Dispatchers.IO) {
                mutex.withLock {
                    val value = prefs(this@UserPreferences)
                    if (value != lastValue) {
                        lastValue = value
                        // send may suspend while the collector is slow, and the lock stays held
                        // during that wait, so later changes are evaluated only after this value
                        // is delivered.
                        send(value)
                    }
                }
            }
        }

        // Held from before the registration until the initial value is set, so the listener
        // compares every change with it.
        mutex.lock()
        // The same SharedPreferences instance must be returned here and in awaitClose, otherwise
        // unregistering would not remove this listener.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(listener)

        // The initial value is always emitted first. Its result becomes the baseline for later
        // comparisons.
        lastValue = withContext(Dispatchers.IO) {
            val value = prefs(this@UserPreferences)
            send(value)
            value
        }
        // Any listener coroutines launched during the initial read were waiting on the lock and
        // now run in turn against the baseline.
        mutex.unlock()

        // Keeps the producer open until the collector cancels, then removes the listener so no
        // further re-reads are scheduled.
        awaitClose { getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener) }
    }

    // Falls back to the default when no explicit setting is stored.
    fun isDataSaverEnabled(): Boolean {
        // The checks reduce to: stored true gives true, stored false gives false, and no stored
        // value (null) gives isDataSaverDefault(). Example: null with a default of false fails the
        // first three checks and returns false at the fourth. Each check calls getDataSaverSetting
        // again rather than reusing one read.
        if (getDataSaverSetting() == true) {
            return true
        }
        if (getDataSaverSetting() == null && isDataSaverDefault()) {
            return true
        }
        if (getDataSaverSetting() == false && isDataSaverDefault()) {
            return false
        }
        if (getDataSaverSetting() != true && !isDataSaverDefault()) {
            return false
        }
        return isDataSaverDefault()
    }

    /**
     * Builds a new list in the original order, replacing each track whose language is the marker
     * "disabled" and copying all others unchanged, then stores the whole list with setTracks; an
     * empty track list is written back empty.
     */
    fun applyAccessibilityTracks(accessibilityHelper: AccessibilityHelper) {
        val list = ArrayList<TrackPerMemberData>()
        for (track in getTracks()) {
            var data = track
            if (data.trackLanguage == "disabled") {
                // The copy clears trackLanguage and takes the subtitle language from the helper,
                // so a track that had audio switched off gets subtitles in the accessibility
                // language instead.
                data = data.copy(trackLanguage = null, subtitleLanguage = accessibilityHelper.subtitleLanguage())
            }
            list.add(data)
        }
        setTracks(list)
    }

    fun getAccountId(): String?
    fun getParentalIconType(): PGIconType?
    fun getSessionToken(): String?
    fun isAutoplayEnabled(): Boolean
    /**
     * Read together with getAuthToken by hasCredentials.
     */
    fun getSsoToken(): String?
    fun setSubtitlesEnabled(value: Boolean)
    fun setMaxConcurrentDownloads(value: Int?)
    fun isDownloadOnWifiOnly(): Boolean
    fun getAudioLanguage(): String?
    fun getSubtitleLanguage(): String?
    fun setAudioLanguage(value: String?)
    fun getProfileId(): String?
    fun isParentalLockEnabled(): Boolean
    fun setParentalLockEnabled(value: Boolean)
    fun getBitrate(): Int
    fun setDownloadOnWifiOnly(value: Boolean)
    fun addDownloadPlaybackSession(session: DownloadPlaybackSession)
    fun setOfflineMode(value: Boolean)
    fun getProfileName(): String?
    fun setSubtitleLanguage(value: String?)
    /**
     * Null means no explicit choice, which isDataSaverEnabled resolves through isDataSaverDefault.
     */
    fun getDataSaverSetting(): Boolean?
    fun getPinAttempts(): Int
    fun setMuted(value: Boolean)
    fun setRegion(value: String?)
    fun setDebugMode(value: Boolean)
    fun setKidsMode(value: Boolean)
    fun cacheTimeout(getLong: Boolean = false): Int
    fun isMuted(): Boolean
    fun isKidsMode(): Boolean
    fun isDebugMode(): Boolean
    fun isOfflineMode(): Boolean
    fun getPlaybackState(): PlaybackState?
    fun getRegion(): String?
    fun setPlaybackStates(value: List<PlaybackState>)
    fun setFirstRun(value: Boolean)
    fun setProfileId(value: String?)
    fun setProfileName(value: String?)
    fun setSessionToken(value: String?)
    fun getOperator(): String?
    fun getTokenExpiry(): Long
    fun setOperator(value: String?)
    fun isFirstRun(): Boolean
    fun setPinAttempts(value: Int)
    fun getVolumeLevel(): Int
    fun setOnboardingSeen(value: Boolean)
    fun setAccountId(value: String?)
    fun setTranslations(map: Map<String, String>)
    fun clearSession()
    fun getLastRefresh(): Long
    fun getDefaultTracks(): List<TrackPerMemberData>
    fun setVolumeLevel(value: Int)
    fun setCurrentChannelIndex(value: Int?)
    fun getRecentSearches(): List<String>
    fun getLastSeenAt(): Long
    fun getMarket(): String?
    fun setSkipIntro(value: Boolean)
    fun setMarket(value: String?)
    fun setLanguage(value: String?)
    fun setCountry(value: String?)
    fun setDeviceName(value: String?)
    fun getDeviceName(): String?
    fun getLanguage(): String?
    fun isOnboardingSeen(): Boolean
    fun setBitrate(value: Int)
    fun getCountry(): String?
    fun setUserLogin(value: String?)
    /**
     * Called by resetParentalPinAttempts.
     */
    fun resetPinAttempts()
    fun getRefreshToken(): String?
    fun isDataSaverDefault(): Boolean
    fun setPartnerId(value: String?)
    fun getPageSize(): Int
    fun setUserGUID(value: String?)
    fun getFavoriteIds(): List<String>
    fun setServerTimeOffset(value: Long?)
    fun setFavoriteIds(value: List<String>)
    fun getAssetLabels(): List<AssetLabelResponse>
    fun isSkipIntro(): Boolean
    fun setLastRefresh(value: Long)
    fun setDataSaverSetting(value: Boolean?)
    fun setCdnUrl(value: String?)
    fun setRefreshToken(value: String?)
    fun getSessionCount(): Int
    /**
     * Also exposed as isSessionOpen.
     */
    fun isLoggedIn(): Boolean
    fun getPartnerId(): String?
    fun getCdnUrl(): String?
    fun logout()
    fun isHdEnabled(): Boolean
    fun setSessionCount(value: Int)
    /**
     * prefsFlow registers and unregisters its listener on the object returned here, so it must
     * return the same instance on every call.
     */
    fun getSharedPreferences(): SharedPreferences
    fun setSsoToken(newSsoToken: String?, timestamp: Long?)
    fun isTablet(): Boolean
    fun setSubtitleStyle(value: Int)
    fun setResellerId(value: String?)
    fun setTimezone(value: String?)
    fun setMaxParentalAge(value: Int?)
    fun setTokenExpiry(value: Long)
    fun getDownloadPlaybackSessions(): List<DownloadPlaybackSession>
    fun setVolumeStep(value: Int)
    fun getTimezone(): String?
    fun getUserId(): String?
    fun setUserLabels(value: List<UserLabel>)
    fun clearDownloadPlaybackSessions()
    fun setHdEnabled(value: Boolean)
    fun setLoggedIn(value: Boolean)
    fun setPageSize(value: Int)
    fun setTablet(value: Boolean)
    fun isCastEnabled(): Boolean
    fun setParentalIconType(value: PGIconType?)
    fun setCastEnabled(value: Boolean)
    fun setUserId(value: String?)
    fun getServerTime(): Long
    fun getStoreId(): String?
    fun getCurrency(): String?
    fun setStoreId(value: String?)
    fun addPreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)
    fun setAssetLabels(value: List<AssetLabelResponse>)
    fun setSubtitleSize(value: Int)
    fun getCustomerId(): String?
    fun getPlaybackStates(): List<PlaybackState>
    fun setAdsEnabled(value: Boolean)
    fun setCurrency(value: String?)
    fun getServerTimeOffset(): Long?
    fun clearTranslations()
    fun isInitialized(): Boolean
    fun getLastPlayedPosition(): Long
    fun setCustomerId(value: String?)
    fun setWidevineUrl(value: String?)
    fun setEpgUrl(value: String?)
    fun getEpgUrl(): String?
    fun setServerTime(value: Long)
    fun setMaxPlayers(value: Int)
    fun getFavoriteChannels(): List<Int>
    fun setDeviceEntry(value: DeviceEntry?)
    /**
     * Both isVodAdsEnabled and isChannelAdsEnabled return this single value.
     */
    fun isAdsEnabled(): Boolean
    fun getSessionStart(): Long
    fun setPlaylistUrl(value: String?)
    fun setClientId(value: String?)
    fun setStopMarker(value: TvApiStopMarker?)
    fun isStrictMode(): Boolean
    fun setReferrer(value: String?)
    fun getCuePoints(): AssetCuePoints?
    fun setStrictMode(value: Boolean)
    fun getCurrentChannelIndex(): Int?
    fun setInstallSource(value: String?)
    fun setLiveTvCode(value: String?)
    fun setTrialActive(value: Boolean)
    fun isPipEnabled(): Boolean
    fun getMaxPlayers(): Int
    fun setRecentSearches(value: List<String>)
    fun setNetworkType(value: String?)
    fun isTrialActive(): Boolean
    fun clearCache()
    fun setSessionStart(value: Long)
    fun getMaxConcurrentDownloads(): Int?
    fun setDeviceModel(value: String?)
    fun isBackgroundPlayEnabled(): Boolean
    fun getAuthenticationApi(): AuthenticationApi?
    fun getReferrer(): String?
    fun getDeviceEntry(): DeviceEntry?
    fun clearAssetLabels()
    fun setVariant(value: String?)
    fun setBackgroundPlayEnabled(value: Boolean)
    fun getHeartbeatInterval(): Long
    fun getInstallSource(): String?
    fun getCountryCode(): String?
    fun getDeviceId(): String?
    fun getEntitlementsUserType(): String?
    fun getFirebaseInstanceId(): String?
    fun getLanguageCode(): String?
    fun getResellerId(): String?
    fun getUserGUID(): String?
    fun getUserLabels(): List<UserLabel>
    fun getUserLogin(): String?
    fun getUserProducts(): String?
    fun isPremium(): Boolean
    fun setShowBanner(show: Boolean)
    suspend fun getTranslation(translator: TranslationService, key: String): String
    fun getLastEventTime(): Long?
    fun getMaxParentalAge(): Int?
    fun setAccessibilityEnabled(value: Boolean)
    fun setFavoriteChannels(value: List<Int>)
    fun setPipEnabled(value: Boolean)
    fun getUpdateInterval(): Long
    fun getNetworkType(): String?
    fun setHeartbeatInterval(value: Long)
    fun getClientId(): String?
    fun setUpdateInterval(value: Long)
    fun isAccessibilityEnabled(): Boolean
    fun isVoiceSearchEnabled(): Boolean
    fun isHdrEnabled(): Boolean
    fun setDeviceId(value: String?)
    fun isDarkTheme(): Boolean
    fun getSubtitleStyle(): Int
    fun isSubtitlesEnabled(): Boolean
    fun getLiveTvCode(): String?
    fun setTheme(value: String?)
    fun getLastSyncTime(): Long
    fun getPlaylistUrl(): String?
    fun setVoiceSearchEnabled(value: Boolean)
    fun getTheme(): String?
    fun setHdrEnabled(value: Boolean)
    fun setBufferSize(value: Int)
    fun getDeviceModel(): String?
    fun getVariant(): String?
    fun setDarkTheme(value: Boolean)
    fun getGson(): Gson
    fun removePreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)
    fun isRegistered(): Boolean
    fun isLinked(): Boolean
    fun getVolumeStep(): Int
    fun getBufferSize(): Int
    fun getWidevineUrl(): String?
    fun getLocale(): String?
    fun getLastWatchedTime(): Long
    fun setRetryLimit(value: Int)
    /**
     * Read by applyAccessibilityTracks and by the getTrackList alias.
     */
    fun getTracks(): List<TrackPerMemberData>
    fun setLocale(value: String?)
    fun setRegistered(value: Boolean)
    fun setDefaultTracks(value: List<TrackPerMemberData>)
    fun setFirebaseInstanceId(value: String?)
    fun setEntitlementsUserType(value: String?)
    fun setUserProducts(value: String?)
    fun setLastSeenAt(value: Long)
    fun setAuthToken(value: String?)
    fun setLinked(value: Boolean)
    fun setLanguageCode(value: String?)
    fun setCountryCode(value: String?)
    fun isAutoPlayNext(): Boolean
    fun getFirstSeenAt(): Long
    fun setUpsellOption(value: String?)
    fun setBackend(value: String?)
    fun setVerboseLogging(value: Boolean)
    fun setSearchTerm(value: String?)
    fun isVerboseLogging(): Boolean
    fun setLastWatchedTime(value: Long)
    fun setAutoPlayNext(value: Boolean)
    fun setAutoplayEnabled(value: Boolean)
    fun setDeviceToken(value: String?)
    fun isHapticFeedbackEnabled(): Boolean
    fun setRetryDelay(value: Int)
    /**
     * applyAccessibilityTracks writes its rewritten list back through this method.
     */
    fun setTracks(value: List<TrackPerMemberData>)
    fun setPlayerSettings(value: Map<String, String>)
    fun setPaymentMethod(value: String?)
    fun getAuthToken(): String?
    fun isConsentGiven(): Boolean
    fun getWatchTags(): List<String>
    /**
     * Raw option string that isUpsellEnabled checks for blankness and then parses.
     */
    fun getUpsellOption(): String?
    fun setConsentGiven(value: Boolean)
    fun clearTokens()
    fun getDeviceToken(): String?
    fun setSubscription(value: String?)
    fun getBackend(): String?
    fun setPosterSize(value: String?)
    fun getPaymentMethod(): String?
    fun setWatchTags(value: List<String>)
    fun getRetryLimit(): Int
    fun setBillingId(value: String?)
    fun setFirstSeenAt(value: Long)
    fun isLocked(): Boolean
    fun setHapticFeedbackEnabled(value: Boolean)
    fun isRemindersEnabled(): Boolean
    fun setRemindersEnabled(value: Boolean)
    fun getSubscription(): String?
    fun setLocked(value: Boolean)
    fun isWifiOnly(): Boolean
    fun setCurrentMember(memberId: String)
    fun setWifiOnly(value: Boolean)
    fun setUseHttps(value: Boolean)
    fun hasKey(key: String): Boolean
    fun setCuePoints(value: AssetCuePoints?)
    fun setAuthenticationApi(value: AuthenticationApi?)
    fun setCacheEnabled(value: Boolean)
    fun getStopMarker(): TvApiStopMarker?
    fun getPosterSize(): String?
    fun getBillingId(): String?
    fun isUseHttps(): Boolean
    fun isCacheEnabled(): Boolean
    fun setLastError(value: String?)

    // Values kept by UserPreferencesImpl. The four autoplay values and tvApiNode live in memory
    // only; all others are stored.
    var isLiveTvAutoplayEnabled: Boolean
    var isTrailerAutoplayEnabled: Boolean
    /**
     * Nullable delay that liveTvAutoplayDelaySeconds widens to Long; null stays null there.
     */
    var liveTvAutoplayDelay: Int?
    var trailerAutoplayDelay: Int?
    var tvApiNode: String?
    var isRootCheckEnabled: Boolean
    var isDeviceRooted: Boolean
    var isEmailpollEnabled: Boolean
    var isChromecastTooltipAdded: Boolean
    var emailpollUrl: String?
    var areMembersEnabled: Boolean
    /**
     * Also read and written through isPushEnabled.
     */
    var isFirebaseEnabled: Boolean
    var isCastoolaBanneringEnabled: Boolean
    var isBanneringFeatureEnabled: Boolean
    var hasConsentBeenGiven: Boolean
    var isConsentEnabled: Boolean
    var showTvApiKeywords: Boolean
    var csatBaseUrl: String?
    var hasMissingGmsOsdBeenGiven: Boolean
    var onDemandComponentID: String
    var assetCuePoints: AssetCuePoints
    /**
     * Both credentialsKey and communityName2 return this value.
     */
    var communityName: String
    var subscriberId: String?
    var sessionEnvironment: String?
    var brandNameFromLogin: String
    var qosPingInterval: Int
    var availableLanguages: List<String>
    var d2gBitrates: List<Int>
    var minAppVersion: Int
    var callCenterNumber: String?
    var termsAndConditionsUrl: String?
    var userName: String?
    var isDemoUser: Boolean
    var countryFlagsBaseUrl: String?
    var translationsBaseUrl: String?
    var translationsUATEnabled: Boolean
    /**
     * Returned unchanged by getOtherPreferredLanguages.
     */
    var preferredAudio: List<String>
    var userStatus: String?
    var fingerprintTimeIntervalMillis: Long
    var fingerprintKey: String?
    var fingerprintIsAliveUrl: String?
    var fingerprintKeyGenDate: Long
    var userSubscriberId: String?
    var labelVariables: Map<String, String>
    var isPickMixEnabled: Boolean
    var epgFutureDays: Int
    var epgPastDays: Int
    var errorInterval: Int
    var epgBaseUrl: String
    var cacheValidityInSeconds: Int
    var smartlibEnabled: Boolean
    var smartlibService: String?
    var smartlibLogLevel: Int
    var smartlibDomainNames: String?
    var successfulSessionTimestamp: Long
    var dontAskForQuality: Boolean
    var previousSelectedQuality: String?
    var displayMembersScreenAtEachStart: Boolean
    var strictFFWDEnabled: Boolean
    var debugVariant: String?
    var tvapiDebugMode: Boolean
    var castoolaBannersUrl: String?
    var simplifyLivePlayer: Boolean
    var loginMigration: Boolean
    var endpoint: String?
    var platform: String?
    var otpTimeStamp: Long
    var otpTimerCounting: Boolean
    var rebrandingInviteTimestamp: Long
    var rebrandImage: String?
    var selectedRegion: String?
    var migrationImage: String?
    var selectedRegionLanguage: String?
    var selectedCountry: String?
    var preferredUserAudio: List<TrackPerMemberData>
    var preferredUserText: List<TrackPerMemberData>
    var currentCSRF: String?
    var shouldSendEventData: Boolean
    var amplitudeTimeWentBackground: Long
    var amplitudeSessionId: Long
    var isProspectModeEnabled: Boolean
    var isProspectHideMenuModeEnabled: Boolean
    var isProspectModeEnabledPerRegion: Boolean?
    var isFreshInstall: Boolean
    var rakutenTnCList: List<String>
    var adReplacementDeviation: Long
    var migrationInviteTimestamp: Long
    var isNorvatorFeaturesEnabled: Boolean
    var isAndroidProxy: Boolean
    var isProxyTesting: Boolean
    var passToken: String?
    var pinConfigUrl: String?
    var isParentalControlEnabled: Boolean
    /**
     * Read by getDefaultPgLevel and read and written by valleNorAge.
     */
    var parentalControlAge: Int
    /**
     * getSelectedValue reads this value and setQualityPreference writes it.
     */
    var mobileDataRestriction: Int
    var selectedBox: DeviceEntry?
    val tvapiStopMarker: TvApiStopMarker?
    val pvrVariant: PvrVariant
    var supportedPvrVariants: List<PvrVariant>
    val isPlatformProxyOrMismatch: Boolean
    /**
     * activeMemberId and getMemberId both read this; selectMember and resetSelectedId change it.
     */
    var selectedId: String
    val firebaseEnabledKey: String
    var ssoTokenTimestamp: Long?
    var markerUpdateInterval: Int?
    var pgIconType: PGIconType
    var rebrandDelay: Long?
    var chromecastId: String?
    var relatedCollectionName: String
    var episodesCollectionName: String
    var suggestionsQueryName: String
    var liveTvCollectionName: String
    var showWeblateKeywords: Boolean
    var isThumbnailSeekingEnabled: Boolean
    var baseUrl: String?
    var isGcmTokenRegistered: Boolean
    /**
     * Read-only here; getPinValidatedAt returns it.
     */
    val pinGraceTimeStamp: Long
    /**
     * parentalPinLockTime reads it, and savePinWrongTime is the member that updates it.
     */
    val pinWrongTimeStamp: Long
    /**
     * wrongParentalPinCount reads it, and incrementPinWrongCounter is the member that updates it.
     */
    val pinWrongCounter: Long
    fun getUniqueKey(): String?
    fun getSecret(): String?
    fun clearDeviceCredentials()
    fun setPairingMode(value: Int)
    fun isPairingModeDisabled(): Boolean
    fun setTvapiStopMarker(newValue: TvApiStopMarker?)
    fun resetSelectedId()
    fun selectMember(memberId: String)
    fun getMaxMembers(): Int
    fun setMaxMembers(value: Int)
    fun getUuid(): String
    fun updateSsoToken(newSsoToken: String?, timestamp: Long?)
    fun setDiscoveryPageName(value: String?)
    fun setEpgCollectionName(value: String)
    fun getCacheValidity(getLong: Boolean): Int
    fun disableTvapiDebugMode()
    fun updateOperatorWebLinks(newOperatorWebLinks: Map<String, String>)
    fun hasOperatorWebLink(key: String): Boolean
    suspend fun getOperatorWebLink(translator: TranslationService, key: String): String?
    fun takeDownloadPlaybackReport(): List<DownloadPlaybackSession>
    fun incrementPinWrongCounter()
    fun savePinWrongTime()
    fun startPinGracePeriod()
    fun setBlockStreamViaCellular(blockStream: Boolean)
    fun isStreamBlockedViaCellular(): Boolean
    fun getFirebaseToken(): String?
    fun setFirebaseToken(value: String?)
    fun clearUserSession()
    fun clearRegionAndSession()
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)
    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener)

    // Stored values that only the callers below name.
    /**
     * Whether the parental settings come from the remote settings service (true) or from the
     * values stored here (false).
     */
    var useSettings: Boolean
    var isEnabled: Boolean
    var isContactFieldEnabled: Boolean
    var inboxExpiryMillis: Int
    var emarsysContactId: String?
    fun getCommercialSeekOffset(): Long
    fun castPreference(): Boolean
    fun isHighQualityOnMobile(): Boolean
    fun isRegionSupportVisible(): Boolean
    fun isFirstSwitchEnabled(): Boolean
    fun setFirstSwitch(enabled: Boolean)
    fun isSecondSwitchEnabled(): Boolean
    fun setSecondSwitch(enabled: Boolean)

    /**
     * The guidance level restored when parental control is switched on again; it is the last
     * level above 0 passed to setDefaultLevel.
     */
    fun getLastSelectedLevel(): Int

    /**
     * Stores the guidance age, which getDefaultPgLevel and valleNorAge read back. A level above 0
     * is also kept as the last selected level; 0 switches the guidance off.
     */
    fun setDefaultLevel(level: Int)

    // The names below are the ones the callers use for the values above.
    fun getDefaultPgLevel(): Int = parentalControlAge
    /**
     * Reading and writing go straight to parentalControlAge, so after valleNorAge = 12,
     * getDefaultPgLevel() also returns 12.
     */
    var valleNorAge: Int
        get() = parentalControlAge
        set(value) {
            parentalControlAge = value
        }
    fun getPgGuidanceLevel(): PGIconType = pgIconType
    /**
     * Property form of getPgGuidanceLevel; both return pgIconType.
     */
    val pgGuidance: PGIconType
        get() = pgIconType
    fun isParentalEnabled(): Boolean = isParentalControlEnabled
    /**
     * Writes the same flag that isParentalEnabled reads.
     */
    fun setPrefEnabled(enabled: Boolean) {
        isParentalControlEnabled = enabled
    }
    fun isRemoteSettings(): Boolean = useSettings

    /**
     * The change-PIN link; empty while none is stored.
     */
    val parentalPin: String
        get() = pinConfigUrl.orEmpty()
    /**
     * Lock time and wrong-PIN count are read-only views; the two functions below change them
     * through incrementPinWrongCounter and savePinWrongTime.
     */
    val parentalPinLockTime: Long
        get() = pinWrongTimeStamp
    val wrongParentalPinCount: Long
        get() = pinWrongCounter
    fun incrementWrongParentalPinCount() = incrementPinWrongCounter()
    fun saveParentalPinLockTime() = savePinWrongTime()

    /**
     * Clears the wrong-PIN counter only; startPinGracePeriod also starts the grace period.
     */
    fun resetParentalPinAttempts() = resetPinAttempts()
    /**
     * Returns the grace timestamp, the same value exposed as pinGraceTimeStamp.
     */
    fun getPinValidatedAt(): Long = pinGraceTimeStamp

    val activeMemberId: String
        get() = selectedId
    /**
     * The save and clear calls go through selectMember and resetSelectedId rather than assigning
     * selectedId directly.
     */
    fun getMemberId(): String = selectedId
    fun saveMemberId(memberId: String) = selectMember(memberId)
    fun clearMemberId() = resetSelectedId()
    /**
     * Property names for the two member flags; both are read-only here, so changes go through
     * areMembersEnabled and displayMembersScreenAtEachStart.
     */
    val isMembersEnabled: Boolean
        get() = areMembersEnabled
    val isMembersOnLaunchEnabled: Boolean
        get() = displayMembersScreenAtEachStart
    /**
     * Forwards to updateSsoToken, not setSsoToken, so any extra work updateSsoToken does also
     * happens for callers of this name.
     */
    fun saveSsoToken(newSsoToken: String?, timestamp: Long?) = updateSsoToken(newSsoToken, timestamp)

    /**
     * The community name selects the push credentials, so both names read it.
     */
    val credentialsKey: String
        get() = communityName
    /**
     * Returns communityName as well, so credentialsKey and communityName2 can never differ.
     */
    val communityName2: String
        get() = communityName

    /**
     * Push messaging follows the Firebase flag.
     */
    var isPushEnabled: Boolean
        get() = isFirebaseEnabled
        set(value) {
            isFirebaseEnabled = value
        }
    /**
     * Same value as liveTvCollectionName; only the spelling of the name differs.
     */
    val livetvCollectionName: String
        get() = liveTvCollectionName
    /**
     * errorConfig is true exactly when tvapiDebugMode is.
     */
    val errorConfig: Boolean
        get() = tvapiDebugMode

    /**
     * Seconds, as getCacheValidity gives them.
     */
    fun favouritesCacheTime(): Int = getCacheValidity(false)
    /**
     * Reads preferredUserAudio, while getTrackList reads getTracks; the two pairs store different
     * lists.
     */
    fun getAudioTrackList(): List<TrackPerMemberData> = preferredUserAudio
    fun setAudioTrackList(value: List<TrackPerMemberData>) {
        preferredUserAudio = value
    }
    fun getTrackList(): List<TrackPerMemberData> = getTracks()
    fun setTrackList(value: List<TrackPerMemberData>) = setTracks(value)
    fun getOtherPreferredLanguages(): List<String> = preferredAudio
    /**
     * getCastId and setCastId use the same stored chromecastId.
     */
    fun getCastId(): String? = chromecastId
    fun setCastId(value: String?) {
        chromecastId = value
    }
    /**
     * Writing this property writes isChromecastTooltipAdded, so both names always agree.
     */
    var isCastPromptShown: Boolean
        get() = isChromecastTooltipAdded
        set(value) {
            isChromecastTooltipAdded = value
        }
    /**
     * Read-only view of isCastEnabled(); changes go through setCastEnabled.
     */
    val isCastingEnabled: Boolean
        get() = isCastEnabled()
    fun getVariantSetting(): String? = getVariant()
    fun setVariantSetting(value: String?) = setVariant(value)
    /**
     * Reads and writes adReplacementDeviation without any conversion of units or range.
     */
    var adDeviation: Long
        get() = adReplacementDeviation
        set(value) {
            adReplacementDeviation = value
        }
    fun isProxyEnvironment(): Boolean = isAndroidProxy
    /**
     * Both environment properties are plain views: selectedEndpoint maps to endpoint and
     * selectedEnv to platform.
     */
    var selectedEndpoint: String?
        get() = endpoint
        set(value) {
            endpoint = value
        }

    /**
     * The environment is the stored platform.
     */
    var selectedEnv: String?
        get() = platform
        set(value) {
            platform = value
        }
    /**
     * The same integer is read by getSelectedValue and written by setQualityPreference.
     */
    fun getSelectedValue(): Int = mobileDataRestriction
    fun setQualityPreference(value: Int) {
        mobileDataRestriction = value
    }
    fun getWifiOnlyPreference(): Boolean = isWifiOnly()
    fun setWifiOnlyPreference(value: Boolean) = setWifiOnly(value)
    fun getMaxBitrate(): Int = getBitrate()
    /**
     * Follows the full data-saver resolution, so with no explicit setting it returns
     * isDataSaverDefault().
     */
    fun isBitrateLimitEnabled(): Boolean = isDataSaverEnabled()
    fun isStrictFastForwardEnabled(): Boolean = strictFFWDEnabled
    fun isThumbnailPreviewEnabled(): Boolean = isThumbnailSeekingEnabled
    /**
     * Widens the Int to Long without scaling, e.g. 5 becomes 5L; a null delay stays null.
     */
    fun trailerAutoplayDelaySeconds(): Long? = trailerAutoplayDelay?.toLong()
    fun liveTvAutoplayDelaySeconds(): Long? = liveTvAutoplayDelay?.toLong()
    /**
     * Read and write migrationInviteTimestamp directly.
     */
    fun getMigrationTimestamp(): Long = migrationInviteTimestamp
    fun setMigrationTimestamp(value: Long) {
        migrationInviteTimestamp = value
    }
    /**
     * Background time and session id are stored in the two amplitude properties; only setSessionId
     * is given here, and amplitudeSessionId itself reads it back.
     */
    fun getTimeWentBackground(): Long = amplitudeTimeWentBackground
    fun setTimeWentBackground(value: Long) {
        amplitudeTimeWentBackground = value
    }
    fun setSessionId(value: Long) {
        amplitudeSessionId = value
    }
    /**
     * Each of these three names returns an existing flag unchanged: login state, event-data
     * sending and consent.
     */
    fun isSessionOpen(): Boolean = isLoggedIn()
    fun isTrackingEnabled(): Boolean = shouldSendEventData
    fun isAnalyticsEnabled(): Boolean = isConsentGiven()
    fun isPairingModeZero(): Boolean = isPairingModeDisabled()

    /**
     * The call form of the isProspectModeEnabled setter; null stores false.
     */
    fun setProspectModeEnabled(enabled: Boolean?) {
        isProspectModeEnabled = enabled == true
    }
    /**
     * Both ad checks return the same stored flag, so VOD and channel ads cannot be switched
     * separately through these names.
     */
    fun isVodAdsEnabled(): Boolean = isAdsEnabled()
    fun isChannelAdsEnabled(): Boolean = isAdsEnabled()
    fun isShowTranslationKeys(): Boolean = showWeblateKeywords
    /**
     * Returns labelVariables as stored; no copy or filtering is applied here.
     */
    fun getTranslationPlaceholders(): Map<String, String> = labelVariables

    /**
     * The country code from the login is the country of the operator's top-level domain.
     */
    fun getTldCountry(): String? = getCountryCode()

    // Emit the selected value now and after each change that alters it, like prefsFlow.
    fun <T> subscribe(prefs: UserPreferences.() -> T): Flow<T> = prefsFlow(prefs)
    /**
     * Accepts a plain one-argument function; Kotlin lets it be passed where a receiver lambda is
     * expected, so both methods behave exactly like prefsFlow.
     */
    fun <T> observe(prefs: (UserPreferences) -> T): Flow<T> = prefsFlow(prefs)
}
