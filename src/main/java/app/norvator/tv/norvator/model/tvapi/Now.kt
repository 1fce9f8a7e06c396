package app.norvator.tv.norvator.model.tvapi

/**
 * Property form of [getNow].
 */
val now: Long
    get() = getNow()
