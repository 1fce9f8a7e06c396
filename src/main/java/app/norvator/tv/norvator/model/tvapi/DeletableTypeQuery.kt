package app.norvator.tv.norvator.model.tvapi

/**
 * Plain-function form of [String.getDeletableTypeForReminder], for callers that pass the query.
 */
fun getDeletableTypeForReminder(query: String): DeletableType? = query.getDeletableTypeForReminder()
