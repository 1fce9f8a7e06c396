package adsdata

/**
 * Ads of the stream on the cast receiver.
 */
class AdsCastData

/**
 * Cue points of the stream on the cast receiver.
 */
class CuePointsData

/**
 * Fast-forward limits of the stream on the cast receiver.
 */
class FastForwardRestrictions
