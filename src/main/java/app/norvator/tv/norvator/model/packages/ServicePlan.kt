package app.norvator.tv.norvator.model.packages

/**
 * A plan that can be bought in the store.
 */
data class ServicePlan(
    val productId: String,
    val title: String?,
    val price: String?
)
