package app.norvator.tv.norvator.model.tvapi_login.device

import app.norvator.tv.norvator.model.tvapi.Device

/**
 * The device limit is reached: the message label, this device and the devices the user may
 * remove.
 */
data class RemoveDeviceModel(
    val label: String?,
    val currentDeviceId: String?,
    val devices: List<Device>
)
