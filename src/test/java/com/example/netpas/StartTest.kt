/*
 * Drives the splash screen against the test server from AppTest. The first launch must show the
 * agreement dialog, and accepting it must open MainActivity as a guest with no email. A second
 * launch must skip the dialog and keep that guest uid. Cancelling closes the splash without
 * starting anything, and with the server stopped the splash stays open and shows a
 * connection-error toast.
 */
package com.example.netpas

import android.widget.Button
import com.example.netpas.ui.activity.MainActivity
import com.example.netpas.ui.activity.SplashActivity
import com.example.netpas.utils.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {
    /**
     * The `== true` turns a missing button (null) into false, so this check also works before the
     * dialog is inflated.
     */
    private fun agreementShown(splash: SplashActivity) = splash.findViewById<Button>(R.id.dialog_common_sure)?.isShown == true

    @Test
    fun agreedOnceThenStartsAsGuestIntoMain() {
        val splash = launch(SplashActivity::class.java)
        assertTrue(texts(splash.window.decorView).contains("netpas"))
        until { agreementShown(splash) }
        assertTrue(texts(splash.window.decorView).contains("服务协议和隐私政策"))
        splash.findViewById<Button>(R.id.dialog_common_sure).performClick()
        until { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        assertEquals(server.baseUrl, com.example.netpas.http.HttpConstant.BASE_URL)
        assertNull(DataManager.USER_INFO.email)
        val guest = DataManager.USER_INFO.uid

        // the second start asks no more and keeps the stored session
        val again = launch(SplashActivity::class.java)
        until { again.isFinishing }
        assertTrue(!agreementShown(again))
        assertEquals(guest, DataManager.USER_INFO.uid)
    }

    @Test
    fun cancelClosesAndAFailedRequestShowsItsMessage() {
        val splash = launch(SplashActivity::class.java)
        until { agreementShown(splash) }
        splash.findViewById<Button>(R.id.dialog_common_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertNull(nextStarted(splash))

        server.stop()
        val offline = launch(SplashActivity::class.java)
        until { org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.startsWith("Failed to connect") == true }
        // A failed start must leave the splash open instead of moving on.
        assertTrue(!offline.isFinishing)
    }
}
