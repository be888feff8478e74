/*
 * One Gson instance serves both calls, and parseObject throws Gson's syntax exception on malformed
 * text.
 */
package app.utils

import com.google.gson.Gson

/**
 * JSON text to and from objects, over Gson.
 */
object JsonUtils {
    private val gson = Gson()

    fun toJSONString(value: Any?): String = gson.toJson(value)

    fun <T> parseObject(json: String, type: Class<T>): T = gson.fromJson(json, type)
}
