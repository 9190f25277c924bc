/*
 * Holds string constants whose values match their names.
 */
package com.example.netpas.constant

object CacheConstants{
    const val TOKEN: String = "TOKEN"
    const val SUPERIOR_ID: String = "SUPERIOR_ID"
    const val IS_RECOMMEND_APP: String = "IS_RECOMMEND_APP"
    const val DATA_SIZE: String = "DATA_SIZE"
    const val DEVICE_ID: String = "DEVICE_ID"
    /**
     * A String key, unlike the same-named Boolean in Constant.
     */
    const val IS_INITIAL_POPUP_WINDOW: String = "IS_INITIAL_POPUP_WINDOW"
}
