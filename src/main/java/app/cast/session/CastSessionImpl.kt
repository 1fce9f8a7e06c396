package app.cast.session

import app.cast.CastSession
import app.cast.device.CastDeviceController

/**
 * The cast session, driven through the device controller.
 */
class CastSessionImpl(private val castDeviceController: CastDeviceController) : CastSession
