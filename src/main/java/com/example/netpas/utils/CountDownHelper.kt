package com.example.netpas.utils

import android.os.CountDownTimer
import android.widget.TextView

class CountDownHelper {
    private var countDownTimer: CountDownTimer? = null
    fun countdown(
        second: Long,
        tv: TextView,
        finish: () -> Unit,
        suffixStr: String = "秒",
        reSendText: String = "重新获取"
    ) {
        // Finish clears the countdown text only after it has been shown. A countdown still running
        // is stopped first, so only one timer writes to the view.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(second * 1000, 990) {
            override fun onTick(time: Long) {
                // Adding 15 ms absorbs tick lag, so 59,990 ms left shows 60 rather than 59.
                tv.text = ((time + 15) / 1000).toString() + suffixStr
            }
            override fun onFinish() {
                tv.text = reSendText
                finish()
            }
            }.start()
    }

    /**
     * Does nothing if countdown was never called.
     */
    fun cancel() {
        countDownTimer?.cancel()

    }
}
