/*
 * Logs msg at error level under the fixed tag netpas.
 */
package com.example.netpas.utils

import android.util.Log

fun loge(msg: String) {
    Log.e("netpas", msg)
}
