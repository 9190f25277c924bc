/*
 * Stand-in for MultipleStatusView (com.classic.common), which no registry here serves: shows its
 * content children, or in their place a text telling that the list is empty or failed to load.
 */
package com.classic.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class MultipleStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val statusText = TextView(context).apply { gravity = Gravity.CENTER }

    var viewStatus = STATUS_CONTENT
        private set

    fun showContent() = show(STATUS_CONTENT, null)

    fun showEmpty() = show(STATUS_EMPTY, "暂无数据")

    fun showError() = show(STATUS_ERROR, "加载失败")

    private fun show(status: Int, text: String?) {
        viewStatus = status
        if (statusText.parent == null) addView(statusText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        statusText.text = text
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.visibility = if ((child === statusText) == (text != null)) VISIBLE else GONE
        }
    }

    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_EMPTY = 2
        const val STATUS_ERROR = 3
    }
}
