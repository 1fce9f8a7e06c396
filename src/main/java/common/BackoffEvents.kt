package common

import app.di.members.BackoffEvent
import app.norvator.tv.norvator.model.common.BackoffOSDData

/**
 * Raises a back-off notice for the screen that shows it.
 */
suspend fun BackoffEvent.emitBackoff(data: BackoffOSDData) = emit(data)
