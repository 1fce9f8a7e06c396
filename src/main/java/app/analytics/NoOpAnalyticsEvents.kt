/*
 * Implements every abstract AnalyticsEvents member with an empty body, so any event sent through
 * it is dropped with no side effect and nothing is kept between calls. The interface's forwarding
 * defaults such as trackPlay, trackEvent and addFavourite are not overridden; they call the empty
 * methods here and so record nothing either. Default argument values are not restated on the
 * overrides because Kotlin takes them from the interface declaration, and calls through either
 * type receive them. An instance can stand wherever an AnalyticsEvents is required and no events
 * should go out.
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

/**
 * Has no constructor parameters or fields, so every instance behaves identically.
 */
class NoOpAnalyticsEvents : AnalyticsEvents {
    override fun trackAssetInfo(shortAsset: ShortAsset?) {}

    override fun trackBack(prevPage: String?) {}

    override fun trackPageView(pageTitle: String?) {}

    /**
     * Also reached through the interface's trackPlay, which forwards its eight arguments here
     * unchanged.
     */
    override fun eventPlay(shortAsset: ShortAsset?, prevPage: String?, continueWatching: Boolean, isFavourite: Boolean?, isFromSuggestion: Boolean, amplitudeParamsInterface: AmplitudeParams?, assetData: AssetData?, isCasting: Boolean) {}

    /**
     * addFavourite and removeFavourite from the interface both end here.
     */
    override fun trackFavourite(shortAsset: ShortAsset?, isFavourite: Boolean?, amplitudeParamsInterface: AmplitudeParams?, eventAsset: ShortAsset?, isFromSearch: Boolean) {}

    override fun trackRecord(name: String, asset: ShortAsset, recordType: ChannelFilter.RecordType) {}

    override fun trackRemoval(shouldRemove: Boolean, shortAsset: ShortAsset?) {}

    override fun trackAppStart() {}

    override fun trackAssetAction(shortAsset: ShortAsset?) {}

    override fun trackAssetOpened(shortAsset: ShortAsset?) {}

    /**
     * Also the target of the interface's trackEvent default, so those calls are discarded too.
     */
    override fun trackCustom(name: String, params: Map<String, String>?) {}

    override fun trackKeys(keys: List<String>) {}

    override fun trackSeason(season: String, asset: ShortAsset?) {}

    override fun trackChecked(checked: Boolean) {}

    override fun sendGDPR(event: String, option: String?, set: Boolean?) {}

    override fun trackLogin(loginType: String, community: String, loginAttempt: Int) {}

    override fun trackLogout() {}

    override fun trackSessionStart() {}

    /**
     * trackMembersEvent and trackMember both forward here, the former with a null avatarUrl.
     */
    override fun eventMember(eventName: String, avatarUrl: String?) {}

    override fun trackOptionChanged(optionValue: String) {}

    override fun trackVersion(currentVersion: String?) {}

    override fun trackName(name: String) {}

    override fun trackPlaying(isCurrentlyPlaying: Boolean) {}

    override fun trackNavigation(navId: String?, pageTitle: String?) {}

    override fun trackFilter(pageTitle: String?, filterType: String, filter: String?) {}

    override fun trackOption(prevPage: String?, optionValue: String) {}

    override fun trackOptionValue(optionValue: String) {}

    override fun trackAssetSelected(shortAsset: ShortAsset) {}

    override fun trackEpisode(episode: ShortAsset?, shortAsset: ShortAsset?, pageTitle: String?) {}

    override fun trackPrevPage(prevPage: String?) {}

    override fun trackAssetEvent(eventName: String, eventAsset: ShortAsset?, mainAsset: ShortAsset?, fallbackAsset: ShortAsset?, prevPage: String?, isFavourite: Boolean?) {}

    override fun trackBundle(eventName: String, assetData: Bundle) {}

    override fun eventPlayerButtonLanguage(shortAsset: ShortAsset?, mainAsset: ShortAsset?, activeAudioTrack: String?, activeTextTrack: String?, isCasting: Boolean) {}

    override fun trackContentOwner(type: String?, contentOwner: String?) {}

    override fun trackFlush() {}

    override fun trackPageTransition(pageTitle: String, prevPage: String) {}

    override fun trackAssetShown(shortAsset: ShortAsset?) {}

    override fun trackPageTitle(pageTitle: String?) {}

    override fun trackRefresh() {}

    override fun trackParams(eventName: String, params: Bundle) {}

    override fun trackPackage(packageId: String?) {}

    override fun trackPackageRemoved(packageId: String?) {}

    override fun eventPlayerExtendedData(eventName: String, assetData: AssetData, isCasting: Boolean) {}

    /**
     * trackChannelZap forwards here as well.
     */
    override fun eventPlayerGesturesSwipe(direction: Direction, source: String, isCasting: Boolean) {}

    override fun eventWhatsClicked(newCue: EventTimelineCue?, isCasting: Boolean) {}

    override fun eventWhatsDisplayed(newCue: EventTimelineCue?, isCasting: Boolean) {}

    override fun eventPlayerScrubberAction(assetData: AssetData?, isCasting: Boolean) {}

    override fun trackPlaybackError(assetData: AssetData?, playDuration: String?, errorCode: String?, errorDescription: String?) {}

    /**
     * These parameter names differ from the interface's rowInternalName, rowRender, deviceName and
     * trackingData; Kotlin resolves named arguments by the declared type at the call site, so
     * callers holding an AnalyticsEvents must use the interface names.
     */
    override fun trackRowRender(rowTitle: String, renderType: RenderType?, internalId: String?, pageTitle: String?, shortAsset: ShortAsset?, amplitudeParamsInterface: AmplitudeParams?) {}

    override fun trackPageError(pageId: String, errorCode: String?, errorDescription: String?) {}

    override fun eventPlayerButtonRewindOrForward(eventName: String, contentOwner: String?, isCasting: Boolean) {}

    /**
     * The same applies here: the interface names these deviceName, assetIdentifier,
     * analyticsParams, assetTitle and programTitle.
     */
    override fun trackPageEvent(prevPage: String?, pageTitle: String?, amplitudeParamsInterface: AmplitudeParams?, type: String?, internalId: String?) {}

    override fun trackSearch(query: String, count: Int) {}

    override fun eventDownload(eventName: String, programOrEpisode: ShortAsset?, series: ShortAsset?, prevPage: String?, downloadQuality: String?) {}

    /**
     * Restates the interface's empty default; removing it would not change behaviour.
     */
    override fun reset() {}

}
