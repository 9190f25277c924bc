/*
 * Shows short, centered toasts by keeping one Toast, which the first call creates and later calls
 * give new text.
 */
package com.example.netpas.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    private var toast: Toast? = null
    fun showToast(context: Context?, text: String?) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        } else {
            toast?.setText(text)
            toast?.duration = Toast.LENGTH_SHORT
        }
        toast?.setGravity(Gravity.CENTER, 0, 0)
        toast?.show()
    }
}
