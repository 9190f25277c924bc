/*
 * Stand-in for RxHttp's ParseException (rxhttp.wrapper.exception): a refused answer, with the
 * backend's code and message.
 */
package rxhttp.wrapper.exception

import java.io.IOException
import okhttp3.Response

class ParseException(val errorCode: String, message: String?, val response: Response?) : IOException(message)
