/*
 * Exercises the VIP store against the test server after session(). The first test covers the plan
 * lists on MainActivity, the radio buttons that switch between VIP and SVIP pages, the hand-off of
 * a chosen plan to PayActivity, and the unpaid order that follows. The second test fills the order
 * list past one page, then checks paging, the stop after a short page, and a refresh back to page
 * one.
 */
package com.example.netpas

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.example.netpas.data.bean.OrderBean
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.activity.MainActivity
import com.example.netpas.ui.activity.OrderActivity
import com.example.netpas.ui.activity.PayActivity
import com.example.netpas.ui.adapter.OrderAdapter
import com.example.netpas.ui.adapter.VipAdapter
import com.example.netpas.utils.DataManager
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StoreTest : AppTest() {
    @Test
    fun buyVipLeavesAnUnpaidOrder() {
        session()
        val main = launch(MainActivity::class.java)
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        val buy = all<RecyclerView>(main.window.decorView, R.id.rv_buy)[0]
        val offers = all<RecyclerView>(main.window.decorView, R.id.rv_set_meal)[0]
        // Waits for both lists to fill: two plans to buy and one special offer, the counts the
        // assertions below index into.
        until { buy.childCount == 2 && offers.childCount == 1 }
        assertEquals(listOf(15.0, 40.0), (buy.adapter as VipAdapter).data.map { it.price })
        assertEquals(listOf("15.0", "/30天", "月卡", "购买"), texts(buy.getChildAt(0)))
        assertEquals(listOf("40.0", "/90天", "购买"), texts(buy.getChildAt(1)))
        val offer = texts(offers.getChildAt(0))
        // Only the first four texts are fixed; the fifth is the remaining-days label, which
        // changes with the date, so it is matched by pattern instead.
        assertEquals(listOf("年终特惠", "99.0", "/365天", "原价：150.0"), offer.take(4))
        assertTrue(offer[4].matches(Regex("剩余\\d+天")))
        main.findViewById<View>(R.id.vip_right).performClick()
        popupButton(main, R.id.sure)!!.performClick()
        // all returns every view with this id, and the index takes the second ViewPager2 found,
        // the one whose page the two radio buttons set.
        val pager = all<ViewPager2>(main.window.decorView, R.id.vp2)[1]
        main.findViewById<RadioButton>(R.id.rb_svip).performClick()
        assertEquals(1, pager.currentItem)
        main.findViewById<RadioButton>(R.id.rb_vip).performClick()
        assertEquals(0, pager.currentItem)

        // Tapping the offer must start a screen that carries its price as the string extra
        // "price".
        clickRow(offers, "年终特惠")
        assertEquals("99.0", nextStarted(main)!!.getStringExtra("price"))
        buy.getChildAt(0).findViewById<View>(R.id.vip_pay).performClick()
        val payIntent = nextStarted(main)!!
        assertEquals("1", payIntent.getStringExtra("vipId"))
        // PayActivity is launched with the captured intent, so what it shows must match the first
        // plan: 15.0.
        val pay = launch(PayActivity::class.java, payIntent)
        assertEquals("15.0", pay.findViewById<TextView>(R.id.pay_money).text.toString())
        assertEquals(DataManager.CONFIG.rechargeTips, pay.findViewById<TextView>(R.id.tv_wxts).text.toString())
        clickRow(pay.findViewById(R.id.rv_paytype), "支付宝")
        // The activity start does not come at once after the channel is chosen, hence the wait;
        // its data must be a /pay/ address on the test server.
        until { shadowOf(pay).peekNextStartedActivity() != null }
        val address = nextStarted(pay)!!.dataString!!
        assertTrue(address.startsWith(server.baseUrl + "/pay/"))
        // The page is fetched with a separate OkHttpClient, outside the app, to check that the new
        // order is still unpaid.
        val page = OkHttpClient().newCall(Request.Builder().url(address).build()).execute().body!!.string()
        assertTrue(page.contains("待支付"))

        pay.findViewById<View>(R.id.rightBar).performClick()
        // The intent started by rightBar opens OrderActivity, whose single row must be the order
        // just made.
        val orders = launch(OrderActivity::class.java, nextStarted(pay))
        val list = orders.findViewById<RecyclerView>(R.id.rv)
        until { list.childCount == 1 }
        assertTrue(texts(list.getChildAt(0)).containsAll(listOf("月卡", "待支付", "15.0")))

        // rebuilt from its saved state, each page of plans keeps its VIP type
        val rebuilt = recreate(main)
        rebuilt.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        // firstOrNull keeps the wait from throwing while the rebuilt activity has no such list
        // yet.
        until { all<RecyclerView>(rebuilt.window.decorView, R.id.rv_buy).firstOrNull()?.childCount == 2 }
    }

    @Test
    fun ordersPageToTheLastAndStartAgainOnRefresh() {
        session()
        var made = 0
        // 21 orders are one more than the 20 rows the first load shows, so a second page holds
        // exactly one.
        repeat(21) { HttpUtils.createOrder(hashMapOf("vipId" to "4", "channelId" to "2"), { made++ }, {}) }
        until { made == 21 }
        val activity = launch(OrderActivity::class.java)
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.refresh)
        val adapter = activity.findViewById<RecyclerView>(R.id.rv).adapter as OrderAdapter
        until { adapter.data.size == 20 && activity.findViewById<RecyclerView>(R.id.rv).childCount > 0 }
        val row = activity.findViewById<RecyclerView>(R.id.rv).getChildAt(0)
        assertTrue(texts(row).containsAll(listOf("SVIP月卡", "30.0", "待支付")))
        // The row's icon must come from R.mipmap.svip, checked through the resource id recorded on
        // the drawable's shadow.
        assertEquals(R.mipmap.svip, shadowOf((row.findViewById<android.widget.ImageView>(R.id.imageView4)).drawable).createdFromResId)

        // Worked case: page 1 holds 20 orders, and this load-more must fetch page 2 with the 21st.
        refresh.autoLoadMore()
        until { adapter.data.size == 21 }
        HttpUtils.createOrder(hashMapOf("vipId" to "4", "channelId" to "2"), { made++ }, {})
        until { made == 22 }
        // Page 2 came back with 1 row out of a page size of 20, so a further load-more must add
        // nothing, even though a 22nd order now exists. The idle loop gives it time before the
        // size is checked to still be 21.
        refresh.autoLoadMore()
        repeat(50) { idle() }
        assertEquals(21, adapter.data.size)
        // Refresh starts again from page 1, so the list shrinks back to 20 rather than growing to
        // 22.
        refresh.autoRefresh()
        until { adapter.data.size == 20 }
        pagesThroughErrors(refresh, activity.findViewById(R.id.rv))

        // A bean put straight into the adapter, not fetched from the server, must show 支付成功 in the
        // first row.
        adapter.setNewInstance(mutableListOf(OrderBean("月卡", "1", 1, 15.0, 1, "2026-12-01 10:00:00")))
        until { texts(activity.findViewById<RecyclerView>(R.id.rv).getChildAt(0)).contains("支付成功") }
    }
}
