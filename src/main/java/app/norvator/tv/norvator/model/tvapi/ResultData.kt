@file:JvmName("ResultData")

package app.norvator.tv.norvator.model.tvapi

/**
 * The data of a success; null for either error.
 */
val <T> Result<T>.data: T?
    get() = (this as? SuccessResult)?.data
