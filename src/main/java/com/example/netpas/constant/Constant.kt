/*
 * Holds a single compile-time Boolean constant set to false.
 */
package com.example.netpas.constant

object Constant {
    const val IS_INITIAL_POPUP_WINDOW: Boolean = false
}
