/*
 * Reusable two-button confirm dialog whose title, message, button labels and click actions all
 * come from constructor arguments.
 */
package com.example.netpas.ui.pop

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.example.netpas.R
import com.lxj.xpopup.core.CenterPopupView

@SuppressLint("ViewConstructor")
class HintPop(
    context: Context,
    var title: String = "",
    var content: String = "",
    var cancelStr: String = "",
    var sureStr: String = "",
    var left: () -> Unit = {},
    var right: () -> Unit = {}
) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int = R.layout.pop_hint

    override fun onCreate() {
        super.onCreate()
        // Each button dismisses the popup first and then runs its callback, so the callback starts
        // while the dialog is already closing.
        findViewById<Button>(R.id.dialog_common_cancel).setOnClickListener {
            dismiss()
            left.invoke()
        }

        findViewById<Button>(R.id.dialog_common_sure).setOnClickListener {
            dismiss()
            right.invoke()
        }
        // The texts are copied into the views here in onCreate, so setting the var properties
        // afterwards leaves the views unchanged. The empty-string defaults show blank labels
        // unless they are given values.
        findViewById<TextView>(R.id.dialog_common_title).text = title
        findViewById<TextView>(R.id.dialog_common_content).text = content
        findViewById<Button>(R.id.dialog_common_cancel).text = cancelStr
        findViewById<Button>(R.id.dialog_common_sure).text = sureStr
    }
}
