/*
 * Exercises the helpers without a server. It covers RSA round trips, the paging adapter's status
 * and no-more-data handling with its click debounce, stored settings, page parameters, the
 * clipboard, date and time text, random text and the countdown. Each test builds what it needs
 * itself. idle advances the main looper's clock, by 20 ms by default, so that posted and delayed
 * work runs.
 */
package com.example.netpas

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.classic.common.MultipleStatusView
import com.example.netpas.data.bean.HelpBean
import com.example.netpas.data.bean.PageBean
import com.example.netpas.data.bean.UserBean
import com.example.netpas.ui.adapter.HelperAdapter
import com.example.netpas.utils.CountDownHelper
import com.example.netpas.utils.RSAUtils
import com.example.netpas.utils.SpHelper
import com.example.netpas.utils.StrUtils
import com.example.netpas.utils.SystemUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.security.KeyPairGenerator
import java.time.Duration
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private fun idle(millis: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Lets the test see whether the layout offers more pages.
     */
    class Refresh(context: Context) : SmartRefreshLayout(context) {
        // Reads the layout's inherited mFooterNoMoreData so that the assertions can see whether
        // paging has ended.
        val noMoreData get() = mFooterNoMoreData
    }

    @Test
    fun rsaRoundTripsLongAndNonAsciiText() {
        // Generates a fresh 1024-bit key pair and encodes each half as the Base64 string RSAUtils
        // takes.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val public = Base64.getEncoder().encodeToString(keys.public.encoded)
        val private = Base64.getEncoder().encodeToString(keys.private.encoded)
        // Multi-byte characters make the text span several blocks, so a block split inside a
        // character would show up after decryption.
        val text = "网络加速 netpas ".repeat(20)
        val secret = RSAUtils.encrypt(text, public)!!
        // 400 bytes of text go in blocks of 117: four 128-byte blocks
        assertEquals(4 * 128, Base64.getDecoder().decode(secret).size)
        assertEquals(text, RSAUtils.decrypt(secret, private))
        assertEquals("", RSAUtils.decrypt(RSAUtils.encrypt("", public), private))
        // A malformed key, or decrypting with the public half instead of the private one, yields
        // null rather than throwing.
        assertNull(RSAUtils.encrypt(text, "bad-key"))
        assertNull(RSAUtils.decrypt(secret, public))
    }

    @Test
    fun pagingAdapterFillsTheStatusViewAndEndsOnAShortPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val refresh = Refresh(activity)
        val status = MultipleStatusView(activity)
        activity.setContentView(refresh)
        val adapter = HelperAdapter()
        fun page(rows: Int) = List(rows) { HelpBean("answer", "ask $it", it) }
        fun load(ok: Boolean, pageNum: Int, rows: Int?) {
            // A null row list stands for a failed request and is passed with ok set to false.
            adapter.refreshLoadMore(ok, pageNum, refresh, status, rows?.let { page(it) })
            idle(1000)
        }
        // An empty first page shows the empty status and marks no more data; the test then resets
        // that flag so the later pages start fresh.
        load(true, 1, 0)
        assertEquals(MultipleStatusView.STATUS_EMPTY, status.viewStatus)
        assertTrue(refresh.noMoreData)
        refresh.resetNoMoreData()
        load(true, 1, 10)
        assertEquals(MultipleStatusView.STATUS_CONTENT, status.viewStatus)
        // Page 2 and later append rather than replace, so the data grows from 10 to 20 to 23 rows,
        // and only the short third page marks no more data.
        load(true, 2, 10)
        assertEquals(20, adapter.data.size)
        assertFalse(refresh.noMoreData)
        load(true, 3, 3)
        assertEquals(23, adapter.data.size)
        assertTrue(refresh.noMoreData)
        // A failed first-page load shows the error status but keeps the 23 rows already shown.
        load(false, 1, null)
        assertEquals(MultipleStatusView.STATUS_ERROR, status.viewStatus)
        assertEquals(23, adapter.data.size)

        var clicks = 0
        adapter.onItemClick { _, _, _ -> clicks++ }
        val click = { adapter.getOnItemClickListener()!!.onItemClick(adapter, refresh, 0) }
        click()
        click()
        // The second click comes right after the first and is swallowed; after 310 ms a click goes
        // through again, so the debounce window is longer than zero and no more than 310 ms.
        assertEquals(1, clicks)
        Thread.sleep(310)
        click()
        assertEquals(2, clicks)
    }

    @Test
    fun storedSettingsByTypeAndAsJson() {
        // Running the application's onCreate sets appContext before SpHelper is used; clear then
        // removes anything earlier tests stored.
        RuntimeEnvironment.getApplication().onCreate()
        SpHelper.clear()
        SpHelper.put("int", 7)
        SpHelper.put("long", 8L)
        SpHelper.put("float", 1.5f)
        SpHelper.put("bool", true)
        SpHelper.put("text", "netpas")
        val user = UserBean(3, null, "a@b.c", 1, 60, 2, "2030-01-01 00:00:00", 0, 1)
        // A non-primitive value is stored as JSON and read back by the class of the default, so
        // the default also decides the returned type.
        SpHelper.put("user", user)
        assertEquals(listOf<Any>(7, 8L, 1.5f, true, "netpas"),
            listOf<Any>(SpHelper.get("int", 0), SpHelper.get("long", 0L), SpHelper.get("float", 0f), SpHelper.get("bool", false), SpHelper.get("text", "")))
        assertEquals(user, SpHelper.get("user", user.copy(uid = 0)))
        assertEquals(5, SpHelper.get("missing", 5))
        assertTrue(SpHelper.remove("int") && SpHelper.remove("int"))
        assertEquals(0, SpHelper.get("int", 0))
        SpHelper.clear()
        assertFalse(SpHelper.find("text"))
    }

    @Test
    fun pageParamsDefaultsPairsAndReset() {
        assertEquals(mapOf("pageNum" to 1, "pageSize" to 20, "orderByColumn" to "id", "isAsc" to "asc"), PageBean().params)
        val page = PageBean("pageSize" to 10, "vipType" to 2, "orderByColumn" to "sort")
        assertEquals(mapOf("pageNum" to 1, "pageSize" to 10, "orderByColumn" to "sort", "isAsc" to "asc", "vipType" to 2), page.params)
        page.params["pageNum"] = 4
        page.isLoad = false
        // reset sets pageNum back to 1 and isLoad back to true, but pageSize keeps its override of
        // 10.
        page.reset()
        assertEquals(1, page.params["pageNum"])
        assertTrue(page.isLoad)
        assertEquals(10, page.params["pageSize"])
    }

    @Test
    fun clipboardDatesTimeTextAndRandomText() {
        val context = RuntimeEnvironment.getApplication()
        SystemUtils.copyTxtToClipboard(context, "https://netpas.example.com", "链接已复制")
        idle()
        assertEquals("https://netpas.example.com", SystemUtils.getClipboard(context))
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast())
        SystemUtils.copyTxtToClipboard(context, "", "链接已复制")
        idle()
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast())

        val start = SystemUtils.stringToDate("2026-12-17 10:00:00")
        val end = SystemUtils.stringToDate("2026-12-17 08:30:00")
        // 10:00 minus 08:30 is 5400 seconds; swapping the arguments gives the negative value.
        assertEquals(5400L, SystemUtils.dateDifferenceToSecond(start, end))
        assertEquals(-5400L, SystemUtils.dateDifferenceToSecond(end, start))
        // Only the largest unit that fits is shown, rounded down. 31536000 s is 365 days, 2628000
        // s is a twelfth of that, and 90000 s is a day and an hour, so it shows one day. Zero
        // reads as zero seconds, while a negative count reads as zero minutes.
        assertEquals(listOf("1年", "1月", "1天", "1小时", "1分钟", "59秒", "0秒", "0分钟"),
            listOf(31536000L, 2628000L, 90000L, 3600L, 60L, 59L, 0L, -1L).map { SystemUtils.formatTimeText(it) })

        val random = StrUtils.randomAlphaNumericString(64)
        assertEquals(64, random.length)
        assertTrue(random.all { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' })
        assertEquals("", StrUtils.randomAlphaNumericString(0))
    }

    @Test
    fun countdownTicksThenOffersAResend() {
        val view = TextView(RuntimeEnvironment.getApplication())
        var finished = false
        // Counts down from 3 on the view's text with one tick per second, then shows the resend
        // text and runs the callback.
        CountDownHelper().countdown(3, view, { finished = true })
        idle()
        assertEquals("3秒", view.text.toString())
        idle(1000)
        assertEquals("2秒", view.text.toString())
        idle(3000)
        assertEquals("重新获取", view.text.toString())
        assertTrue(finished)
        // The optional fourth and fifth arguments replace the seconds suffix and the resend text.
        CountDownHelper().countdown(2, view, {}, "s", "again")
        idle()
        assertEquals("2s", view.text.toString())
    }
}
