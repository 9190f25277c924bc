/*
 * Shares a single Gson instance for every conversion to and from JSON.
 */
package com.example.netpas.utils

import com.google.gson.Gson

object GsonUtil {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson2Object(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
