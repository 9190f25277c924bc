/*
 * Centered notice dialog that shows the content given at construction and is dismissed by tv_sure.
 */
package com.example.netpas.ui.pop

import android.content.Context
import android.view.View
import android.widget.TextView
import com.example.netpas.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * description ：要闻通告
 */
class NoticePop(context: Context,var content:String) : CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        // content is read once here, so assigning it after creation does not change the shown
        // text.
        findViewById<TextView>(R.id.tv_content).text=content
        findViewById<View>(R.id.tv_sure).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId() = R.layout.pop_notice
}
