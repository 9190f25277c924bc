/*
 * Builds random strings from the 62 ASCII letters and digits in charPool.
 */
package com.example.netpas.utils

import kotlin.random.Random

object StrUtils {
    private val charPool : List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    /**
     * 随机生成字符串   传入Int生成多长字节的字符串
     * */
    fun randomAlphaNumericString(desiredStrLength: Int): String {
        // A zero or negative length gives an empty string, because the range is then empty.
        return (1..desiredStrLength)
            .map { Random.nextInt(0, charPool.size).let { charPool[it] } }
            .joinToString("")
    }
}
