/*
 * Mutable holder pairing a logo, a name and a url string.
 */
package com.example.netpas.data.bean

data class HotAppBean(
    var logo: String,
    var name: String,
    var url: String
)
