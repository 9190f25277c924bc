/*
 * Mutable data holder; equality and copy cover id, img and url.
 */
package com.example.netpas.data.bean

data class AdvBean(
    var id: Int,
    var img: String,
    var url: String
)
