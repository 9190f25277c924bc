/*
 * Stand-in for XPopup's popup views (com.lxj.xpopup.core): show() lays the popup's layout over
 * the activity's content on a dimmed backdrop and calls onCreate the first time; dismiss() takes
 * it away. CenterPopupView centres the layout, BottomPopupView puts it at the bottom.
 */
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BasePopupView(context: Context) : FrameLayout(context) {
    internal var navigationBarColor = 0
    internal var dismissOnBackPressed = true
    internal var dismissOnTouchOutside = true
    private var created = false

    protected open fun getImplLayoutId(): Int = 0

    protected open fun onCreate() {}

    internal abstract val layoutGravity: Int

    fun show(): BasePopupView {
        if (parent != null) return this
        var activity = context
        while (activity !is Activity) activity = (activity as ContextWrapper).baseContext
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        if (navigationBarColor != 0) activity.window.navigationBarColor = navigationBarColor
        isFocusableInTouchMode = true
        requestFocus()
        if (!created) {
            created = true
            setBackgroundColor(0x80000000.toInt())
            setOnClickListener { if (dismissOnTouchOutside) dismiss() }
            if (getImplLayoutId() != 0) {
                val content = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
                // taps on the layout itself must not reach the backdrop
                content.isClickable = true
                (content.layoutParams as LayoutParams).gravity = layoutGravity
                addView(content)
            }
            onCreate()
        }
        return this
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event)
        if (event.action == KeyEvent.ACTION_UP && dismissOnBackPressed) dismiss()
        return true
    }
}

abstract class CenterPopupView(context: Context) : BasePopupView(context) {
    override val layoutGravity = Gravity.CENTER
}

abstract class BottomPopupView(context: Context) : BasePopupView(context) {
    override val layoutGravity = Gravity.BOTTOM
}
