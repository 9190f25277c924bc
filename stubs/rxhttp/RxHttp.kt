/*
 * Stand-in for RxHttp's request builder (rxhttp.wrapper.param.RxHttp): GET with the params as the
 * query, postJson with them as a JSON body, postForm as multipart with the files. A path without a
 * host is prefixed by HttpConstant.BASE_URL, or by HttpConstant.API after setDomainToApiIfAbsent.
 * The call runs on rxjava3's io scheduler.
 */
package rxhttp.wrapper.param

import android.util.Log
import com.example.netpas.http.HttpConstant
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.parse.Parser

class RxHttp private constructor(private val method: String, private val path: String) {
    private val params = LinkedHashMap<String, Any?>()
    private val files = ArrayList<Pair<String, File>>()
    private val headers = Headers.Builder()
    private var apiDomain = false

    companion object {
        fun get(path: String) = RxHttp("GET", path)
        fun postJson(path: String) = RxHttp("JSON", path)
        fun postForm(path: String) = RxHttp("FORM", path)
    }

    fun addAll(map: Map<String, Any?>): RxHttp = apply { params.putAll(map) }

    fun addFile(key: String, file: File): RxHttp = apply { files.add(key to file) }

    fun addHeader(name: String, value: String): RxHttp = apply { headers.add(name, value) }

    fun setDomainToApiIfAbsent(): RxHttp = apply { apiDomain = true }

    fun <T> asParser(parser: Parser<T>): Observable<T> {
        val request = RxHttpPlugins.onParamAssembly?.invoke(this) ?: this
        return Observable.fromCallable {
            val call = request.build()
            if (RxHttpPlugins.isDebug) Log.d("RxHttp", "${call.method} ${call.url}")
            RxHttpPlugins.okClient.newCall(call).execute().use { parser.onParse(it) }
        }.subscribeOn(Schedulers.io())
    }

    private fun build(): Request {
        val url = if (path.startsWith("http://") || path.startsWith("https://")) path
        else (if (apiDomain) HttpConstant.API else HttpConstant.BASE_URL) + path
        val builder = Request.Builder().headers(headers.build())
        when (method) {
            "GET" -> {
                val query = url.toHttpUrl().newBuilder()
                params.forEach { (key, value) -> query.addQueryParameter(key, value?.toString()) }
                builder.url(query.build())
            }
            "JSON" -> builder.url(url)
                .post(Gson().toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType()))
            else -> {
                // This stub always builds a multipart body for postForm, even without files.
                // RxHttp itself sends a url-encoded form unless a file part is added or a
                // multipart form is requested.
                val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                params.forEach { (key, value) -> body.addFormDataPart(key, value.toString()) }
                files.forEach { (key, file) -> body.addFormDataPart(key, file.name, file.asRequestBody()) }
                builder.url(url).post(body.build())
            }
        }
        return builder.build()
    }
}
