package com.example.netpas.data.bean

// 用户信息 bean
data class UserBean(
    var uid : Int,
    var phoneNumber: String?,
    var email: String?,
    var invites : Int,
    var rewardDuration : Int,
    var vipType : Int,
    var vipEndTime: String?, // 会员过期时间
    var isToDayReward : Int,
    var receiveVipCount : Int
)
