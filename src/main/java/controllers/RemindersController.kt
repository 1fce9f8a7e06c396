/*
 * Implementations load reminders as a Result; TvApiRemindersController reads them from the TV API.
 */
package controllers

import app.norvator.tv.norvator.model.tvapi.Result

/**
 * Where the user's reminders are known: the assets they asked to be reminded of.
 */
interface RemindersController {
    suspend fun getReminders(): Result<List<Reminder>>

    /** A reminder set on the asset [id]. */
    data class Reminder(val id: String)
}
