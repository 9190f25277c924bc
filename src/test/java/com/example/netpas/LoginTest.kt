/*
 * Exercises the email and phone account screens against the server: registering with a mailed
 * code, binding an email to the guest account, resetting a password by email or by phone, and the
 * order of the input checks. Codes are never typed by hand. requestCode taps the code button and
 * reads the code the server recorded for that target, so a test only needs the same target in the
 * form and in the lookup. Results are checked in DataManager.USER_INFO, the server's user records,
 * toasts and the activity started next.
 */
package com.example.netpas

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.activity.EmailForgetPsdActivity
import com.example.netpas.ui.activity.EmailLoginActivity
import com.example.netpas.ui.activity.ForgetPsdActivity
import com.example.netpas.ui.activity.MainActivity
import com.example.netpas.utils.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {
    /**
     * Sets all four fields at once, so each call overwrites the earlier input; the repeat password
     * defaults to the password and the code to empty.
     */
    private fun EmailLoginActivity.fill(email: String, password: String, again: String = password, code: String = "") {
        findViewById<EditText>(R.id.tv_email).setText(email)
        findViewById<EditText>(R.id.tv_password_one).setText(password)
        findViewById<EditText>(R.id.tv_password_two).setText(again)
        findViewById<EditText>(R.id.tv_sms_code).setText(code)
    }

    /**
     * The server keeps each sent code keyed by the email or phone number, so the wait ends when
     * the code for this target exists.
     */
    private fun requestCode(activity: android.app.Activity, target: String): String {
        activity.findViewById<Button>(R.id.register_code_btn).performClick()
        until { server.codes[target] != null }
        return server.codes[target]!!
    }

    @Test
    fun registerWithTheMailedCodeThenLogIn() {
        session()
        // The screen gets type 0 here and type 1 in the bind test below, where it shows the bind
        // title.
        val login = launch(EmailLoginActivity::class.java, Intent().putExtra("type", "0"))
        // The form is filled before the request so the code goes to this email.
        login.fill("new@netpas.example.com", "secret1")
        val code = requestCode(login, "new@netpas.example.com")
        idle()
        // After a request the code button counts down, its text ending in the seconds character.
        assertTrue(login.findViewById<Button>(R.id.register_code_btn).text.endsWith("秒"))
        login.fill("new@netpas.example.com", "secret1", code = code)
        login.findViewById<Button>(R.id.email_register).performClick()
        until { login.isFinishing }
        // Registration finishes the screen and starts MainActivity, with the new email on
        // USER_INFO.
        assertEquals(MainActivity::class.java.name, nextStarted(login)!!.component!!.className)
        assertEquals("new@netpas.example.com", DataManager.USER_INFO.email)
    }

    @Test
    fun bindingAnEmailKeepsTheGuestAccount() {
        session()
        val guest = DataManager.USER_INFO.uid
        val bind = launch(EmailLoginActivity::class.java, Intent().putExtra("type", "1"))
        assertTrue(texts(bind.window.decorView).contains("绑定邮箱"))
        bind.fill("bind@netpas.example.com", "secret1")
        val code = requestCode(bind, "bind@netpas.example.com")
        bind.fill("bind@netpas.example.com", "secret1", code = code)
        bind.findViewById<Button>(R.id.email_register).performClick()
        until { bind.isFinishing }
        // Binding keeps the guest's uid and adds the email to it.
        assertEquals(guest, DataManager.USER_INFO.uid)
        assertEquals("bind@netpas.example.com", DataManager.USER_INFO.email)
    }

    // A reset screen: target, new password twice and the code sent to the target.
    private fun reset(screen: Class<out android.app.Activity>, target: String, password: String) {
        // Only apiAddress() is called here, not session(); both reset screens share the same view
        // ids, so one helper fills either.
        apiAddress()
        val reset = launch(screen)
        reset.findViewById<EditText>(R.id.tv_phone_number).setText(target)
        val code = requestCode(reset, target)
        reset.findViewById<EditText>(R.id.tv_password_one).setText(password)
        reset.findViewById<EditText>(R.id.tv_password_two).setText(password)
        reset.findViewById<EditText>(R.id.tv_sms_code).setText(code)
        reset.findViewById<Button>(R.id.new_phone_sure).performClick()
        until { reset.isFinishing }
        assertTrue(toastShown("修改密码成功"))
    }

    @Test
    fun resetPasswordByEmail() {
        reset(EmailForgetPsdActivity::class.java, "demo@netpas.example.com", "newpass1")
        var token: String? = null
        // Logging in with the new password yields a token only if the reset took effect.
        HttpUtils.login(hashMapOf("email" to "demo@netpas.example.com", "password" to "newpass1"), { token = it }, {})
        until { token != null }
    }

    @Test
    fun resetPasswordByPhone() {
        reset(ForgetPsdActivity::class.java, "13800138000", "newpass2")
        // The server record for that phone now holds the new password.
        assertEquals("newpass2", server.users.first { it.phoneNumber == "13800138000" }.password)
    }

    @Test
    fun inputChecksAndRefusals() {
        session()
        val login = launch(EmailLoginActivity::class.java)
        val register = login.findViewById<Button>(R.id.email_register)
        login.fill("not-a-mail", "secret1")
        // Each tap fails a different local check in turn: a bad email, a 5-character password
        // below the 6-12 range, a mismatched repeat, then a 2-digit code. These toasts appear at
        // once, with no wait.
        register.performClick()
        assertTrue(toastShown("邮箱格式有误"))
        login.fill("a@netpas.example.com", "12345")
        register.performClick()
        assertTrue(toastShown("密码格式有误(6-12)位"))
        login.fill("a@netpas.example.com", "secret1", "secret2")
        register.performClick()
        assertTrue(toastShown("两次密码不一致"))
        login.fill("a@netpas.example.com", "secret1", code = "12")
        register.performClick()
        assertTrue(toastShown("验证码格式有误"))
        // A well-formed but wrong code passes the local checks and is refused by the server, so
        // that toast is awaited.
        login.fill("a@netpas.example.com", "secret1", code = "000000")
        register.performClick()
        until { toastShown("验证码错误") }
        login.fill("demo@netpas.example.com", "wrong-pass")
        // A wrong password for an existing account is refused, and the screen stays open.
        login.findViewById<Button>(R.id.email_login).performClick()
        until { toastShown("邮箱或密码错误") }
        assertTrue(!login.isFinishing)

        val phone = launch(ForgetPsdActivity::class.java)
        // A 10-digit number fails the phone format check before any request, and the code button
        // stays clickable because no countdown started.
        phone.findViewById<EditText>(R.id.tv_phone_number).setText("2380013800")
        phone.findViewById<Button>(R.id.register_code_btn).performClick()
        assertTrue(toastShown("手机号码格式有误"))
        assertTrue(phone.findViewById<Button>(R.id.register_code_btn).isClickable)
    }
}
