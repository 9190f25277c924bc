/*
 * Groups clipboard access, date parsing, date differences, and turning a seconds count into one
 * coarse unit label. Copy feedback goes through the String.toast extension, and clearClipboard
 * uses the app-wide context instead of a passed one.
 */
package com.example.netpas.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.blankj.utilcode.util.StringUtils
import com.example.netpas.base.getAppContext
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object SystemUtils {

    //复制文本到剪切板
    fun copyTxtToClipboard(context: Context, txt:String, hint:String="已复制到剪切板") {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", txt)
        clipboard.setPrimaryClip(clip)
        // Copying an empty text always shows the default message and ignores hint.
        if(StringUtils.isEmpty(txt)){
            "已复制到剪切板".toast()
        }else{
            hint.toast()
        }
    }

    fun getClipboard(context: Context): String {
        // Returns an empty string when there is no clipboard service, no current clip, or a first
        // item without text.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val primaryClip = clipboard?.primaryClip
        val itemAt = primaryClip?.getItemAt(0)
        val copyText = itemAt?.text?.toString()
        return copyText ?: ""
    }

    fun clearClipboard() {
        val clipboard = getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        try {
            // With no current clip the !! throws, and the catch only prints it, so the clipboard
            // is left as it was.
            val plainClipData = clipboard.primaryClip!!
            clipboard.setPrimaryClip(plainClipData)
            clipboard.text = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 日期转换工具
     */
    fun stringToDate(str: String): LocalDateTime {
        // The text must match the pattern exactly, with a two-digit month and 24-hour time; any
        // other layout throws DateTimeParseException.
        return LocalDateTime.parse(str,DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    }

    //计算日期差，返回相差秒数
    fun dateDifferenceToSecond(start: LocalDateTime, end: LocalDateTime): Long {
        // Returns start minus end in whole seconds; it is positive when start is later.
        return Duration.between(end,start).seconds
    }


    /**
     * 格式化时间文本，单位秒
     */
    fun formatTimeText(vipSurplusTime:Long):String{
        // Picks the largest unit reached and truncates the count: 90000 seconds passes the day
        // threshold of 86400 and gives 1天. A year counts as 365 days and a month as a twelfth of
        // that. Negative input gives 0分钟.
        return when {
            vipSurplusTime >= 31536000L -> (vipSurplusTime / 31536000).toInt().toString() + "年"
            vipSurplusTime >= 2628000L -> (vipSurplusTime / 2628000).toInt().toString() + "月"
            vipSurplusTime >= 86400L -> (vipSurplusTime / 86400).toInt().toString() + "天"
            vipSurplusTime >= 3600L -> (vipSurplusTime / 3600).toInt().toString() + "小时"
            vipSurplusTime >= 60L -> (vipSurplusTime / 60).toInt().toString() + "分钟"
            vipSurplusTime >= 0L -> vipSurplusTime.toInt().toString() + "秒"
            else -> "0分钟"
        }
    }

}
