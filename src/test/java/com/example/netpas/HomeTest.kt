/*
 * Drives MainActivity's home screen and NodeActivity's node list under Robolectric. It covers
 * picking a node, connecting and disconnecting, the VIP countdown, the daily gift, banners, hot
 * apps, route mode and the plug-in broadcast that switches the engine. Each test sets up with
 * session() or vipSession(), launches an activity, then waits with until for asynchronous answers
 * from the server and the service. The helpers build on one another: connected() needs the VIP
 * session, the node from useNode() and the counted VIP time before power() can reach Connected.
 * Results are read back from views, DataManager, SpHelper, ProfileManager and the server's user
 * records.
 */
package com.example.netpas

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.netpas.data.bean.AdvBean
import com.example.netpas.data.bean.NodeBean
import com.example.netpas.event.ChangeSelectedNode
import com.example.netpas.http.HttpUtils
import com.example.netpas.tasker.Settings
import com.example.netpas.ui.activity.MainActivity
import com.example.netpas.ui.activity.NodeActivity
import com.example.netpas.ui.adapter.AdvAdapter
import com.example.netpas.ui.adapter.NodeAdapter
import com.example.netpas.ui.fragment.HomeFragment
import com.example.netpas.ui.pop.LoadingPop
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SpHelper
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {
    /**
     * Gives the resource id the ImageView's drawable was created from, read through its
     * Robolectric shadow, so icons can be compared with R.mipmap ids; a view that is not an
     * ImageView fails the cast.
     */
    private fun icon(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    /**
     * The server's record for the logged-in uid; first throws if the server holds no such user.
     */
    private fun serverUser() = server.users.first { it.uid == DataManager.USER_INFO.uid }

    /**
     * Every RecyclerView with id rv under the view; on NodeActivity the VIP page comes first and
     * the SVIP page second, the order pickANode destructures them in.
     */
    private fun lists(view: View) = all<RecyclerView>(view, R.id.rv)

    // The node reaches HomeFragment as NodeActivity hands it on; HomeFragment fetches it again.
    private fun useNode(id: Int = 2) {
        // Only the id in the bean matters: its text fields are blank, so the name and host later
        // seen on the profile come from the fetch, and the wait ends once the current profile
        // exists and has a name.
        EventBus.getDefault().post(ChangeSelectedNode(NodeBean("", "", id, "", 0, "", "", 0, 1)))
        until { ProfileManager.getProfile(DataStore.profileId)?.name != null }
    }

    // HomeFragment learns the VIP time at its next one-second poll, which starts the countdown
    private fun MainActivity.vipCounted() = until { findViewById<TextView>(R.id.booster_remand).text != "剩余0分钟" }

    private fun MainActivity.power(state: BaseService.State) {
        // One tap on the central switch, then a wait for the wanted state, so the same helper both
        // starts and stops the connection.
        findViewById<View>(R.id.icon_on_off_home).performClick()
        until { connectionState == state }
    }

    // A VIP user's main screen, connected to node 2.
    private fun connected(): MainActivity {
        // The order matters: without a node or counted VIP time the power tap only shows a refusal
        // toast, as nodeVipRulesPowerRefusalsAndGiftOncePerDay checks.
        vipSession()
        val main = launch(MainActivity::class.java)
        useNode()
        main.vipCounted()
        main.power(BaseService.State.Connected)
        return main
    }

    @Test
    fun pickANode() {
        vipSession()
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.booster_line_layout).performClick()
        // The click only starts an intent; launching NodeActivity from that intent is what opens
        // the node list.
        var nodes = launch(NodeActivity::class.java, nextStarted(main))
        // Both pages load asynchronously, so the wait ends only when each list has at least one
        // row; the same wait is needed again after recreate.
        until { lists(nodes.window.decorView).all { it.adapter!!.itemCount > 0 } }
        // rebuilt from its saved state, each page keeps its VIP type
        nodes = recreate(nodes)
        until { lists(nodes.window.decorView).all { it.adapter!!.itemCount > 0 } }
        // The adapters are kept so their data and checked position can still be read after the row
        // click below.
        val (vip, svip) = lists(nodes.window.decorView).map { it.adapter as NodeAdapter }
        assertEquals(listOf("日本 01", "香港 01", "新加坡 01"), vip.data.map { it.title })
        assertEquals(listOf("美国 SVIP", "英国 SVIP"), svip.data.map { it.title })
        pagesThroughErrors(all<SmartRefreshLayout>(nodes.window.decorView, R.id.refresh)[0], lists(nodes.window.decorView)[0])
        nodes.findViewById<View>(R.id.rightBar).performClick()
        popupButton(nodes, R.id.sure)!!.performClick()

        // The second VIP row, so checkedPosition becomes 1 with the first VIP node at index 0; the
        // pick finishes NodeActivity.
        clickRow(lists(nodes.window.decorView)[0], "香港 01")
        assertEquals(1, vip.checkedPosition)
        assertTrue(nodes.isFinishing)
        // The main screen takes the title and VIP icon at once, while the profile host is written
        // later, hence the wait.
        assertEquals("香港 01", main.findViewById<TextView>(R.id.booster_line).text.toString())
        assertEquals(R.mipmap.vip, icon(main.findViewById(R.id.booster_line_img)))
        until { ProfileManager.getProfile(DataStore.profileId)?.host == "hk1.netpas.example.com" }
        // The route is the smart mode's bypass-lan-china, and the id just below the current
        // profile holds no profile.
        assertEquals("bypass-lan-china", ProfileManager.getProfile(DataStore.profileId)!!.route)
        assertNull(ProfileManager.getProfile(DataStore.profileId - 1))
    }

    @Test
    fun connectReportTrafficAndDisconnect() {
        val main = connected()
        // Connected shows the wave image, the status text and the in_conect_1 icon, and the server
        // records node 2, the default id useNode posts.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.wave_img_view1).visibility)
        assertTrue(main.findViewById<View>(R.id.tv_status).isShown)
        assertEquals(R.mipmap.in_conect_1, icon(main.findViewById(R.id.icon_on_off_home)))
        assertEquals(2, serverUser().node!!["id"].asInt)

        // With 4096 bytes received, 600 ms of main-looper time lets the home screen store this
        // total under DATA_SIZE before the stop.
        Core.rxTotal = 4096
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(4096L, SpHelper.get("DATA_SIZE", 0L))
        main.power(BaseService.State.Stopped)
        assertEquals(R.mipmap.in_connect, icon(main.findViewById(R.id.icon_on_off_home)))
        assertTrue(!main.findViewById<View>(R.id.tv_status).isShown)
        // On stop the server clears the user's node and sets usedData to the 4096 bytes, and the
        // stored total drops to 0; the -1 default in the read keeps a missing key from passing as
        // 0.
        until { serverUser().node == null && serverUser().usedData == 4096L }
        assertEquals(0L, SpHelper.get("DATA_SIZE", -1L))
    }

    @Test
    fun theEndOfVipTimeStopsTheConnection() {
        // The clock from testClock() is advanced for the one-second VIP poll, while the main
        // looper is advanced separately for the countdown and the stop.
        val clock = testClock()
        vipSession()
        val main = launch(MainActivity::class.java)
        useNode()
        // One poll tick lets HomeFragment read the VIP time before the connection is started.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        main.vipCounted()
        main.power(BaseService.State.Connected)
        // The end is set five seconds ahead in Asia/Shanghai time and written in the server's TIME
        // format, so the next poll sees under a minute left and the text switches to seconds.
        val end = LocalDateTime.now(ZoneId.of("Asia/Shanghai")).plusSeconds(5)
        DataManager.USER_INFO = DataManager.USER_INFO.copy(vipEndTime = end.format(netpas.server.NetpasServer.TIME))
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        assertTrue(main.findViewById<TextView>(R.id.booster_remand).text.endsWith("秒"))
        // Six seconds of looper time runs past the five-second end, which stops the connection and
        // resets the text to 0 minutes left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        until { main.connectionState == BaseService.State.Stopped }
        assertEquals("剩余0分钟", main.findViewById<TextView>(R.id.booster_remand).text.toString())
    }

    @Test
    fun dailyGiftThenTheVipCountdown() {
        val clock = testClock()
        session()
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.gift_img).performClick()
        // The popup offers 120 minutes of free VIP; claiming it fills vipEndTime and shows the
        // success toast.
        assertTrue(texts(main.window.decorView).contains("免费赠送您120分钟VIP"))
        popupButton(main, R.id.gift_get)!!.performClick()
        until { DataManager.USER_INFO.vipEndTime != null }
        assertTrue(toastShown("领取成功"))
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        // After one poll, 120 minutes less the time already passed remain, so the text may read 1
        // or 2 hours left and the regex accepts either.
        assertTrue(main.findViewById<TextView>(R.id.booster_remand).text.matches(Regex("剩余[12]小时")))
        assertEquals(R.mipmap.vip, icon(main.findViewById(R.id.viptag)))
        // A second tap on the same day only shows the already-claimed toast.
        main.findViewById<View>(R.id.gift_img).performClick()
        assertTrue(toastShown("今日礼包已经领取"))
    }

    @Test
    fun bannersNoticeServiceAndRefresh() {
        session()
        val main = launch(MainActivity::class.java)
        val banner1 = main.findViewById<Banner<AdvBean, AdvAdapter>>(R.id.banner1)
        val banner2 = main.findViewById<Banner<AdvBean, AdvAdapter>>(R.id.banner2)
        // Banner 1 gets two adverts, ids 1 and 3, and banner 2 gets one, id 2.
        until { banner1.adapter.realCount == 2 && banner2.adapter.realCount == 1 }
        assertEquals(setOf(1, 3), (0..1).map { (banner1.adapter as AdvAdapter).getRealData(it).id }.toSet())
        // idle lets banner 2's pager lay out its page before its first child is clicked, which
        // opens advert 2's address.
        idle()
        (banner2.viewPager2.getChildAt(0) as RecyclerView).getChildAt(0).performClick()
        assertEquals("https://netpas.example.com/adv/2", nextStarted(main)!!.dataString)
        // The marquee shows CONFIG.rollNotice and the booster_kefu button opens
        // CONFIG.onlineService.
        assertEquals(DataManager.CONFIG.rollNotice, main.findViewById<TextView>(R.id.tv_marquee).text.toString())
        main.findViewById<View>(R.id.booster_kefu).performClick()
        assertEquals(DataManager.CONFIG.onlineService, nextStarted(main)!!.dataString)

        // Claims today's gift on the server directly, so isToDayReward reaching 1 shows the
        // refresh taps reloaded the user info.
        HttpUtils.receive({}, {})
        // two taps show the loading twice, and both go once the answers are in
        repeat(2) { main.findViewById<View>(R.id.refresh).performClick() }
        until { DataManager.USER_INFO.isToDayReward == 1 }
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        // LoadingPop views are added to the content frame; none left means every loading shown was
        // taken away.
        until { (0 until content.childCount).none { content.getChildAt(it) is LoadingPop } }
    }

    @Test
    fun hotAppsOnConnectUntilClosedForGood() {
        val main = connected()
        val hot = main.findViewById<RecyclerView>(R.id.hot_recycler_view)
        clickRow(hot, "Telegram")
        assertEquals("https://telegram.org", nextStarted(main)!!.dataString)
        // The first text of the first two rows gives the list order.
        assertEquals(listOf("Telegram", "YouTube"), (0 until 2).map { texts(hot.getChildAt(it))[0] })
        main.findViewById<View>(R.id.overseas_hot_set).performClick()
        // Choosing the permanent close stores 0 under IS_RECOMMEND_APP, the same key the drawer's
        // hot-recommendation switch writes in MenuTest.
        clickText(main, "永久关闭")
        assertEquals("0", SpHelper.get("IS_RECOMMEND_APP", ""))
        // A reconnect would otherwise show the hot-app popup again; with the key at 0 no
        // overseas_hot_set button appears.
        main.power(BaseService.State.Stopped)
        main.power(BaseService.State.Connected)
        assertTrue(popupButton(main, R.id.overseas_hot_set) == null)
    }

    @Test
    fun taskerSwitchesTheEngine() {
        // Creates a profile so the broadcast can name it by id.
        val profile = ProfileManager.createProfile(Profile(0, "tasker", "h", 1, "p", "m", "bypass-lan-china"))
        val app = RuntimeEnvironment.getApplication()
        // Sends the plug-in fire-setting broadcast to this package only, with the switch state and
        // profile id in a bundle whose keys come from Settings.
        fun fire(on: Boolean) = app.sendBroadcast(Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
            .setPackage(app.packageName)
            .putExtra(Settings.EXTRA_BUNDLE, Bundle().apply {
                putBoolean(Settings.KEY_SWITCH_ON, on)
                putLong(Settings.KEY_PROFILE_ID, profile.id)
            }))
        fire(true)
        // idle delivers the broadcast and lets the service reach Connected, with
        // DataStore.profileId switched to the named profile.
        idle()
        assertEquals(BaseService.State.Connected, Core.state)
        assertEquals(profile.id, DataStore.profileId)
        fire(false)
        idle()
        assertEquals(BaseService.State.Stopped, Core.state)
    }

    @Test
    fun nodeVipRulesPowerRefusalsAndGiftOncePerDay() {
        session()
        val main = launch(MainActivity::class.java)
        // A session without VIP and without a node: the first tap asks for a node, and once
        // HomeFragment.node is set directly the tap asks for VIP instead.
        main.findViewById<View>(R.id.icon_on_off_home).performClick()
        assertTrue(toastShown("请选择节点"))
        HomeFragment.node = (NodeBean("", "", 1, "", 0, "香港 01", "", 0, 1))
        main.findViewById<View>(R.id.icon_on_off_home).performClick()
        assertTrue(toastShown("请先开通VIP"))

        var refused: String? = null
        // The server refuses node 1 to a user without that VIP type, and the error callback
        // carries its message.
        HttpUtils.getNode(1, {}, { refused = it })
        until { refused == "请先开通该类型VIP" }
        // The first claim succeeds and the second, started from its success callback, is refused
        // as already claimed, so the gift is once per day.
        HttpUtils.receive({ HttpUtils.receive({}, { refused = it }) }, {})
        until { refused == "今日礼包已经领取" }

        val nodes = launch(NodeActivity::class.java)
        until { lists(nodes.window.decorView).all { it.adapter!!.itemCount > 0 } }
        // userInfo() reloads the user after the gift, yet the SVIP row is still refused with the
        // need-this-type toast.
        userInfo()
        clickRow(lists(nodes.window.decorView)[1], "美国 SVIP")
        assertTrue(toastShown("请先开通该类型VIP"))
        // With vipEndTime in the past the VIP row is refused as expired and NodeActivity stays
        // open, unlike the accepted pick in pickANode.
        DataManager.USER_INFO = DataManager.USER_INFO.copy(vipEndTime = "2020-01-01 00:00:00")
        clickRow(lists(nodes.window.decorView)[0], "日本 01")
        assertTrue(toastShown("您的VIP已过期"))
        assertTrue(!nodes.isFinishing)
    }

    @Test
    fun routeModeRebuildsTheProfile() {
        vipSession()
        val main = launch(MainActivity::class.java)
        useNode()
        // Global mode rebuilds the profile with the custom-rules-user route and relabels the
        // button; smart mode switches it back to bypass-lan-china.
        main.findViewById<View>(R.id.tv_setting_model).performClick()
        clickText(main, "全局加速")
        until { ProfileManager.getProfile(DataStore.profileId)?.route == "custom-rules-user" }
        assertEquals("全局加速", main.findViewById<TextView>(R.id.tv_setting_model).text.toString())
        main.findViewById<View>(R.id.tv_setting_model).performClick()
        clickText(main, "智能加速")
        until { ProfileManager.getProfile(DataStore.profileId)?.route == "bypass-lan-china" }
    }
}
