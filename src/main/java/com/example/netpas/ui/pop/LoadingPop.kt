/*
 * Centered popup that only inflates the pop_loading layout and adds no behavior.
 */
package com.example.netpas.ui.pop

import android.content.Context
import com.example.netpas.R
import com.lxj.xpopup.core.CenterPopupView

class LoadingPop(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId() = R.layout.pop_loading
}
