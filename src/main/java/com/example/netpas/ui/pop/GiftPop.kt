/*
 * Centered popup that offers a free VIP gift: its title shows a minute count taken from
 * DataManager, and its button claims the gift through HttpUtils.receive.
 */
package com.example.netpas.ui.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.example.netpas.R
import com.example.netpas.http.HttpUtils
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.toast
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class GiftPop(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int = R.layout.pop_gift_main

    override fun onCreate() {
        super.onCreate()
        // Users with receiveVipCount above 0 see the daily duration, and users at 0 or below see
        // the first-time duration.
        findViewById<TextView>(R.id.gift_title).text = "免费赠送您" + (if (DataManager.USER_INFO.receiveVipCount > 0) {
            DataManager.CONFIG.dailyGiftVipDuration
        } else DataManager.CONFIG.firstDailyGiftVipDuration) +
            "分钟VIP"
        findViewById<View>(R.id.gift_get).setOnClickListener {
            HttpUtils.receive({
                toast("领取成功")
                // Refreshes the user info after a successful claim, with both refresh callbacks
                // left empty.
                HttpUtils.userInfo({}, {})
            }) { toast(it) }
            // Closes the popup without waiting for the request, so the outcome appears only as a
            // toast.
            dismiss()
        }
    }
}
