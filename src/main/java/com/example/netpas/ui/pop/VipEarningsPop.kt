package com.example.netpas.ui.pop

import android.content.Context
import android.view.View
import com.example.netpas.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * Centered popup that inflates pop_vip_right. Its only behavior is closing itself when the view
 * with id sure is tapped.
 */
class VipEarningsPop(context: Context): CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.sure).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId() = R.layout.pop_vip_right
}
