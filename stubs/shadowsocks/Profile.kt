/*
 * Stand-in for the shadowsocks profiles (com.github.shadowsocks.database), kept in memory; see
 * Core.kt.
 */
package com.github.shadowsocks.database

data class Profile(
    var id: Long,
    var name: String?,
    var host: String,
    var remotePort: Int,
    var password: String,
    var method: String,
    var route: String
)

object ProfileManager {
    private val profiles = LinkedHashMap<Long, Profile>()
    private var nextId = 1L

    /**
     * Stores the profile under a new id, which it then carries.
     */
    fun createProfile(profile: Profile): Profile {
        profile.id = nextId++
        profiles[profile.id] = profile
        return profile
    }

    fun getProfile(id: Long): Profile? = profiles[id]

    fun clear() = profiles.clear()
}
