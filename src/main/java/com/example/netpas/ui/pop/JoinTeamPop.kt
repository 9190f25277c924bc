/*
 * Centered dialog that shows DataManager.CONFIG.community as text. Its open button dismisses the
 * dialog and then launches an ACTION_VIEW intent for that same value. The close view only
 * dismisses.
 */
package com.example.netpas.ui.pop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.example.netpas.R
import com.example.netpas.utils.DataManager
import com.lxj.xpopup.core.CenterPopupView

class JoinTeamPop(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.pop_jointeam

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_telegram).text = DataManager.CONFIG.community
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_open_tel).setOnClickListener {
            dismiss()
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DataManager.CONFIG.community)))
        }
    }
}
