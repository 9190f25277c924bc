package com.example.netpas.data.bean

// 会员信息 bean
data class VipBean(
    var endTime: String?,
    var id: Int,
    var oldPrice: Double?,
    var price: Double,
    var title: String?,
    var vipDuration: Int,
    var vipType : Int
)
