/*
 * Backs the Kotlin properties of UserPreferences with SharedPreferences entries. Every read
 * fetches the string stored under the key and runs parse on it, and every write runs format and
 * applies the result. The factory functions below pair a parse and a format for booleans, numbers,
 * strings and JSON lists. Nothing is cached, so every property access reads the preferences again.
 */
package app.settings.store

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A preference stored as text under [key] in the store's SharedPreferences. A missing key reads as
 * [default]; writing null removes the key.
 */
class PrefDelegate<T>(
    private val key: String,
    private val default: T,
    private val parse: (String) -> T,
    private val format: (T) -> String
) : ReadWriteProperty<UserPreferences, T> {

    /**
     * getString throws when the key holds a value that is not a string, so each key must only ever
     * be written as text.
     */
    override fun getValue(thisRef: UserPreferences, property: KProperty<*>): T =
        thisRef.getSharedPreferences().getString(key, null)?.let(parse) ?: default

    override fun setValue(thisRef: UserPreferences, property: KProperty<*>, value: T) {
        val editor = thisRef.getSharedPreferences().edit()
        // format is only ever called with a non-null value.
        if (value == null) editor.remove(key) else editor.putString(key, format(value))
        editor.apply()
    }
}

/**
 * Only the text "true", in any letter case, reads as true; any other text reads as false.
 */
fun booleanPref(key: String, default: Boolean): PrefDelegate<Boolean> =
    PrefDelegate(key, default, { it.toBoolean() }, { it.toString() })

fun boolPref(key: String): PrefDelegate<Boolean> = booleanPref(key, false)

fun nullableBooleanPref(key: String, default: Boolean?): PrefDelegate<Boolean?> =
    PrefDelegate(key, default, { it.toBoolean() }, { it.toString() })

/**
 * Serves both String and String? properties; T follows the property's type.
 */
@Suppress("UNCHECKED_CAST")
fun <T : String?> stringPref(key: String, default: T): PrefDelegate<T> =
    PrefDelegate(key, default, { it as T }, { it.orEmpty() })

/**
 * Text that is not a number reads as the default, so "12a" with a default of 0 gives 0.
 */
fun intPreference(key: String, default: Int): PrefDelegate<Int> =
    PrefDelegate(key, default, { it.toIntOrNull() ?: default }, { it.toString() })

fun intPref(key: String): PrefDelegate<Int> = intPreference(key, 0)

fun longPreference(key: String, default: Long): PrefDelegate<Long> =
    PrefDelegate(key, default, { it.toLongOrNull() ?: default }, { it.toString() })

fun longPref(key: String): PrefDelegate<Long> = longPreference(key, 0L)

fun stringListPref(key: String): PrefDelegate<List<String>> =
    PrefDelegate(key, emptyList(), { Gson().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) }, { Gson().toJson(it) })

fun intListPref(key: String, default: List<Int>): PrefDelegate<List<Int>> =
    PrefDelegate(key, default, { Gson().fromJson<List<Int>>(it, object : TypeToken<List<Int>>() {}.type) }, { Gson().toJson(it) })
