package com.example.netpas

import android.widget.Button
import com.example.netpas.ui.activity.MainActivity
import com.example.netpas.ui.activity.SplashActivity
import com.example.netpas.utils.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun launcherShowsItsScreenAndTheAgreement() {
        val splash = launch(SplashActivity::class.java)
        assertTrue(texts(splash.window.decorView).contains("netpas"))
        until { splash.findViewById<Button>(R.id.dialog_common_sure) != null }
        assertTrue(texts(splash.window.decorView).contains("服务协议和隐私政策"))
    }
}
