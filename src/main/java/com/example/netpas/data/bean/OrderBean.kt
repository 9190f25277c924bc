/*
 * Record of one order with its amount, status and creation-time string.
 */
package com.example.netpas.data.bean

data class OrderBean(
    var content: String,
    var orderId: String,
    var vipType: Int,
    var paymentAmount: Double,
    var status: Int,
    var createTime : String
)
