package app.norvator.tv.norvator.model.common

/**
 * Other apps of the platform this app hands users over to, with the store page to get each one.
 */
enum class SpecificOwners(val packageName: String) {
    CANAL_PLUS_ONEAPP("app.norvator.tv.oneapp");

    val storeUrl: String
        get() = "market://details?id=$packageName"
}
