/*
 * Implements the app's analytics events by turning each call into an event name and a list of
 * key-value pairs, then logging it through the Amplitude session handler with the stored user id.
 * The overrides build their pairs from fixed keys and from props extensions. These flatten a
 * ShortAsset, AssetData, AmplitudeParams, EventTimelineCue or Bundle into pairs and accept a null
 * receiver, so a missing object adds keys with null values, which log then drops.
 * trackSessionStart and reset start the Amplitude session; trackFlush does nothing, and every
 * other method logs one event.
 */
package app.tracking

import amplitude.AmplitudeParams
import android.os.Bundle
import app.analytics.AmplitudeSessionHandler
import app.analytics.AnalyticsEvents
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.settings.store.UserPreferences
import filter.ChannelFilter
import navigation.Direction

/**
 * Sends each analytics event with its properties through the Amplitude session, as the user the
 * preferences hold. Properties without a value are left out.
 */
class AmplitudeAnalyticsHelper(
    private val sharedPrefs: UserPreferences,
    private val sessionHandler: AmplitudeSessionHandler
) : AnalyticsEvents {

    /**
     * The pairs are collected into a map, so a key given twice keeps its last value. In eventPlay,
     * for example, the previous_page from the params is replaced by the prevPage argument. Nulls
     * are filtered after that, so a null later value removes the key rather than falling back to
     * the earlier value. The user id is read again on every event.
     */
    private fun log(eventType: String, vararg properties: Pair<String, Any?>) {
        sessionHandler.logEvent(eventType, properties.toMap().filterValues { it != null }, sharedPrefs.getUserId())
    }

    /**
     * The prefix builds the key names, so one event can carry several assets: "asset_id" by
     * default, or "series_id" and "episode_id" with a prefix. A null asset still yields three
     * pairs, all with null values.
     */
    private fun ShortAsset?.props(prefix: String = "asset"): Array<Pair<String, Any?>> =
        arrayOf("${prefix}_id" to this?.id, "${prefix}_title" to this?.title, "${prefix}_type" to this?.type?.type)

    /**
     * The program or episode goes under the default asset keys and the series under the series
     * keys; a null AssetData gives six null pairs, which log drops.
     */
    private fun AssetData?.props(): Array<Pair<String, Any?>> =
        this?.programOrEpisode.props() + this?.series.props("series")

    /**
     * Ten keys, all with null values when no params are passed.
     */
    private fun AmplitudeParams?.props(): Array<Pair<String, Any?>> = arrayOf(
        "previous_page" to this?.previousPage,
        "feed_name" to this?.amplitudeFeedName,
        "feed_id" to this?.amplitudeFeedId,
        "feed_position" to this?.amplitudeFeedPos,
        "content_position" to this?.amplitudeContentPos,
        "search_query" to this?.amplitudeSearchQuery,
        "search_result_count" to this?.amplitudeSearchResultCount,
        "result_vod_count" to this?.amplitudeResultVodCount,
        "search_item_position" to this?.amplitudeSearchItemPosition,
        "discovery_row_position" to this?.tvApiDiscoveryRowPosition
    )

    private fun EventTimelineCue?.props(): Array<Pair<String, Any?>> =
        arrayOf("cue_id" to this?.id, "cue_title" to this?.title, "cue_position" to this?.position)

    /**
     * Every bundle entry becomes a string through toString, so nested bundles or arrays go in as
     * their text; entries with a null value are dropped later in log.
     */
    private fun Bundle.props(): Array<Pair<String, Any?>> =
        keySet().map { it to get(it)?.toString() }.toTypedArray()

    override fun trackAssetInfo(shortAsset: ShortAsset?) = log("asset_info", *shortAsset.props())

    override fun trackBack(prevPage: String?) = log("back", "previous_page" to prevPage)

    override fun trackPageView(pageTitle: String?) = log("page_view", "page_title" to pageTitle)

    /**
     * The spread order matters because later keys win. The asset keys from assetData overwrite
     * those from shortAsset, and prevPage overwrites the params' previous page. A null later value
     * removes the key.
     */
    override fun eventPlay(shortAsset: ShortAsset?, prevPage: String?, continueWatching: Boolean, isFavourite: Boolean?, isFromSuggestion: Boolean, amplitudeParamsInterface: AmplitudeParams?, assetData: AssetData?, isCasting: Boolean) =
        log("play", *shortAsset.props(), *amplitudeParamsInterface.props(), *assetData.props(), "previous_page" to prevPage,
            "continue_watching" to continueWatching, "favourite" to isFavourite, "from_suggestion" to isFromSuggestion, "casting" to isCasting)

    /**
     * A null or false isFavourite logs a removal. The event asset uses event_asset keys, so it
     * does not clash with the main asset.
     */
    override fun trackFavourite(shortAsset: ShortAsset?, isFavourite: Boolean?, amplitudeParamsInterface: AmplitudeParams?, eventAsset: ShortAsset?, isFromSearch: Boolean) =
        log(if (isFavourite == true) "favourite_add" else "favourite_remove", *shortAsset.props(), *eventAsset.props("event_asset"),
            *amplitudeParamsInterface.props(), "from_search" to isFromSearch)

    /**
     * The caller supplies the event name, and the record type is logged as its toString text.
     */
    override fun trackRecord(name: String, asset: ShortAsset, recordType: ChannelFilter.RecordType) =
        log(name, *asset.props(), "record_type" to recordType.toString())

    override fun trackRemoval(shouldRemove: Boolean, shortAsset: ShortAsset?) = log("removal", *shortAsset.props(), "remove" to shouldRemove)

    override fun trackAppStart() = log("app_start")

    override fun trackAssetAction(shortAsset: ShortAsset?) = log("asset_action", *shortAsset.props())

    override fun trackAssetOpened(shortAsset: ShortAsset?) = log("asset_opened", *shortAsset.props())

    /**
     * Null params log the name with no properties.
     */
    override fun trackCustom(name: String, params: Map<String, String>?) = log(name, *params.orEmpty().toList().toTypedArray())

    /**
     * A list of "a" and "b" is sent as "a,b". An empty list gives an empty string, which is kept,
     * because only nulls are filtered.
     */
    override fun trackKeys(keys: List<String>) = log("keys", "keys" to keys.joinToString(","))

    override fun trackSeason(season: String, asset: ShortAsset?) = log("season", *asset.props(), "season" to season)

    override fun trackChecked(checked: Boolean) = log("checked", "checked" to checked)

    /**
     * The event name comes from the caller; a null option or set is left out.
     */
    override fun sendGDPR(event: String, option: String?, set: Boolean?) = log(event, "option" to option, "set" to set)

    override fun trackLogin(loginType: String, community: String, loginAttempt: Int) =
        log("login", "login_type" to loginType, "community" to community, "login_attempt" to loginAttempt)

    override fun trackLogout() = log("logout")

    /**
     * Starts the session first, then logs session_start through the handler.
     */
    override fun trackSessionStart() {
        sessionHandler.startSession()
        log("session_start")
    }

    override fun eventMember(eventName: String, avatarUrl: String?) = log(eventName, "avatar_url" to avatarUrl)

    override fun trackOptionChanged(optionValue: String) = log("option_changed", "option" to optionValue)

    override fun trackVersion(currentVersion: String?) = log("version", "version" to currentVersion)

    override fun trackName(name: String) = log(name)

    override fun trackPlaying(isCurrentlyPlaying: Boolean) = log("playing", "playing" to isCurrentlyPlaying)

    override fun trackNavigation(navId: String?, pageTitle: String?) = log("navigation", "nav_id" to navId, "page_title" to pageTitle)

    override fun trackFilter(pageTitle: String?, filterType: String, filter: String?) =
        log("filter", "page_title" to pageTitle, "filter_type" to filterType, "filter" to filter)

    override fun trackOption(prevPage: String?, optionValue: String) = log("option", "previous_page" to prevPage, "option" to optionValue)

    override fun trackOptionValue(optionValue: String) = log("option_value", "option" to optionValue)

    override fun trackAssetSelected(shortAsset: ShortAsset) = log("asset_selected", *shortAsset.props())

    override fun trackEpisode(episode: ShortAsset?, shortAsset: ShortAsset?, pageTitle: String?) =
        log("episode", *episode.props("episode"), *shortAsset.props(), "page_title" to pageTitle)

    override fun trackPrevPage(prevPage: String?) = log("previous_page", "previous_page" to prevPage)

    /**
     * The first non-null of eventAsset, mainAsset and fallbackAsset supplies the asset keys; with
     * all three null, those keys are left out.
     */
    override fun trackAssetEvent(eventName: String, eventAsset: ShortAsset?, mainAsset: ShortAsset?, fallbackAsset: ShortAsset?, prevPage: String?, isFavourite: Boolean?) =
        log(eventName, *(eventAsset ?: mainAsset ?: fallbackAsset).props(), "previous_page" to prevPage, "favourite" to isFavourite)

    override fun trackBundle(eventName: String, assetData: Bundle) = log(eventName, *assetData.props())

    /**
     * The main asset uses main_asset keys, so both assets appear side by side.
     */
    override fun eventPlayerButtonLanguage(shortAsset: ShortAsset?, mainAsset: ShortAsset?, activeAudioTrack: String?, activeTextTrack: String?, isCasting: Boolean) =
        log("player_button_language", *shortAsset.props(), *mainAsset.props("main_asset"), "audio_track" to activeAudioTrack,
            "text_track" to activeTextTrack, "casting" to isCasting)

    override fun trackContentOwner(type: String?, contentOwner: String?) = log("content_owner", "type" to type, "content_owner" to contentOwner)

    /**
     * Events go out as they are logged, so there is nothing held to flush.
     */
    override fun trackFlush() {}

    override fun trackPageTransition(pageTitle: String, prevPage: String) =
        log("page_transition", "page_title" to pageTitle, "previous_page" to prevPage)

    override fun trackAssetShown(shortAsset: ShortAsset?) = log("asset_shown", *shortAsset.props())

    override fun trackPageTitle(pageTitle: String?) = log("page_title", "page_title" to pageTitle)

    override fun trackRefresh() = log("refresh")

    override fun trackParams(eventName: String, params: Bundle) = log(eventName, *params.props())

    override fun trackPackage(packageId: String?) = log("package", "package_id" to packageId)

    override fun trackPackageRemoved(packageId: String?) = log("package_removed", "package_id" to packageId)

    override fun eventPlayerExtendedData(eventName: String, assetData: AssetData, isCasting: Boolean) =
        log(eventName, *assetData.props(), "casting" to isCasting)

    /**
     * The direction is logged as its toString text.
     */
    override fun eventPlayerGesturesSwipe(direction: Direction, source: String, isCasting: Boolean) =
        log("player_gesture_swipe", "direction" to direction.toString(), "source" to source, "casting" to isCasting)

    override fun eventWhatsClicked(newCue: EventTimelineCue?, isCasting: Boolean) = log("whats_clicked", *newCue.props(), "casting" to isCasting)

    override fun eventWhatsDisplayed(newCue: EventTimelineCue?, isCasting: Boolean) = log("whats_displayed", *newCue.props(), "casting" to isCasting)

    override fun eventPlayerScrubberAction(assetData: AssetData?, isCasting: Boolean) =
        log("player_scrubber", *assetData.props(), "casting" to isCasting)

    override fun trackPlaybackError(assetData: AssetData?, playDuration: String?, errorCode: String?, errorDescription: String?) =
        log("playback_error", *assetData.props(), "play_duration" to playDuration, "error_code" to errorCode, "error_description" to errorDescription)

    /**
     * The deviceName argument is logged under page_title. The asset keys and the ten params keys
     * share no names with the earlier keys, so they only add entries.
     */
    override fun trackRowRender(rowInternalName: String, rowRender: RenderType?, internalId: String?, deviceName: String?, shortAsset: ShortAsset?, trackingData: AmplitudeParams?) =
        log("row_render", "row" to rowInternalName, "render_type" to rowRender?.name, "internal_id" to internalId,
            "page_title" to deviceName, *shortAsset.props(), *trackingData.props())

    override fun trackPageError(pageId: String, errorCode: String?, errorDescription: String?) =
        log("page_error", "page_id" to pageId, "error_code" to errorCode, "error_description" to errorDescription)

    override fun eventPlayerButtonRewindOrForward(eventName: String, contentOwner: String?, isCasting: Boolean) =
        log(eventName, "content_owner" to contentOwner, "casting" to isCasting)

    /**
     * Arguments go under keys other than their names: deviceName as previous_page, assetIdentifier
     * as page_title, assetTitle as type and programTitle as internal_id.
     */
    override fun trackPageEvent(deviceName: String?, assetIdentifier: String?, analyticsParams: AmplitudeParams?, assetTitle: String?, programTitle: String?) =
        log("page_event", "previous_page" to deviceName, "page_title" to assetIdentifier, *analyticsParams.props(),
            "type" to assetTitle, "internal_id" to programTitle)

    override fun trackSearch(query: String, count: Int) = log("search", "query" to query, "count" to count)

    /**
     * The series keys carry the series prefix, so the program id and the series id both appear.
     */
    override fun eventDownload(eventName: String, programOrEpisode: ShortAsset?, series: ShortAsset?, prevPage: String?, downloadQuality: String?) =
        log(eventName, *programOrEpisode.props(), *series.props("series"), "previous_page" to prevPage, "download_quality" to downloadQuality)

    /**
     * A reset (a log-out) starts a new session.
     */
    override fun reset() = sessionHandler.startSession()
}
