/*
 * Stand-in for the shadowsocks service connection (com.github.shadowsocks.aidl); see Core.kt. It
 * binds to the in-process Core and, while a bandwidth timeout above 0 is set, reports Core.rxTotal
 * at that interval.
 */
package com.github.shadowsocks.aidl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore

class TrafficStats(val rxTotal: Long)

interface IShadowsocksService {
    /**
     * The ordinal of the current BaseService.State.
     */
    val state: Int
}

/**
 * listenForDeath is never used here and onBinderDied is never called, whereas the library links to
 * the service binder's death and reports it.
 */
class ShadowsocksConnection(private val listenForDeath: Boolean = false) {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats)
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected()
        fun onBinderDied()
    }

    private var callback: Callback? = null
    private var bandwidthTimeout = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val service = object : IShadowsocksService {
        override val state get() = Core.state.ordinal
    }
    private val traffic = object : Runnable {
        override fun run() {
            callback?.trafficUpdated(DataStore.profileId, TrafficStats(Core.rxTotal))
            handler.postDelayed(this, bandwidthTimeout)
        }
    }

    fun connect(context: Context, callback: Callback) {
        if (this.callback != null) return
        this.callback = callback
        Core.callbacks.add(callback)
        handler.post { if (this.callback === callback) callback.onServiceConnected(service) }
    }

    fun disconnect(context: Context) {
        callback?.let { Core.callbacks.remove(it) }
        callback = null
        handler.removeCallbacks(traffic)
    }

    fun setBandwidthTimeout(timeout: Long) {
        bandwidthTimeout = timeout
        handler.removeCallbacks(traffic)
        // A timeout set before connect is not picked up by connect, so reports start only on a
        // later call; the library starts listening once bound.
        if (timeout > 0 && callback != null) handler.postDelayed(traffic, timeout)
    }
}
