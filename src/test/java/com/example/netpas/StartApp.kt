/*
 * Walks the launch path: the splash screen, its agreement dialog, then MainActivity with its start
 * notice, printing the visible text at each step through show. Each step waits with until, and the
 * last sleep gives the main screen time to load after the notice closes.
 */
package com.example.netpas

import android.app.Activity
import android.widget.Button
import com.example.netpas.ui.activity.MainActivity
import com.example.netpas.ui.activity.SplashActivity
import org.junit.Test

/**
 * Not a test: starts the app from its launcher under Robolectric, against the stand-in server,
 * and prints what each screen shows (see README).
 */
class StartApp : AppTest() {
    private fun show(title: String, activity: Activity) {
        // idle first so pending work has updated the views before their text is printed; blank
        // texts are dropped.
        idle()
        println("==== $title (${activity.javaClass.simpleName})")
        texts(activity.window.decorView).filter { it.isNotBlank() }.forEach { println("  $it") }
    }

    @Test
    fun run() {
        println("stand-in server: ${server.baseUrl}, socket ${server.socketUrl}")
        val splash = launch(SplashActivity::class.java)
        show("launcher", splash)
        until { popupButton(splash, R.id.dialog_common_sure) != null }
        show("agreement", splash)
        splash.findViewById<Button>(R.id.dialog_common_sure).performClick()
        until { splash.isFinishing }
        // MainActivity is launched from the intent the splash screen started once the agreement
        // was accepted.
        val main = launch(MainActivity::class.java, nextStarted(splash))
        until { popupButton(main, R.id.tv_sure) != null }
        show("main screen with the start notice", main)
        main.findViewById<Button>(R.id.tv_sure).performClick()
        Thread.sleep(500)
        show("main screen", main)
    }
}
