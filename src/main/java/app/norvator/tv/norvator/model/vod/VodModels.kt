/*
 * Describes what a details page draws: its buttons, each of which can nest one sub-button, and an
 * asset's rental state with the product and expiry of the rental.
 */
package app.norvator.tv.norvator.model.vod

/**
 * A button of a details page: text, icon and subtitle, its look, and whether it closes or
 * reloads the page.
 */
data class ButtonModel(
    val title: String? = null,
    val icon: String? = null,
    val subtitle: String? = null,
    val isHighlighted: Boolean = false,
    val isInactive: Boolean? = null,
    val isLarge: Boolean = false,
    val isFinishAction: Boolean = false,
    val isReloadAction: Boolean = false,
    val visible: Boolean = true,
    val subButtonModel: ButtonModel? = null,
    val hasUnfinishedStopMarker: Boolean = false,
    val shouldShowEpisodeInfo: Boolean = false
)

/**
 * Rental state of an asset: whether it is rented, the rental that grants it, and whether the rent
 * action is offered.
 */
data class RentModel(
    val isRented: Boolean,
    val shouldShowRentOption: Boolean,
    val entitlement: RentEntitlement? = null
)

/**
 * A rental, valid until the expiry time in milliseconds.
 */
data class RentEntitlement(
    val productId: String?,
    private val expiresAt: Long?
) {
    /**
     * expiresAt is private, so the expiry is read only through this getter, which returns it
     * unchanged and may return null.
     */
    fun getExpiry(): Long? = expiresAt
}
