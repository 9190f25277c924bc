package com.example.netpas.websocket

/**
 * Socket frame codes; MessageBean.code picks the listeners.
 */
enum class MessageType(val code: Int) {
    HEARTBEAT(0)
}
