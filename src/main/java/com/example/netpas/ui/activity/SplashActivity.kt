/*
 * Chains the start-up requests so that each runs only after the one before it succeeds. Config
 * waits for the API address, and the agreement check waits for config. Any failure shows a toast
 * and leaves the user on this screen, with nothing retried.
 */
package com.example.netpas.ui.activity

import android.content.Intent
import androidx.core.content.ContextCompat
import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.constant.CacheConstants
import com.example.netpas.constant.Constant
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.pop.StartHintPop
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SpHelper
import com.example.netpas.utils.toast
import com.lxj.xpopup.XPopup

/**
 * 启动页: API address, config, the agreement once, then the session and the main screen.
 */
class SplashActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_splash

    override fun initView() {
    }

    override fun initData() {
        HttpUtils.getApiUrl({
            HttpUtils.config({
                // The stored flag falls back to Constant.IS_INITIAL_POPUP_WINDOW and is set to
                // true when the agreement is accepted, so later starts skip the popup.
                if (SpHelper.get(CacheConstants.IS_INITIAL_POPUP_WINDOW, Constant.IS_INITIAL_POPUP_WINDOW)) login()
                else showStartHint()
            }, { toast(it) })
        }, { toast(it) })
    }

    override fun initListener() {
    }

    private fun showStartHint() {
        // Neither back nor a touch outside closes the popup, so the user must choose; declining
        // finishes the activity and saves nothing.
        XPopup.Builder(this)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .navigationBarColor(ContextCompat.getColor(this, R.color.secondColorPrimary))
            .asCustom(StartHintPop(this, "服务协议和隐私政策",
                "请您在使用前仔细阅读《服务协议》和《隐私政策》，同意后即可开始使用。",
                "不同意", "同意", { finish() }, {
                    SpHelper.put(CacheConstants.IS_INITIAL_POPUP_WINDOW, true)
                    login()
                })).show()
    }

    // A stored token is used as it is; without one the device logs in as its guest account.
    private fun login() {
        if (DataManager.TOKEN.isNotEmpty()) openMain()
        else HttpUtils.login(hashMapOf(), { openMain() }, { toast(it) })
    }

    private fun openMain() {
        // userInfo must succeed before MainActivity opens; the splash then finishes so that back
        // doesn't return to it.
        HttpUtils.userInfo({
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }, { toast(it) })
    }
}
