/*
 * Holds one socket message: code picks its listeners, data carries the text.
 */
package com.example.netpas.websocket

data class MessageBean(
    var code:Int,
    var data:String
)
