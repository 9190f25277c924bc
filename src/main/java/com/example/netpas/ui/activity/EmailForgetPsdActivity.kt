/*
 * Resets a password by email. The code button checks the address, starts a countdown of 60 whose
 * callback re-enables the button, and requests a code. The confirm button validates the email, the
 * password, the repeated password and the code in that order. It then sends all three to
 * HttpUtils.forgotPassword and closes the screen on success.
 */
package com.example.netpas.ui.activity

import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.http.HttpUtils
import com.example.netpas.utils.CountDownHelper
import com.example.netpas.utils.isMail
import com.example.netpas.utils.isPassword
import com.example.netpas.utils.isSmsCode
import com.example.netpas.utils.toast
import kotlinx.android.synthetic.main.activity_email_forget_psd.*

class EmailForgetPsdActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_email_forget_psd

    // Created on first use, which is the first valid press of the code button.
    private val countDownHelper: CountDownHelper by lazy { CountDownHelper() }

    override fun initView() {
    }

    override fun initListener() {
        iv_back.setOnClickListener {
            this.finish()
        }
        new_phone_sure.setOnClickListener {
            // Checks stop at the first failure, so each press shows at most one toast.
            if (!isMail(tv_phone_number.text.toString())) {
                toast("邮箱格式有误")
                return@setOnClickListener
            }
            if (!isPassword(tv_password_one.text.toString())) {
                toast("密码格式有误(6-12)位")
                return@setOnClickListener
            }
            if (tv_password_one.text.toString() != tv_password_two.text.toString()) {
                toast("两次密码不一致")
                return@setOnClickListener
            }
            if (!isSmsCode(tv_sms_code.text.toString())) {
                toast("验证码格式有误")
                return@setOnClickListener
            }
            // The field named tv_phone_number holds the email address checked above and is sent
            // under the email key.
            val map = HashMap<String, String>()
            map.put("email", tv_phone_number.text.toString())
            map.put("password", tv_password_one.text.toString())
            map.put("code", tv_sms_code.text.toString())
            HttpUtils.forgotPassword(map, {
                toast("修改密码成功")
                this.finish()
            }, {
                toast(it)
            })
        }
        register_code_btn.setOnClickListener {
            // Clicks are blocked at once so a second tap cannot send another request; each exit
            // path below turns them back on.
            register_code_btn.isClickable = false
            if (!isMail(tv_phone_number.text.toString())) {
                toast("邮箱格式有误")
                register_code_btn.isClickable = true
                return@setOnClickListener
            }
            countDownHelper.countdown(60L, register_code_btn, {
                register_code_btn.isClickable = true
            })
            // On failure the button becomes clickable again before the countdown ends.
            HttpUtils.smsCode("", tv_phone_number.text.toString(), {

            }, {
                toast(it)
                register_code_btn.isClickable = true
            })
        }
    }

    override fun initData() {
    }
}
