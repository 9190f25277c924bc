/*
 * Holds session state in one process-wide object: token, ids, user, config and site values, all
 * lateinit, so each must be assigned before it is read or access throws. It also derives remaining
 * membership seconds.
 */
package com.example.netpas.utils

import com.example.netpas.data.bean.ConfigBean
import com.example.netpas.data.bean.UserBean
import java.time.LocalDateTime
import java.time.ZoneId

object DataManager {
    lateinit var TOKEN: String
    lateinit var SUPERIOR_ID: String
    lateinit var PARTNER_ID: String
    lateinit var DEVICE_ID: String
    lateinit var USER_INFO: UserBean
    lateinit var CONFIG: ConfigBean
    lateinit var WEB_SITE: String
    lateinit var IS_RECOMMEND_APP: String

    //返回会员剩余时间，返回的是剩余的秒数，当不是会员的时候返回0
    val vipRemainingTime: Long get() {
        // An absent or empty end time, or a difference of zero or less, ends at 0.
        if (!USER_INFO.vipEndTime.isNullOrEmpty()) {
            val endTime = SystemUtils.stringToDate(USER_INFO.vipEndTime!!)
            val nowTime = LocalDateTime.now(ZoneId.of("Asia/Shanghai"))
            val time = SystemUtils.dateDifferenceToSecond(endTime, nowTime)
            //比较时间
            if (time > 0) {
                return time
            }
        }
        return 0
    }
}
