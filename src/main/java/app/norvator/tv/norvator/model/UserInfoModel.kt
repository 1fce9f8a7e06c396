package app.norvator.tv.norvator.model

/**
 * The user's entitlements (products and offers) with the stored e-mail, as handed to analytics.
 */
data class UserInfoModel(
    val products: List<*>?,
    val offers: List<*>?,
    val email: String?
)
