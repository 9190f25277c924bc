/*
 * Checks the drawer menu, the share and account screens, the help list, and the phone and password
 * screens. The share test builds an invite by logging in from a second device id with superiorId
 * set to the current uid, then logs in again from the first device. The share figures and the
 * account screen then show one invite. Drawer rows are clicked through clickRow, and their effects
 * are read from the next started intent, the clipboard, SpHelper or a popup.
 */
package com.example.netpas

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.netpas.MainTest.Companion.openDrawer
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.activity.AccountActivity
import com.example.netpas.ui.activity.ChangePhoneActivity
import com.example.netpas.ui.activity.ChangePsdSureActivity
import com.example.netpas.ui.activity.EmailLoginActivity
import com.example.netpas.ui.activity.FeedbackMainActivity
import com.example.netpas.ui.activity.HelpActivity
import com.example.netpas.ui.activity.MainActivity
import com.example.netpas.ui.activity.NewPhoneActivity
import com.example.netpas.ui.activity.SetPsdActivity
import com.example.netpas.ui.activity.ShareQrActivity
import com.example.netpas.ui.adapter.MineMenuAdapter
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SpHelper
import com.example.netpas.utils.SystemUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MenuTest : AppTest() {
    private fun login(params: HashMap<String, String>) {
        var done = false
        // Only the success callback ends the wait.
        HttpUtils.login(params, { done = true }, {})
        until { done }
    }

    /**
     * Class name of the intent nextStarted returns for the activity; fails if there is none.
     */
    private fun started(activity: android.app.Activity) = nextStarted(activity)!!.component!!.className

    @Test
    fun shareAndAccountShowTheInvitesAndCopyTheInviteAddress() {
        session()
        val me = DataManager.USER_INFO.uid
        val device = DataManager.DEVICE_ID
        // A login from another device id with superiorId set to this uid counts as one invite; the
        // device id is then restored and the login repeated to return to this account.
        DataManager.DEVICE_ID = "friend-device"
        login(hashMapOf("superiorId" to "$me"))
        DataManager.DEVICE_ID = device
        login(hashMapOf())
        // userInfo() reloads the counts after the invite.
        userInfo()
        val main = launch(MainActivity::class.java)
        // One invite shows as 1 person and 1 hour; the account screen below shows the same reward
        // as 60 minutes.
        assertEquals("1人", main.findViewById<TextView>(R.id.share_nine_share_num).text.toString())
        assertEquals("1小时", main.findViewById<TextView>(R.id.share_nine_share_days).text.toString())
        assertEquals(DataManager.CONFIG.shareIntr, main.findViewById<TextView>(R.id.share_nine_content).text.toString())
        main.findViewById<View>(R.id.share_nine_share_copy).performClick()
        // The invite address carries this uid as superId and partnerId 1.
        val address = "https://netpas.example.com?superId=$me&partnerId=1"
        assertEquals(address, SystemUtils.getClipboard(main))
        assertTrue(toastShown("已复制到剪切板"))
        main.findViewById<View>(R.id.share_nine_share_share).performClick()
        val qr = launch(ShareQrActivity::class.java, nextStarted(main))
        assertTrue(qr.findViewById<ImageView>(R.id.pic_qr).drawable is BitmapDrawable)
        // Clearing the clipboard first proves the QR screen's copy button writes the address
        // itself.
        SystemUtils.clearClipboard()
        qr.findViewById<View>(R.id.share_nine_share_copy).performClick()
        assertEquals(address, SystemUtils.getClipboard(qr))

        val account = launch(AccountActivity::class.java)
        // The account screen shows the uid, no bound phone, one invite and the 60-minute reward.
        assertEquals(listOf("$me", "未绑定", "1", "60分钟"),
            listOf(R.id.account_id, R.id.account_phone, R.id.account_invite, R.id.account_remind)
                .map { account.findViewById<TextView>(it).text.toString() })
        account.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(account.isFinishing)
    }

    @Test
    fun drawerMenuEntries() {
        session()
        val main = launch(MainActivity::class.java)
        openDrawer(main)
        val menu = main.findViewById<RecyclerView>(R.id.recyclerView)
        val items = (menu.adapter as MineMenuAdapter).data
        // Eight rows in this order; the first subtitle is a guest label with the uid, and the
        // hot-recommendation row starts as open.
        assertEquals(listOf("我的账号", "官方网站", "帮助中心", "绑定邮箱", "热门推荐", "线上反馈", "加入社群", "退出登录"), items.map { it.title })
        assertEquals(listOf("a游客${DataManager.USER_INFO.uid}", "打开"), listOf(items[0].subTitle, items[4].subTitle))
        clickRow(menu, "官方网站")
        assertEquals(DataManager.WEB_SITE, nextStarted(main)!!.dataString)
        clickRow(menu, "帮助中心")
        assertEquals(HelpActivity::class.java.name, started(main))
        clickRow(menu, "我的账号")
        assertEquals(AccountActivity::class.java.name, started(main))
        clickRow(menu, "线上反馈")
        assertEquals(FeedbackMainActivity::class.java.name, started(main))
        clickRow(menu, "热门推荐")
        // Closing hot recommendations relabels the row and stores 0 under IS_RECOMMEND_APP.
        clickText(main, "关闭")
        assertEquals("关闭", items[4].subTitle)
        assertEquals("0", SpHelper.get("IS_RECOMMEND_APP", ""))
        clickRow(menu, "加入社群")
        // The community row shows CONFIG.community in a popup, and the popup's open button starts
        // that address.
        assertEquals(DataManager.CONFIG.community, main.findViewById<TextView>(R.id.tv_telegram).text.toString())
        main.findViewById<View>(R.id.tv_open_tel).performClick()
        assertEquals(DataManager.CONFIG.community, nextStarted(main)!!.dataString)
        // The drawer is opened again before the last row is clicked.
        openDrawer(main)
        clickRow(menu, "绑定邮箱")
        val bind = nextStarted(main)!!
        assertEquals(EmailLoginActivity::class.java.name, bind.component!!.className)
        // The bind row starts EmailLoginActivity with type 1, the binding form.
        assertEquals("1", bind.getStringExtra("type"))
    }

    @Test
    fun helpEntriesNumberedDown() {
        session()
        val help = launch(HelpActivity::class.java)
        val list = help.findViewById<RecyclerView>(R.id.recyclerView)
        // Entries load asynchronously, and idle then lets the rows bind their text before it is
        // read.
        until { list.childCount == 3 }
        idle()
        // The list is numbered downward: the first row is entry 3 with its answer, and the third
        // row is entry 1.
        assertEquals(listOf("3.如何连接节点？", "在首页选择节点后点击中间的开关按钮。"), texts(list.getChildAt(0)))
        assertEquals("1.连接失败怎么办？", texts(list.getChildAt(2))[0])
        pagesThroughErrors(help.findViewById(R.id.refresh), list)
    }

    @Test
    fun phoneAndPasswordScreensLeadToMain() {
        // No session is set up: each screen's confirm button starts MainActivity, and its back
        // button finishes it.
        val change = launch(ChangePhoneActivity::class.java)
        change.findViewById<View>(R.id.change_phone_next).performClick()
        assertEquals(NewPhoneActivity::class.java.name, started(change))
        for ((screen, sure) in listOf(NewPhoneActivity::class.java to R.id.new_phone_sure,
                ChangePsdSureActivity::class.java to R.id.change_psd_sure, SetPsdActivity::class.java to R.id.set_psd_sure)) {
            val activity = launch(screen)
            activity.findViewById<View>(sure).performClick()
            assertEquals(MainActivity::class.java.name, started(activity))
            activity.findViewById<View>(R.id.iv_back).performClick()
            assertTrue(activity.isFinishing)
        }
    }
}
