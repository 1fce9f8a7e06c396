/*
 * Turns player models into the strings that analytics report; a channel with no current programme
 * falls back to its own id.
 */
package utils

import android.content.Context
import app.norvator.tv.norvator.model.player.SmartLibError
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel

/**
 * The id analytics report for the asset: a channel is reported by its current programme.
 */
fun ShortAsset.analyticsContentId(): String = (this as? ShortChannel)?.now?.id ?: id

fun Context.appName(): String = applicationInfo.loadLabel(packageManager).toString()

/**
 * The translation key and error code of a streaming-session error: the error's text when it is a
 * key, and its code.
 */
fun SmartLibError?.mapToStringKey(): Pair<String?, String?> =
    Pair(this?.string?.takeIf { it.startsWith(TRANSLATION_KEY_PREFIX) }, this?.code?.toString())

/**
 * An error text "sg.x" is kept as the key while "Timeout" gives null first; a null error gives a
 * pair of two nulls.
 */
private const val TRANSLATION_KEY_PREFIX = "sg."
