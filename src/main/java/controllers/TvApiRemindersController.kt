/*
 * Fetches the assets of the reminders query through ResultFactory.safeApiCall and turns each asset
 * id into a Reminder.
 */
package controllers

import app.api.TvApiService
import app.di.members.ResultFactory
import app.norvator.tv.norvator.model.tvapi.Result

/**
 * The user's reminders as the TV API lists them, under the query "reminders".
 */
class TvApiRemindersController(private val tvApiService: TvApiService) : RemindersController {

    override suspend fun getReminders(): Result<List<RemindersController.Reminder>> = ResultFactory.safeApiCall {
        // A missing list gives no reminders; assets without an id are skipped, and the rest keep
        // their order.
        tvApiService.getAssets(REMINDERS_QUERY).assets.orEmpty().mapNotNull { it.id }.map { RemindersController.Reminder(it) }
    }

    private companion object {
        const val REMINDERS_QUERY = "reminders"
    }
}
