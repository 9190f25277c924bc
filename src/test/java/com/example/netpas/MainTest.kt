/*
 * Covers MainActivity's tabs, start notice and drawer, logging out, the handling of an expired
 * token, and SocketClient's heartbeat and reconnect cycle. Timed work runs on the clock from
 * testClock(), so each test advances that clock by whole ticks and then waits with until for
 * results that land on other threads. openDrawer sits in the companion object so MenuTest can
 * reuse it.
 */
package com.example.netpas

import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.example.netpas.event.DrawerSwitch
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.activity.EmailLoginActivity
import com.example.netpas.ui.activity.MainActivity
import com.example.netpas.utils.DataManager
import com.example.netpas.websocket.MessageBean
import com.example.netpas.websocket.MessageListener
import com.example.netpas.websocket.MessageType
import com.example.netpas.websocket.SocketClient
import com.google.android.material.tabs.TabLayout
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainTest : AppTest() {
    companion object {
        /**
         * Opens the drawer as MineFragment's menu button does; the frames that slide it in are
         * played by hand, as nothing draws here.
         */
        fun AppTest.openDrawer(main: MainActivity) {
            EventBus.getDefault().post(DrawerSwitch(true))
            val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
            until {
                // computeScroll steps the drawer's slide on each check, so the loop both plays the
                // animation and tests whether it has ended.
                drawer.computeScroll()
                drawer.isDrawerOpen(Gravity.START)
            }
        }
    }

    @Test
    fun tabsDrawerNoticeAndTheUserInfoHeartbeat() {
        val clock = testClock()
        session()
        val main = launch(MainActivity::class.java)
        assertEquals(3, main.findViewById<TabLayout>(R.id.tab_layout).tabCount)
        // Three tabs, with the middle page selected at start.
        assertEquals(1, main.findViewById<ViewPager2>(R.id.vp2).currentItem)
        // The start notice popup arrives asynchronously and shows CONFIG.startNotice.
        until { popupButton(main, R.id.tv_sure) != null }
        assertEquals(DataManager.CONFIG.startNotice, main.findViewById<TextView>(R.id.tv_content).text.toString())

        openDrawer(main)

        var claimed = false
        // Claims the gift on the server directly; the local user info still shows 0 until the
        // heartbeat reloads it.
        HttpUtils.receive({ claimed = true }, {})
        until { claimed }
        assertEquals(0, DataManager.USER_INFO.isToDayReward)
        // 20 seconds of clock time reaches the next user-info refresh, which brings isToDayReward
        // to 1.
        clock.advanceTimeBy(20, TimeUnit.SECONDS)
        until { DataManager.USER_INFO.isToDayReward == 1 }
    }

    @Test
    fun logoutAndAnExpiredSessionLeadToLogin() {
        session()
        val main = launch(MainActivity::class.java)
        openDrawer(main)
        clickRow(main.findViewById(R.id.recyclerView), "退出登录")
        assertTrue(texts(main.window.decorView).contains("是否退出登录"))
        main.findViewById<Button>(R.id.dialog_common_sure).performClick()
        // Confirming logout finishes MainActivity and starts EmailLoginActivity with type 0.
        idle()
        assertTrue(main.isFinishing)
        val login = nextStarted(main)!!
        assertEquals(EmailLoginActivity::class.java.name, login.component!!.className)
        assertEquals("0", login.getStringExtra("type"))

        val again = launch(MainActivity::class.java)
        // With an expired token the user-info call makes the app show a login-error dialog, and
        // its confirm button leads back to the login screen.
        DataManager.TOKEN = "expired"
        HttpUtils.userInfo({}, {})
        until { texts(again.window.decorView).contains("登录错误") }
        again.findViewById<android.view.View>(R.id.dialog_common_sure).performClick()
        idle()
        assertEquals(EmailLoginActivity::class.java.name, nextStarted(again)!!.component!!.className)
    }

    // onOpen starts the heartbeat just after the socket reports open
    private fun opened() {
        until { SocketClient.client.isOpen }
        Thread.sleep(300)
    }

    @Test
    fun socketAnswersHeartbeatsDispatchesByCodeAndReconnects() {
        val clock = testClock()
        // Callbacks arrive on the socket's thread, so heard is only read and written under its
        // lock.
        val heard = ArrayList<Int>()
        val listener = object : MessageListener {
            override fun onSocketMessage(messageBean: MessageBean) {
                synchronized(heard) { heard.add(messageBean.code) }
            }
        }
        SocketClient.setOnMessageListener(MessageType.HEARTBEAT.code, listener)
        // The listener is also registered for code 99, yet heard holds only the heartbeat code, so
        // nothing arrives for 99.
        SocketClient.setOnMessageListener(99, listener)
        SocketClient.init(server.socketUrl)
        opened()
        // One 10-second tick sends a heartbeat, and its answer reaches the listener once.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        until { synchronized(heard) { heard.size == 1 } }
        assertEquals(listOf(MessageType.HEARTBEAT.code), heard)

        // a close that close() did not make, as an unanswered heartbeat makes, is mended at the
        // next tick, and the heartbeat goes on
        SocketClient.client.connection.close(1000)
        until { SocketClient.client.isClosed }
        Thread.sleep(300)
        // The tick after the close opens a new connection.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        opened()
        // Each of two more ticks adds one answer, bringing heard to 2 and then 3.
        repeat(2) {
            clock.advanceTimeBy(10, TimeUnit.SECONDS)
            until { synchronized(heard) { heard.size == 2 + it } }
            // the client's own listener, after ours, marks the answer that the next tick reads
            Thread.sleep(300)
        }
        // A further tick after answered heartbeats leaves the connection open.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        assertTrue(SocketClient.client.isOpen)

        // After close() the client stays closed through three more 10-second ticks, so only a
        // close not made by close() is mended.
        SocketClient.close()
        SocketClient.removeOnMessageListener(listener)
        until { SocketClient.client.isClosed }
        clock.advanceTimeBy(30, TimeUnit.SECONDS)
        assertTrue(SocketClient.client.isClosed)
    }
}
