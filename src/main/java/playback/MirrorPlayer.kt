package playback

import app.cast.CastDevicesRepository
import app.cast.player.CastPlayerBase
import app.data.AssetTransaction
import app.settings.store.UserPreferences
import kotlinx.coroutines.CoroutineScope
import mirror.MirrorHandler

/**
 * The player that plays on the device the screen is mirrored to. The receiving device is not part
 * of this app, so the part that talks to it is left to its subclass.
 */
abstract class MirrorPlayer(
    scope: CoroutineScope,
    mirrorHandler: MirrorHandler,
    tvApiTransaction: AssetTransaction,
    castDevicesRepository: CastDevicesRepository,
    sharedPrefs: UserPreferences
) : CastPlayerBase(scope, mirrorHandler, tvApiTransaction, castDevicesRepository, sharedPrefs)
