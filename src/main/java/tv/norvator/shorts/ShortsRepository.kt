/*
 * Needs an asset transaction, media parameters factory, application, bandwidth meter and track
 * controller to be built, and keeps none of them as a property.
 */
package tv.norvator.shorts

import android.app.Application
import app.bandwidth.BandwidthMeter
import app.data.AssetTransaction
import app.norvator.tv.norvator.model.player.MediaParametersFactory
import playback.TrackController

class ShortsRepository(
    transaction: AssetTransaction,
    mediaParametersFactory: MediaParametersFactory,
    application: Application,
    bandwidthMeter: BandwidthMeter,
    trackController: TrackController
)
