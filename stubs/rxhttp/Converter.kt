/*
 * Stand-in for RxHttp's Converter (rxhttp.wrapper.utils): reads a response body with gson as the
 * raw class with the given type arguments.
 */
package rxhttp.wrapper.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.reflect.KClass
import okhttp3.Response

object Converter {
    fun <R> convertTo(response: Response, rawType: KClass<*>, vararg types: Type): R =
        Gson().fromJson(response.body!!.string(), TypeToken.getParameterized(rawType.java, *types).type)
}
