/*
 * Wraps Context.getSharedPreferences, so every preferences file in the store is opened through
 * this one call.
 */
package app.settings.store

import android.content.Context
import android.content.SharedPreferences

/**
 * Opens the named preferences file of the application.
 */
object SharedPreferencesProvider {
    fun get(context: Context, name: String, mode: Int): SharedPreferences = context.getSharedPreferences(name, mode)
}
