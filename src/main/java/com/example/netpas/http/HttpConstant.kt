package com.example.netpas.http

object HttpConstant {
    /**
     * The Api domain: it serves /baseurl.json, which names BASE_URL. The netpas.api setting
     * points it at the backend on this machine.
     */
    var API: String = System.getProperty("netpas.api", "http://127.0.0.1:8080")

    /**
     * Base of every relative request and of the image paths the server hands out; set by
     * HttpUtils.getApiUrl.
     */
    var BASE_URL: String = ""

    /**
     * The backend's socket, set by the netpas.socket setting.
     */
    var SOCKET_URL: String = System.getProperty("netpas.socket", "ws://127.0.0.1:8081")
}
