/*
 * Unwraps the server's shared response envelope for RxHttp: code 200 returns the inner data, and
 * any other code throws a ParseException carrying the code and message.
 */
package com.example.netpas.http

import com.example.netpas.event.UnAuthorized
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.parse.TypeParser
import rxhttp.wrapper.utils.Converter

/**
 * 统一返回结果处理
 */
open class ResponseParser<T> : TypeParser<T> {
    constructor() : super()
    constructor(type: Type) : super(type)

    override fun onParse(response: okhttp3.Response): T {
        val data: com.example.netpas.data.Response<T> =
            Converter.convertTo(
                response,
                com.example.netpas.data.Response::class, *types
            )
        val t = data.data
        if (data.code != 200) {
            if (data.code == 401) {
                // A 401 is first posted as UnAuthorized on the default EventBus, then still thrown
                // below like any other failure.
                EventBus.getDefault().post(
                    UnAuthorized()
                )
            }
            throw ParseException(data.code.toString(), data.msg, response)
        }
        return t
    }

}
