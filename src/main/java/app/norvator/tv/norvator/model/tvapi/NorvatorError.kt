/*
 * Errors as the server describes them. ErrorMapper builds a NorvatorError from an error answer,
 * and NorvatorErrorResult and ViewState.NorvatorError carry it on to the screens.
 */
package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.player_stats.ErrorLevel

/**
 * An error described by the server: a translation label with its parameters, the code shown to
 * the user, the raw message and whether the call may be retried.
 */
data class NorvatorError(
    val label: String?,
    val userCode: String?,
    val message: String,
    val labelParams: List<String>? = null,
    val errorLevel: ErrorLevel? = null,
    val retry: Boolean = false,
    val solution: ErrorSolution? = null
)

/**
 * What the server proposes to get past the error, e.g. the devices that can be removed.
 */
data class ErrorSolution(
    val deviceList: DeviceList?
)

/**
 * The devices listed in a solution; currentDeviceId is optional and the list may be empty.
 */
data class DeviceList(
    val currentDeviceId: String?,
    val devices: List<Device>
)

/**
 * A listed device; its name may be missing, and removable tells whether it may be offered for
 * removal.
 */
data class Device(
    val id: String,
    val name: String?,
    val removable: Boolean
)
