/*
 * Stand-in for the shadowsocks service states (com.github.shadowsocks.bg); see Core.kt.
 */
package com.github.shadowsocks.bg

object BaseService {
    enum class State(val canStop: Boolean = false) {
        Idle,
        Connecting(true),
        Connected(true),
        Stopping,
        Stopped
    }
}
