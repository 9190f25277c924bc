/*
 * Stand-in for the shadowsocks VPN engine (com.github.shadowsocks.*), which no registry here
 * serves and which is not rebuilt: it tunnels nothing. It keeps the profiles and moves the
 * service state, telling every connected ShadowsocksConnection.Callback on the main thread.
 */
package com.github.shadowsocks

import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore

object Core {
    /**
     * Bytes received through the tunnel so far. Nothing is tunnelled here, so only a caller that
     * plays the traffic adds to it.
     */
    @Volatile
    var rxTotal = 0L

    @Volatile
    var state = BaseService.State.Idle
        private set

    internal val callbacks = LinkedHashSet<ShadowsocksConnection.Callback>()
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Connects with the selected profile; without one it stops again at once.
     */
    fun startService() {
        if (state.canStop) return
        move(BaseService.State.Connecting)
        if (ProfileManager.getProfile(DataStore.profileId) == null) move(BaseService.State.Stopped, "no profile selected")
        else move(BaseService.State.Connected)
    }

    fun stopService() {
        if (!state.canStop) return
        move(BaseService.State.Stopping)
        move(BaseService.State.Stopped)
    }

    /**
     * A running service takes up the selected profile.
     */
    fun reloadService() {
        if (state.canStop) move(BaseService.State.Connected)
    }

    fun switchProfile(id: Long) {
        DataStore.profileId = id
    }

    private fun move(newState: BaseService.State, msg: String? = null) {
        state = newState
        val name = ProfileManager.getProfile(DataStore.profileId)?.name
        handler.post { callbacks.toList().forEach { it.stateChanged(newState, name, msg) } }
    }
}
