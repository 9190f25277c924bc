/*
 * Stores values in the private "default" shared preferences and reads them back by the type of the
 * caller's default, saving other objects as JSON. The token, superior id and recommend setters
 * write both DataManager and storage, and getToken loads the token back.
 */
package com.example.netpas.utils

import android.content.Context
import com.example.netpas.base.appContext
import com.example.netpas.constant.CacheConstants

object SpHelper {
    val sp by lazy { appContext.getSharedPreferences("default", Context.MODE_PRIVATE) }
    fun put(key: String, value: Any) {
        val edit = sp.edit()
        // The value's runtime type picks the typed putter, and any other type is saved as a JSON
        // string. apply writes to disk without waiting.
        when (value) {
            is Int -> edit.putInt(key, value)
            is Long -> edit.putLong(key, value)
            is Float -> edit.putFloat(key, value)
            is Boolean -> edit.putBoolean(key, value)
            is String -> edit.putString(key, value)
            else -> edit.putString(key, GsonUtil.toJson(value))
        }.apply()
    }

    fun find(key: String): Boolean {
        return sp.contains(key)
    }

    fun setToken(value: String) {
        DataManager.TOKEN = value
        put(CacheConstants.TOKEN, value)
    }

    fun setSuperId(value: String) {
        DataManager.SUPERIOR_ID = value
        put(CacheConstants.SUPERIOR_ID, value)
    }

    fun setIsRecommendApp(value: String) {
        DataManager.IS_RECOMMEND_APP = value
        put(CacheConstants.IS_RECOMMEND_APP, value)
    }

    fun getToken() {
        DataManager.TOKEN = get(CacheConstants.TOKEN, "")
    }
    inline fun <reified T> get(key: String, default: T): T {
        if (!find(key))
            return default
        with(sp) {
            // The default's type chooses the getter, so it must match the type the value was put
            // with.
            return when (default) {
                is Int -> getInt(key, default) as T
                is Long -> getLong(key, default) as T
                is Float -> getFloat(key, default) as T
                is Boolean -> getBoolean(key, default) as T
                is String -> getString(key, default) as T
                else -> GsonUtil.fromJson2Object(getString(key, ""), T::class.java)
            }
        }
    }

    fun remove(key: String): Boolean {
        // An absent key counts as removed, so true is returned either way.
        if (!find(key)) return true
        sp.edit().remove(key).apply()
        return true
    }

    fun clear() {

        sp.edit().clear().apply()

    }
}
