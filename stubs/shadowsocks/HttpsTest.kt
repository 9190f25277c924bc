/*
 * Stand-in for the shadowsocks connection test (com.github.shadowsocks.net); see Core.kt. With no
 * tunnel to measure, it tells whether the service is connected.
 */
package com.github.shadowsocks.net

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

class HttpsTest : ViewModel() {
    class Status(private val text: String, private val error: Boolean) {
        fun retrieve(setStatus: (CharSequence) -> Unit, errorCallback: (String) -> Unit) =
            if (error) errorCallback(text) else setStatus(text)
    }

    val status = MutableLiveData<Status>()

    fun testConnection() {
        status.value = if (Core.state == BaseService.State.Connected) Status("已连接", false) else Status("未连接", true)
    }
}
