/*
 * Mutable record of one node's url, port, password, algorithm, display data and counts.
 */
package com.example.netpas.data.bean

data class NodeBean(
    var algorithm: String,
    var icon: String,
    var id: Int,
    var password: String,
    var port: Int,
    var title: String,
    var url: String,
    var useCount: Int,
    var vipType: Int
)
