/*
 * Declares the full set of analytics events the app can record, with arguments ranging from
 * assets, AssetData, player cues and swipe directions to page titles and plain strings. Nearly
 * every member is abstract, so each implementation decides what an event sends and where;
 * NoOpAnalyticsEvents is one that discards them all. The trailing default methods only forward to
 * abstract members, so overriding a target such as eventPlay also changes what its alias trackPlay
 * records. reset is the one event-free hook and has an empty default body.
 */
package app.analytics

import amplitude.AmplitudeParams
import android.os.Bundle
import app.norvator.tv.norvator.model.player.EventTimelineCue
import app.norvator.tv.norvator.model.tvapi.AssetData
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import filter.ChannelFilter
import navigation.Direction

interface AnalyticsEvents {

    fun trackAssetInfo(shortAsset: ShortAsset?)

    fun trackBack(prevPage: String?)

    fun trackPageView(pageTitle: String?)

    /**
     * Only shortAsset is required; every other argument has a default here, and since Kotlin lets
     * overrides inherit but not restate defaults, any call through this interface gets false or
     * null for what it omits.
     */
    fun eventPlay(shortAsset: ShortAsset?, prevPage: String? = null, continueWatching: Boolean = false, isFavourite: Boolean? = null, isFromSuggestion: Boolean = false, amplitudeParamsInterface: AmplitudeParams? = null, assetData: AssetData? = null, isCasting: Boolean = false)

    fun trackFavourite(shortAsset: ShortAsset?, isFavourite: Boolean?, amplitudeParamsInterface: AmplitudeParams?, eventAsset: ShortAsset?, isFromSearch: Boolean)

    fun trackRecord(name: String, asset: ShortAsset, recordType: ChannelFilter.RecordType)

    fun trackRemoval(shouldRemove: Boolean, shortAsset: ShortAsset?)

    fun trackAppStart()

    fun trackAssetAction(shortAsset: ShortAsset?)

    fun trackAssetOpened(shortAsset: ShortAsset?)

    fun trackCustom(name: String, params: Map<String, String>?)

    fun trackKeys(keys: List<String>)

    fun trackSeason(season: String, asset: ShortAsset?)

    fun trackChecked(checked: Boolean)

    /**
     * option and set default to null, so a call giving only event passes both as null to the
     * implementation.
     */
    fun sendGDPR(event: String, option: String? = null, set: Boolean? = null)

    fun trackLogin(loginType: String, community: String, loginAttempt: Int)

    fun trackLogout()

    fun trackSessionStart()

    fun eventMember(eventName: String, avatarUrl: String? = null)

    fun trackOptionChanged(optionValue: String)

    fun trackVersion(currentVersion: String?)

    fun trackName(name: String)

    fun trackPlaying(isCurrentlyPlaying: Boolean)

    fun trackNavigation(navId: String?, pageTitle: String?)

    fun trackFilter(pageTitle: String?, filterType: String, filter: String?)

    fun trackOption(prevPage: String?, optionValue: String)

    fun trackOptionValue(optionValue: String)

    fun trackAssetSelected(shortAsset: ShortAsset)

    fun trackEpisode(episode: ShortAsset?, shortAsset: ShortAsset?, pageTitle: String?)

    fun trackPrevPage(prevPage: String?)

    fun trackAssetEvent(eventName: String, eventAsset: ShortAsset?, mainAsset: ShortAsset?, fallbackAsset: ShortAsset?, prevPage: String?, isFavourite: Boolean?)

    fun trackBundle(eventName: String, assetData: Bundle)

    fun eventPlayerButtonLanguage(shortAsset: ShortAsset?, mainAsset: ShortAsset?, activeAudioTrack: String?, activeTextTrack: String?, isCasting: Boolean = false)

    fun trackContentOwner(type: String?, contentOwner: String?)

    fun trackFlush()

    fun trackPageTransition(pageTitle: String, prevPage: String)

    fun trackAssetShown(shortAsset: ShortAsset?)

    fun trackPageTitle(pageTitle: String?)

    fun trackRefresh()

    fun trackParams(eventName: String, params: Bundle)

    fun trackPackage(packageId: String?)

    fun trackPackageRemoved(packageId: String?)

    fun eventPlayerExtendedData(eventName: String, assetData: AssetData, isCasting: Boolean = false)

    fun eventPlayerGesturesSwipe(direction: Direction, source: String, isCasting: Boolean = false)

    fun eventWhatsClicked(newCue: EventTimelineCue?, isCasting: Boolean = false)

    fun eventWhatsDisplayed(newCue: EventTimelineCue?, isCasting: Boolean = false)

    fun eventPlayerScrubberAction(assetData: AssetData?, isCasting: Boolean = false)

    fun trackPlaybackError(assetData: AssetData?, playDuration: String?, errorCode: String?, errorDescription: String?)

    fun trackRowRender(rowInternalName: String, rowRender: RenderType?, internalId: String?, deviceName: String?, shortAsset: ShortAsset?, trackingData: AmplitudeParams?)

    fun trackPageError(pageId: String, errorCode: String?, errorDescription: String?)

    fun eventPlayerButtonRewindOrForward(eventName: String, contentOwner: String?, isCasting: Boolean = false)

    fun trackPageEvent(deviceName: String?, assetIdentifier: String?, analyticsParams: AmplitudeParams?, assetTitle: String?, programTitle: String?)

    fun trackSearch(query: String, count: Int)

    /**
     * Every argument after eventName defaults to null, so a bare call carries no asset, series,
     * page or quality.
     */
    fun eventDownload(eventName: String, programOrEpisode: ShortAsset? = null, series: ShortAsset? = null, prevPage: String? = null, downloadQuality: String? = null)

    /**
     * The empty default body lets implementations that keep no state skip overriding it.
     */
    fun reset() {}

    // Other names callers use for the events above.

    fun trackEvent(eventName: String, params: Map<String, String>? = null) = trackCustom(eventName, params)

    /**
     * Forwards all eight arguments in the same order to eventPlay; unlike eventPlay, only
     * isCasting has a default here, so callers must supply the other seven.
     */
    fun trackPlay(shortAsset: ShortAsset?, prevPage: String?, continueWatching: Boolean, isFavourite: Boolean?, isFromSuggestion: Boolean, amplitudeParamsInterface: AmplitudeParams?, assetData: AssetData?, isCasting: Boolean = false) =
        eventPlay(shortAsset, prevPage, continueWatching, isFavourite, isFromSuggestion, amplitudeParamsInterface, assetData, isCasting)

    /**
     * Forwards unchanged to eventPlayerGesturesSwipe, so a zap and a swipe reach the
     * implementation as the same call.
     */
    fun trackChannelZap(direction: Direction, source: String, isCasting: Boolean = false) =
        eventPlayerGesturesSwipe(direction, source, isCasting)

    /**
     * Passes only the name, so eventMember receives its default null avatarUrl.
     */
    fun trackMembersEvent(eventName: String) = eventMember(eventName)

    fun trackMember(eventName: String, avatarUrl: String?) = eventMember(eventName, avatarUrl)

    /**
     * Records a favourite with isFavourite true, no AmplitudeParams, no event asset and
     * isFromSearch false; removeFavourite below differs only in passing false.
     */
    fun addFavourite(shortAsset: ShortAsset?) = trackFavourite(shortAsset, true, null, null, false)

    fun removeFavourite(shortAsset: ShortAsset?) = trackFavourite(shortAsset, false, null, null, false)

}
