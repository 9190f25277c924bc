/*
 * Stand-in for the shadowsocks settings (com.github.shadowsocks.preference), kept in memory; see
 * Core.kt.
 */
package com.github.shadowsocks.preference

import androidx.preference.PreferenceDataStore

interface OnPreferenceDataStoreChangeListener {
    fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String)
}

/**
 * Settings that tell their listeners of each change.
 */
class PublicStore : PreferenceDataStore() {
    /**
     * Values live only in this map and are lost with the process, unlike shadowsocks, which keeps
     * its settings in a database.
     */
    private val values = HashMap<String, Long>()
    private val listeners = LinkedHashSet<OnPreferenceDataStoreChangeListener>()

    override fun getLong(key: String, defValue: Long) = values[key] ?: defValue

    override fun putLong(key: String, value: Long) {
        values[key] = value
        listeners.toList().forEach { it.onPreferenceDataStoreChanged(this, key) }
    }

    fun registerChangeListener(listener: OnPreferenceDataStoreChangeListener) = listeners.add(listener)

    fun unregisterChangeListener(listener: OnPreferenceDataStoreChangeListener) = listeners.remove(listener)
}

object DataStore {
    val publicStore = PublicStore()

    var profileId: Long
        get() = publicStore.getLong("profileId", 0L)
        set(value) = publicStore.putLong("profileId", value)
}
