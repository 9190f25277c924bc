/*
 * Mutable holder of thirteen non-null fields: the two gift durations are Int, every other field,
 * even createTime, a String.
 */
package com.example.netpas.data.bean

data class ConfigBean(
    var androidVersion: String,
    var community: String,
    var createTime: String,
    var dailyGiftVipDuration: Int,
    var firstDailyGiftVipDuration: Int,
    var mainBanner: String,
    var onlineService: String,
    var rechargeTips: String,
    var rollNotice: String,
    var shareIntr: String,
    var startNotice: String,
    var website: String,
    var privacyPolicy: String
)
