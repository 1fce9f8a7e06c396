package viewstate

import app.norvator.tv.norvator.model.tvapi.ViewState

/**
 * The data of a Populated state; null for every other state.
 */
fun <T> ViewState<T>.unwrap(): T? = (this as? ViewState.Populated)?.data
