/*
 * Drives the email screen. Login checks the address and the password, then logs in and loads the
 * user info before it opens MainActivity. Register adds two more checks, that both passwords match
 * and that the code is well formed, and on success runs the same login. The code button checks the
 * address, starts a 60-second countdown on itself and requests a code, and it stays unclickable
 * until that countdown ends or the request fails. With type "1" the login button is hidden and the
 * register button is relabelled, so binding an email uses the same register call.
 */
package com.example.netpas.ui.activity

import android.content.Intent
import android.view.View
import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.http.HttpUtils
import com.example.netpas.utils.CountDownHelper
import com.example.netpas.utils.isMail
import com.example.netpas.utils.isPassword
import com.example.netpas.utils.isSmsCode
import com.example.netpas.utils.toast
import kotlinx.android.synthetic.main.activity_email_login.*

class EmailLoginActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_email_login

    private val countDownHelper by lazy { CountDownHelper() }

    // "0" logs in or registers; "1" binds an email to the guest account, which registering does.
    private val type by lazy { intent.getStringExtra("type") ?: "0" }

    // Only type "1" changes the layout; any other extra, or no extra at all, keeps the default
    // login-and-register screen.
    override fun initView() {
        if (type == "1") {
            tv_title.text = "绑定邮箱"
            email_login.visibility = View.GONE
            email_register.text = "绑定"
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        iv_back.setOnClickListener { finish() }
        email_forget.setOnClickListener {
            startActivity(Intent(this, EmailForgetPsdActivity::class.java))
        }
        email_login.setOnClickListener {
            if (mailAndPasswordChecked()) login()
        }
        email_register.setOnClickListener {
            if (!mailAndPasswordChecked()) return@setOnClickListener
            if (tv_password_one.text.toString() != tv_password_two.text.toString()) {
                toast("两次密码不一致")
                return@setOnClickListener
            }
            if (!isSmsCode(tv_sms_code.text.toString())) {
                toast("验证码格式有误")
                return@setOnClickListener
            }
            val map = hashMapOf(
                "email" to tv_email.text.toString(),
                "password" to tv_password_one.text.toString(),
                "code" to tv_sms_code.text.toString()
            )
            // A successful register goes straight into login() with the same email and the first
            // password, so the user lands on MainActivity without tapping again.
            HttpUtils.register(map, { login() }, { toast(it) })
        }
        register_code_btn.setOnClickListener {
            // The button is made unclickable first so that repeated taps can't start a second
            // countdown or send another request; the bad-address path, the countdown's end and a
            // failed request each set it back.
            register_code_btn.isClickable = false
            if (!isMail(tv_email.text.toString())) {
                toast("邮箱格式有误")
                register_code_btn.isClickable = true
                return@setOnClickListener
            }
            countDownHelper.countdown(60L, register_code_btn, {
                register_code_btn.isClickable = true
            })
            HttpUtils.smsCode("", tv_email.text.toString(), {
            }, {
                toast(it)
                register_code_btn.isClickable = true
            })
        }
    }

    // The reset screens' first two checks, with their toasts.
    private fun mailAndPasswordChecked(): Boolean {
        if (!isMail(tv_email.text.toString())) {
            toast("邮箱格式有误")
            return false
        }
        if (!isPassword(tv_password_one.text.toString())) {
            toast("密码格式有误(6-12)位")
            return false
        }
        return true
    }

    private fun login() {
        val map = hashMapOf("email" to tv_email.text.toString(), "password" to tv_password_one.text.toString())
        // The calls are nested so that MainActivity opens only after both the login and the user
        // info request succeed; if either fails, the screen shows the message and stays open.
        HttpUtils.login(map, {
            HttpUtils.userInfo({
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }, { toast(it) })
        }, { toast(it) })
    }
}
