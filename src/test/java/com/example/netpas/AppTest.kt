package com.example.netpas

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.netpas.http.HttpConstant
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.fragment.HomeFragment
import com.example.netpas.utils.DataManager
import com.github.shadowsocks.Core
import java.time.Duration
import netpas.server.NetpasServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Each test gets its own stand-in server on a loopback port, the app pointed at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: NetpasServer
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        server = NetpasServer().start()
        HttpConstant.API = server.baseUrl
        HttpConstant.SOCKET_URL = server.socketUrl
        HomeFragment.node = null
        Core.rxTotal = 0
    }

    @After
    fun stopServer() {
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        idle()
        server.stop()
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /**
     * Runs the main thread's due work and lets 10 ms of its clock pass.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))

    /**
     * Works the main thread until the check holds (the requests run on other threads).
     */
    fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    fun toastShown(text: String): Boolean {
        idle()
        return ShadowToast.getTextOfLatestToast() == text
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /**
     * A session as the launcher makes it: address, config, guest login, user info.
     */
    fun session() {
        var done = false
        HttpUtils.getApiUrl({ HttpUtils.config({ HttpUtils.login(hashMapOf(), { HttpUtils.userInfo({ done = true }, {}) }, {}) }, {}) }, {})
        until { done }
        idle()
    }

    fun userInfo() {
        var done = false
        HttpUtils.userInfo({ done = true }, {})
        until { done }
        idle()
    }

    fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else if (view is TextView && view.isShown) listOf(view.text.toString()) else emptyList()

    fun vipMinutes() = DataManager.vipRemainingTime / 60
}
