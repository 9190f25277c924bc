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
import com.example.netpas.utils.SpHelper
import com.github.shadowsocks.Core
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.time.Duration
import netpas.server.NetpasServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        // SpHelper keeps the first test's preferences in this class loader: empty them and start
        // the application over, so each test begins as a first start
        SpHelper.clear()
        RuntimeEnvironment.getApplication().onCreate()
    }

    @After
    fun stopServer() {
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        idle()
        server.stop()
        RxJavaPlugins.reset()
    }

    /**
     * Timers on rxjava's computation scheduler (heartbeats, countdown polls) then run only as the
     * test moves this scheduler's clock.
     */
    fun testClock() = TestScheduler().also { clock -> RxJavaPlugins.setComputationSchedulerHandler { clock } }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /**
     * The activity as the system builds it again from its saved state, after a rotation say.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T =
        (controllers.first { it.get() === activity } as ActivityController<T>).recreate().get()

    /**
     * A list screen while the backend answers with errors: a pull to refresh empties the list and
     * a load of the next page ends. Once the backend answers again, a refresh fills the list.
     */
    fun pagesThroughErrors(refresh: SmartRefreshLayout, list: androidx.recyclerview.widget.RecyclerView) {
        val address = HttpConstant.BASE_URL
        HttpConstant.BASE_URL = "$address/gone"
        refresh.autoRefresh()
        until { refresh.state == RefreshState.None }
        idle()
        assertEquals(0, list.childCount)
        refresh.autoLoadMore()
        until { refresh.state == RefreshState.None }
        HttpConstant.BASE_URL = address
        refresh.autoRefresh()
        until { list.childCount > 0 }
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

    fun apiAddress() {
        var done = false
        HttpUtils.getApiUrl({ done = true }, {})
        until { done }
    }

    /**
     * A session as the launcher makes it: address, config, guest login, user info.
     */
    fun session() {
        var done = false
        HttpUtils.getApiUrl({ HttpUtils.config({ HttpUtils.login(hashMapOf(), { HttpUtils.userInfo({ done = true }, {}) }, {}) }, {}) }, {})
        until { done }
        idle()
    }

    /**
     * A session whose user has claimed the first daily gift: VIP type 1 for a while.
     */
    fun vipSession() {
        session()
        var claimed = false
        HttpUtils.receive({ claimed = true }, {})
        until { claimed }
        userInfo()
    }

    /**
     * Clicks the last shown view with this text (a popup lies over the screen's own views).
     */
    fun clickText(activity: Activity, text: String) {
        fun find(view: View): List<View> =
            (if (view is ViewGroup) (0 until view.childCount).flatMap { find(view.getChildAt(it)) } else emptyList()) +
                listOfNotNull(view.takeIf { it is TextView && it.isShown && it.text.toString() == text })
        until { find(activity.window.decorView).isNotEmpty() }
        find(activity.window.decorView).last().performClick()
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

    /**
     * Clicks the row of a list that shows the text.
     */
    fun clickRow(list: androidx.recyclerview.widget.RecyclerView, text: String) {
        until { (0 until list.childCount).any { texts(list.getChildAt(it)).contains(text) } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }.performClick()
        idle()
    }

    /**
     * Every view with this id under root, in layout order (pages of a pager each hold their own).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> all(root: View, id: Int): List<T> =
        (if (root.id == id) listOf(root as T) else emptyList()) +
            (if (root is ViewGroup) (0 until root.childCount).flatMap { all<T>(root.getChildAt(it), id) } else emptyList())

    fun popupButton(activity: Activity, id: Int): View? = activity.findViewById<View>(id)?.takeIf { it.isShown }
}
