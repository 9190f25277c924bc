/*
 * Stand-in for the RxHttp library (rxhttp.*), which no registry here serves: only the members
 * netpas calls, handing the real work on to okhttp, gson and rxjava3.
 */
package rxhttp

import okhttp3.OkHttpClient
import rxhttp.wrapper.param.RxHttp

object RxHttpPlugins {
    var okClient: OkHttpClient = OkHttpClient()
        private set
    var isDebug = false
        private set

    /**
     * Applied to every request as it is assembled.
     */
    var onParamAssembly: ((RxHttp) -> RxHttp)? = null
        private set

    fun init(client: OkHttpClient): RxHttpPlugins {
        okClient = client
        return this
    }

    fun setDebug(debug: Boolean): RxHttpPlugins {
        isDebug = debug
        return this
    }

    fun setOnParamAssembly(decorator: (RxHttp) -> RxHttp): RxHttpPlugins {
        onParamAssembly = decorator
        return this
    }
}
