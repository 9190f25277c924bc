/*
 * Receives each parsed socket message registered under its code.
 */
package com.example.netpas.websocket

interface MessageListener {

    fun onSocketMessage(messageBean: MessageBean)

}
