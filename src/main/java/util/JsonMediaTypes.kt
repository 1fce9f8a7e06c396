/*
 * Parses the JSON media type once and returns that single instance.
 */
package util

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

object JsonMediaTypes {

    private val JSON = "application/json; charset=utf-8".toMediaType()

    @JvmStatic
    fun json(): MediaType = JSON
}
