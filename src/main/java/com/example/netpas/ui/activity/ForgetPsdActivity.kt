/*
 * Resets a password by phone. One button checks the phone, password, confirmation and SMS code in
 * that order, stops at the first failure with a toast, then posts the values to
 * HttpUtils.forgotPassword and closes the screen on success. The other button requests an SMS code
 * and runs a 60-second countdown on itself.
 */
package com.example.netpas.ui.activity

import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.http.HttpUtils
import com.example.netpas.utils.CountDownHelper
import com.example.netpas.utils.isPassword
import com.example.netpas.utils.isPhone
import com.example.netpas.utils.isSmsCode
import com.example.netpas.utils.toast
import kotlinx.android.synthetic.main.activity_forget_psd.*

class ForgetPsdActivity :BaseActivity() {
    private val countDownHelper by lazy { CountDownHelper() }

    override fun layoutId() = R.layout.activity_forget_psd

    override fun initView() {

    }

    override fun initData() {

    }

    override fun initListener() {
        iv_back.setOnClickListener { finish() }

        new_phone_sure.setOnClickListener {
            if (!isPhone(tv_phone_number.text.toString())) {
                toast("手机号码格式有误")
                return@setOnClickListener
            }
            if (!isPassword(tv_password_one.text.toString())) {
                toast("密码格式有误(6-12)位")
                return@setOnClickListener
            }
            // This comparison runs only after the first password passes isPassword, so a matching
            // pair always has a valid format.
            if (tv_password_one.text.toString() != tv_password_two.text.toString()) {
                toast("两次密码不一致")
                return@setOnClickListener
            }
            if (!isSmsCode(tv_sms_code.text.toString())) {
                toast("验证码格式有误")
                return@setOnClickListener
            }
            // The keys phoneNumber, password and code are the request fields; the second password
            // field is not sent.
            val map = hashMapOf<String, String>()
            map["phoneNumber"] = tv_phone_number.text.toString()
            map["password"] = tv_password_one.text.toString()
            map["code"] = tv_sms_code.text.toString()
            HttpUtils.forgotPassword(map, {
                toast("修改密码成功")
                finish()
            }, { toast(it) })
        }

        register_code_btn.setOnClickListener {
            // The button is made unclickable at once to block repeat taps. It becomes clickable
            // again on a bad phone number, when the countdown ends, or when the SMS request fails.
            register_code_btn.isClickable = false
            if (!isPhone(tv_phone_number.text.toString())) {
                toast("手机号码格式有误")
                register_code_btn.isClickable = true
                return@setOnClickListener
            }
            countDownHelper.countdown(60L, register_code_btn, {
                register_code_btn.isClickable = true
            })
            HttpUtils.smsCode(tv_phone_number.text.toString(), "", {

            }, {
                toast(it)
                register_code_btn.isClickable = true
            })
        }


    }
}
