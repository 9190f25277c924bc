/*
 * Mutable data holder of icon, id and title, none nullable.
 */
package com.example.netpas.data.bean

data class ChannelBean(
    var icon: String,
    var id: Int,
    var title: String
)
