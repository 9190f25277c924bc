/*
 * Tests the feedback screen against the local test server while logged in with the demo email
 * account. The first test covers the three status pages and their paging through errors, the
 * service link, and the popup's empty check. It also covers a failed and then a successful submit
 * with two images, the new row and its stored image, and the page counts after the activity is
 * rebuilt. The second test feeds the adapter two hand-made rows to check how status, images and
 * the reply view are shown.
 */
package com.example.netpas

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.netpas.data.bean.FeedbackBean
import com.example.netpas.http.HttpConstant
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.activity.FeedbackMainActivity
import com.example.netpas.ui.adapter.FeedbackAdapter
import com.example.netpas.ui.adapter.ImageAdapter
import com.example.netpas.ui.pop.FeedbackPop
import com.example.netpas.ui.pop.LoadingPop
import com.example.netpas.utils.DataManager
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class FeedbackTest : AppTest() {
    /**
     * Logs in with the demo email and password instead of as a guest, so the lists show that
     * account's feedback.
     */
    private fun demoSession() {
        apiAddress()
        var done = false
        HttpUtils.config({ HttpUtils.login(hashMapOf("email" to "demo@netpas.example.com", "password" to "demo123"), { done = true }, {}) }, {})
        until { done }
        userInfo()
    }

    @Test
    fun listsByStatusAndSendsFeedbackWithImages() {
        demoSession()
        val screen = launch(FeedbackMainActivity::class.java)
        assertEquals(3, screen.findViewById<TabLayout>(R.id.node_tab_layout).tabCount)
        // The pager holds one list per tab, in tab order: all feedback, those waiting for a reply,
        // and those replied to.
        val (everything, waiting, replied) = all<RecyclerView>(screen.window.decorView, R.id.rv)
        until { everything.childCount == 1 && replied.childCount == 1 }
        assertEquals(0, waiting.adapter!!.itemCount)
        // Runs the error-paging check on the first page; that check ends with a successful
        // refresh, so the row assertions below see real data again.
        pagesThroughErrors(all<SmartRefreshLayout>(screen.window.decorView, R.id.refresh)[0], everything)
        assertTrue(texts(everything.getChildAt(0)).containsAll(listOf("日本节点晚上有点慢", "已回复", "回复：已扩容，请再试试")))
        screen.findViewById<View>(R.id.qq).performClick()
        // The qq button starts an intent whose data is the configured online service address.
        assertEquals(DataManager.CONFIG.onlineService, nextStarted(screen)!!.dataString)

        screen.findViewById<View>(R.id.feedback_commit).performClick()
        val commit = popupButton(screen, R.id.feedback_new_commit)!!
        commit.performClick()
        assertTrue(toastShown("请输入您的反馈信息"))
        // Walks up the parents from the commit button to the popup that owns it, so the test can
        // set the popup's images directly.
        val pop = generateSequence(commit) { it.parent as? View }.first { it is FeedbackPop } as FeedbackPop
        // the images the gallery hands back, then the add slot, as FeedbackPop keeps them
        pop.result = ArrayList((1..2).map { n ->
            val file = File.createTempFile("shot$n", ".png").apply { writeBytes(ByteArray(64) { n.toByte() }) }
            LocalMedia().apply { path = file.path; realPath = file.path }
        } + LocalMedia.generateHttpAsLocalMedia(""))
        screen.findViewById<EditText>(R.id.feedback_new_content).setText("新加坡节点连不上")
        // an upload that fails closes the loading popup and keeps the text for another try
        val address = HttpConstant.BASE_URL
        // Pointing BASE_URL at a missing path makes the image upload fail; the toast contains the
        // failing URL, which is how the wait below recognises the failure.
        HttpConstant.BASE_URL = "$address/gone"
        commit.performClick()
        until { ShadowToast.getTextOfLatestToast().contains("/gone/") }
        val content = screen.findViewById<ViewGroup>(android.R.id.content)
        assertTrue(pop.isShown && (0 until content.childCount).none { content.getChildAt(it) is LoadingPop })
        HttpConstant.BASE_URL = address
        commit.performClick()
        until { toastShown("操作成功") }
        // with nothing to upload the upload ends at once with no addresses
        var none: String? = null
        HttpUtils.fileUpdate(listOf(LocalMedia.generateHttpAsLocalMedia("")), { none = it }, {})
        until { none == "" }
        assertTrue(!pop.isShown)

        screen.findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        // After the refresh the new row comes second, after the demo account's existing feedback.
        until { everything.childCount == 2 && texts(everything.getChildAt(1)).contains("新加坡节点连不上") }
        val row = everything.getChildAt(1)
        assertTrue(texts(row).contains("待回复"))
        val photos = row.findViewById<RecyclerView>(R.id.rv_photo1)
        assertEquals(2, photos.adapter!!.itemCount)
        // each image went up on its own and the server hands it back from the path it gave
        val image = (photos.adapter as ImageAdapter).data.map { it.path }.first()
        // Fetches the image address with a plain client outside the app; it must return exactly
        // the 64 bytes the test wrote.
        val bytes = OkHttpClient().newCall(Request.Builder().url(image).build()).execute().body!!.bytes()
        assertEquals(64, bytes.size)
        until { photos.childCount == 2 }
        photos.getChildAt(1).performClick()
        assertTrue(nextStarted(screen) != null)
        // rebuilt from its saved state, each page keeps its status
        val rebuilt = all<RecyclerView>(recreate(screen).window.decorView, R.id.rv)
        // The counts are 2, 1 and 1 because the new item is waiting for a reply while the older
        // one has been replied to.
        until { rebuilt.map { it.adapter!!.itemCount } == listOf(2, 1, 1) }
    }

    @Test
    fun replyAndImageRows() {
        demoSession()
        val screen = launch(FeedbackMainActivity::class.java)
        val list = all<RecyclerView>(screen.window.decorView, R.id.rv)[0]
        (list.adapter as FeedbackAdapter).setNewInstance(mutableListOf(
            FeedbackBean("2026-12-01 10:00:00", 1, null, null, null, "没有回复", 1),
            FeedbackBean("2026-12-01 10:00:00", 2, "/upload/a.png,/upload/b.png", "", "2026-12-02 10:00:00", "空回复", 1)))
        until { list.childCount == 2 && texts(list.getChildAt(0)).contains("没有回复") }
        val (open, answered) = (0..1).map { list.getChildAt(it) }
        assertTrue(texts(open).contains("待回复"))
        assertEquals(View.GONE, open.findViewById<View>(R.id.feedback_question_answer).visibility)
        assertEquals(View.GONE, open.findViewById<View>(R.id.rv_photo1).visibility)
        assertTrue(texts(answered).contains("已回复"))
        // The reply view stays hidden for this replied row too, and its two image paths become two
        // image entries.
        assertEquals(View.GONE, answered.findViewById<View>(R.id.feedback_question_answer).visibility)
        assertEquals(2, answered.findViewById<RecyclerView>(R.id.rv_photo1).adapter!!.itemCount)
    }
}
