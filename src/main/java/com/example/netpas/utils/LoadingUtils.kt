/*
 * Shows and hides one loading popup through a single lazily built instance, which keeps the last
 * popup so that dismissLoading can close it.
 */
package com.example.netpas.utils

import android.content.Context
import androidx.core.content.ContextCompat
import com.example.netpas.R
import com.example.netpas.ui.pop.LoadingPop
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

class LoadingUtils private constructor() {
    var loadingPop: BasePopupView? = null

    fun showLoading(context: Context) {
        // Only the latest popup is kept, so an earlier one still up is closed first.
        loadingPop?.dismiss()
        loadingPop = XPopup.Builder(context).navigationBarColor(
            ContextCompat.getColor(
                context, R.color.secondColorPrimary
            )
        ).asCustom(LoadingPop(context)).show()
    }

    fun dismissLoading() {
        loadingPop?.dismiss()
    }

    companion object {
        /**
         * Built once, on first access and under a lock, so every caller shares the same popup
         * reference.
         */
        val instance: LoadingUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            LoadingUtils()
        }
    }

}
