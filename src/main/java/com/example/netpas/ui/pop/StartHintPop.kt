/*
 * Centered two-button dialog whose content gets coloured, clickable links on the first "《服务协议》"
 * and "《隐私政策》" markers. Link targets come from DataManager.CONFIG.privacyPolicy, split on commas.
 * Each button dismisses the dialog before calling its left or right callback. Title, content and
 * button labels are read from the constructor values when onCreate runs.
 */
package com.example.netpas.ui.pop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.netpas.R
import com.example.netpas.utils.DataManager
import com.lxj.xpopup.core.CenterPopupView

/**
 * description ：启动页
 */
class StartHintPop(
    context: Context,
    var title: String = "",
    var content: String = "",
    var cancelStr: String = "",
    var sureStr: String = "",
    var left: () -> Unit = {},
    var right: () -> Unit = {}
) : CenterPopupView(context) {


    override fun onCreate() {
        super.onCreate()

        findViewById<Button>(R.id.dialog_common_cancel).setOnClickListener {
            // Dismissing first means the callback runs after the dialog has started closing.
            dismiss()
            left.invoke()
        }
        findViewById<Button>(R.id.dialog_common_sure).setOnClickListener {
            dismiss()
            right.invoke()
        }
        findViewById<TextView>(R.id.dialog_common_title).text = title


        val spanString = SpannableStringBuilder(content)
        val span = ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ff01EA85))
        // content is expected to contain this marker, since indexOf returns -1 when it is absent.
        val serviceStart = content.indexOf("《服务协议》")
        //设置开始颜色
        println(DataManager.CONFIG.privacyPolicy)
        // At least two comma-separated entries are needed. For "a,b", the privacy link opens a and
        // the service link opens b.
        val links = DataManager.CONFIG.privacyPolicy.split(",")
        // The 6 is the marker's length: two brackets plus four characters.
        spanString.setSpan(span, serviceStart, serviceStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {

                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(links[1])))
                }
            }, serviceStart, serviceStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val privacyStart = content.indexOf("《隐私政策》")
        //设置开始颜色
        spanString.setSpan(ForegroundColorSpan(span.foregroundColor), privacyStart, privacyStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(links[0])))
                }
            }, privacyStart, privacyStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // LinkMovementMethod is what lets the text view pass taps to the ClickableSpans.
        findViewById<TextView>(R.id.dialog_common_content).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.dialog_common_content).text = spanString
        findViewById<Button>(R.id.dialog_common_cancel).text = cancelStr
        findViewById<Button>(R.id.dialog_common_sure).text = sureStr

    }

    override fun getImplLayoutId() = R.layout.pop_start_hint
}
