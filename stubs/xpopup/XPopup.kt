/*
 * Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: only the
 * members netpas calls. A popup is shown as an overlay over the activity's content.
 */
package com.lxj.xpopup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.OnSelectListener

class XPopup {
    class Builder(private val context: Context?) {
        private var navigationBarColor = 0
        private var dismissOnBackPressed = true
        private var dismissOnTouchOutside = true

        fun navigationBarColor(color: Int) = apply { navigationBarColor = color }

        fun dismissOnBackPressed(dismiss: Boolean) = apply { dismissOnBackPressed = dismiss }

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { dismissOnTouchOutside = dismiss }

        fun asCustom(popupView: BasePopupView): BasePopupView {
            popupView.navigationBarColor = navigationBarColor
            popupView.dismissOnBackPressed = dismissOnBackPressed
            popupView.dismissOnTouchOutside = dismissOnTouchOutside
            return popupView
        }

        fun asBottomList(title: CharSequence?, data: Array<String>, listener: OnSelectListener): BasePopupView =
            asCustom(BottomListPopupView(context!!, title, data, listener))
    }

    /**
     * A list of texts at the bottom; a tap closes it and hands on the position and text.
     */
    private class BottomListPopupView(
        context: Context,
        private val title: CharSequence?,
        private val data: Array<String>,
        private val listener: OnSelectListener
    ) : BottomPopupView(context) {
        /**
         * The rows are plain centred texts built in code on a white strip, without the styled item
         * layout, dividers or slide-in animation of XPopup's own bottom list.
         */
        override fun onCreate() {
            val list = LinearLayout(context)
            list.orientation = LinearLayout.VERTICAL
            list.setBackgroundColor(Color.WHITE)
            list.isClickable = true
            val rows = if (title == null) data.toList() else listOf(title.toString()) + data
            rows.forEachIndexed { index, text ->
                val row = TextView(context)
                row.text = text
                row.gravity = Gravity.CENTER
                row.setPadding(0, 40, 0, 40)
                val position = if (title == null) index else index - 1
                if (position >= 0) row.setOnClickListener {
                    dismiss()
                    listener.onSelect(position, text)
                }
                list.addView(row)
            }
            addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
    }
}
