/*
 * Wraps the app's HTTP API as one-call functions: each builds an RxHttp request, parses the reply
 * with ResponseParser and hands the result to a success callback or the error's message to an
 * error callback. init must run first, because it installs the OkHttp client and the hook that
 * adds the Authorization header to every request. Several calls also write shared state: getApiUrl
 * sets HttpConstant.BASE_URL, login saves the token through SpHelper, and config and userInfo fill
 * DataManager.CONFIG, USER_INFO and WEB_SITE. Most callbacks run on the main thread, but getAdv
 * and useData do not switch threads.
 */
package com.example.netpas.http

import android.content.pm.ApplicationInfo
import com.example.netpas.base.appContext
import com.example.netpas.data.bean.AdvBean
import com.example.netpas.data.bean.ChannelBean
import com.example.netpas.data.bean.ConfigBean
import com.example.netpas.data.bean.FeedbackBean
import com.example.netpas.data.bean.HelpBean
import com.example.netpas.data.bean.HotAppBean
import com.example.netpas.data.bean.NodeBean
import com.example.netpas.data.bean.OrderBean
import com.example.netpas.data.bean.UserBean
import com.example.netpas.data.bean.VipBean
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SpHelper
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.param.RxHttp

object HttpUtils {

    /**
     * Each of the four limits is 100 seconds. callTimeout caps the whole call, including redirects
     * and the response body, so no request runs longer than 100 seconds in total even if each
     * phase stays within its own limit.
     */
    fun init() {
        val client = OkHttpClient.Builder()
            .connectTimeout(100, TimeUnit.SECONDS)
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(100, TimeUnit.SECONDS)
            .callTimeout(100, TimeUnit.SECONDS)
            .build()
        // This hook runs as each request is assembled, so the header reads DataManager.TOKEN at
        // that moment and a changed token applies from the next request on. Requests are logged
        // only in a debuggable build.
        RxHttpPlugins.init(client).setDebug(appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0).setOnParamAssembly { p ->  //将 token 添加到请求头中
            p.addHeader("Authorization", "Bearer " + DataManager.TOKEN)
            p
        }
    }

    fun getApiUrl(success: (url: String) -> Unit, error: (text: String?) -> Unit) {
        // The path has no host, so the host comes from setDomainToApiIfAbsent rather than from a
        // base URL obtained earlier in this file.
        RxHttp.get("/baseurl.json").setDomainToApiIfAbsent()
            .asParser(object : ResponseParser<String>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The value is stored before success runs, so code inside success already reads
                // the new HttpConstant.BASE_URL.
                HttpConstant.BASE_URL = it
                success(it)
            }, {
                error(it.message)
            })
    }

    fun login(
        params: HashMap<String, String>,
        success: (token: String) -> Unit,
        error: (text: String?) -> Unit
    ) {
        // These puts change the caller's own map. A key the caller already set is overwritten for
        // deviceId, partnerId and platform, but not for superiorId.
        params.put("deviceId", DataManager.DEVICE_ID)
        params.put("partnerId", DataManager.PARTNER_ID)
        params.put("platform", "Android")
        // superiorId is only a default. A map that already holds superiorId "7" still sends "7",
        // and one without it sends DataManager.SUPERIOR_ID.
        if (!params.containsKey("superiorId")) {
            params.put("superiorId", DataManager.SUPERIOR_ID)
        }
        RxHttp.postJson("/api/public/login").addAll(params)
            .asParser(object : ResponseParser<String>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The token is saved before success runs, so whatever success triggers can rely on
                // it being stored.
                SpHelper.setToken(it)
                success(it)
            }, {
                error(it.message)
            })
    }

    fun register(
        params: HashMap<String, String>,
        success: () -> Unit,
        error: (text: String?) -> Unit
    ) {
        // Unlike login, register adds no platform field, and its success callback drops the parsed
        // string.
        params.put("deviceId", DataManager.DEVICE_ID)
        params.put("partnerId", DataManager.PARTNER_ID)
        if (!params.containsKey("superiorId"))
            params.put("superiorId", DataManager.SUPERIOR_ID)
        RxHttp.postJson("/api/public/register").addAll(params)
            .asParser(object : ResponseParser<String>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success()
            }, {
                error(it.message)
            })
    }

    fun forgotPassword(
        params: HashMap<String, String>,
        success: () -> Unit,
        error: (text: String?) -> Unit
    ) {
        RxHttp.postJson("/api/public/forgot_password").addAll(params)
            .asParser(object : ResponseParser<String>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success()
            }, {
                error(it.message)
            })
    }

    fun smsCode(
        phoneNumber: String,
        email: String,
        success: () -> Unit,
        error: (text: String?) -> Unit
    ) {
        // Both keys are always sent, so the server gets phoneNumber and email together, whichever
        // one the caller filled.
        val _params: HashMap<String, String> = HashMap()
        _params.put("phoneNumber", phoneNumber)
        _params.put("email", email)
        RxHttp.postJson("/api/public/sms_code").addAll(_params)
            .asParser(object : ResponseParser<String>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success()
            }, {
                error(it.message)
            })
    }

    fun shadowscoksUse(state: Int, success: (NodeBean) -> Unit, error: (text: String?) -> Unit) {
        // The map is typed Any, so state goes into the JSON body as a number, not a string.
        val _params: HashMap<String, Any> = HashMap()
        _params.put("state", state)
        RxHttp.postJson("/api/node/update_status").addAll(_params)
            .asParser(object : ResponseParser<NodeBean>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                // A ParseException with errorCode "401" is swallowed, and neither callback runs.
                // Any other ParseException, or any other error, reaches error with its message,
                // which may be null.
                if (it is ParseException)
                    if (it.errorCode == "401") {
                        return@subscribe
                    }
                error(it.message)
            })
    }

    fun getNode(nodeId: Int, success: (NodeBean) -> Unit, error: (text: String?) -> Unit) {
        // nodeId is added as a query parameter, and a 401 ParseException is dropped here just as
        // in shadowscoksUse.
        val _params: HashMap<String, Any> = HashMap()
        _params.put("nodeId", nodeId)
        RxHttp.get("/api/shadowscoks/get").addAll(_params)
            .asParser(object : ResponseParser<NodeBean>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                if (it is ParseException)
                    if (it.errorCode == "401") {
                        return@subscribe
                    }
                error(it.message)
            })
    }

    fun userInfo(success: (UserBean) -> Unit, error: (text: String?) -> Unit) {
        // subscribeOn moves the request onto the io scheduler, and observeOn brings the callbacks
        // back to the main thread.
        RxHttp.get("/api/user/info")
            .asParser(object : ResponseParser<UserBean>() {})
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // success runs before USER_INFO and WEB_SITE are updated, so code inside success
                // still sees the old values.
                success(it)
                DataManager.USER_INFO = it
                // WEB_SITE is built from the website in DataManager.CONFIG, so config should have
                // loaded first. For example, website "w", uid 12 and partner "p1" give
                // "w?superId=12&partnerId=p1".
                DataManager.WEB_SITE =
                    "${DataManager.CONFIG.website}?superId=${it.uid}&partnerId=${DataManager.PARTNER_ID}"
            }, {
                error(it.message)
            })
    }

    fun getAdv(success: (List<AdvBean>) -> Unit, error: (text: String?) -> Unit) {
        val _params: HashMap<String, Any> = HashMap()
        // The map is empty, so no query parameters are sent. There is no observeOn, so the
        // callbacks are not switched to the main thread.
        RxHttp.get("/api/common/adv").addAll(_params)
            .asParser(object : ResponseParser<List<AdvBean>>() {})
            .subscribe({
                success(it)
            }, {
                error(it.message)
            })
    }

    fun useData(
        success: () -> Unit,
        error: (text: String?) -> Unit,
        dataSize: Long = 0
    ) {
        // dataSize defaults to 0 and is sent as a query parameter. The callbacks run without a
        // main-thread switch.
        val _params: HashMap<String, Any> = HashMap()
        _params.put("dataSize", dataSize)
        RxHttp.get("/api/user/use_data").addAll(_params)
            .asParser(object : ResponseParser<String>() {})
            .subscribe({
                success()
            }, {
                error(it.message)
            })
    }

    fun config(
        success: (ConfigBean) -> Unit,
        error: (text: String?) -> Unit
    ) {
        RxHttp.get("/api/public/config")
            .asParser(object : ResponseParser<ConfigBean>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // WEB_SITE is set to the bare website here. Calling config after userInfo
                // therefore replaces the URL that userInfo built, including its superId and
                // partnerId.
                DataManager.CONFIG = it
                DataManager.WEB_SITE = it.website
                success(it)
            }, {
                error(it.message)
            })
    }

    fun receive(
        success: () -> Unit,
        error: (text: String?) -> Unit
    ) {
        // The parsed reply is discarded. success only signals that the request succeeded.
        RxHttp.get("/api/common/receive")
            .asParser(object : ResponseParser<String>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success()
            }, {
                error(it.message)
            })
    }

    fun nodeList(params: HashMap<String, Any>, success: (List<NodeBean>) -> Unit, error: (text: String?) -> Unit) {
        // For a GET request, addAll turns the map's entries into query parameters. The same holds
        // for the other list calls below.
        RxHttp.get("/api/shadowscoks/list")
            .addAll(params)
            .asParser(object : ResponseParser<List<NodeBean>>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                error(it.message)
            })
    }

    fun feedbackList(params: HashMap<String, Any>, success: (List<FeedbackBean>) -> Unit, error: (text: String?) -> Unit) {
        // The server's list is passed to success as parsed, and an empty list still counts as
        // success.
        RxHttp.get("/api/feedback/list")
            .addAll(params)
            .asParser(object : ResponseParser<List<FeedbackBean>>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                error(it.message)
            })
    }

    fun addFeedback(params: HashMap<String, String>, success: (String) -> Unit, error: (text: String?) -> Unit) {
        // postJson sends the map as a JSON body, and the server's returned string goes straight to
        // success.
        RxHttp.postJson("/api/feedback/add")
            .addAll(params)
            .asParser(object : ResponseParser<String>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                error(it.message)
            })
    }

    fun fileUpdate(
        localMedias: List<LocalMedia>,
        success: (text: String) -> Unit,
        error: (text: String?) -> Unit
    ) {
        // If no item has a path, nothing is uploaded and success gets an empty string.
        val observables = ArrayList<Observable<String>>()
        for (local in localMedias) {
            if (local.path.isNotEmpty()) {
                // Building the observable starts no upload. Each request only begins when merge
                // subscribes, and merge then runs all uploads at the same time.
                val observable =
                    RxHttp.postForm("/api/common/upload").addFile("file", File(local.realPath))
                        .asParser(object : ResponseParser<String>() {})
                observables.add(observable)
            }
        }
        // Joins the uploaded file results with commas
        Observable.merge(observables)
            .reduce { t1, t2 -> "$t1,$t2" }
            .defaultIfEmpty("")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Results arrive in upload completion order, not list order, e.g. "b,a" for inputs
                // a and b. The first failing upload ends the chain with error. Both callbacks run
                // on the main thread, as the caller's loading popup needs.
                success(it)
            }, {
                // Once one upload fails, merge cancels the uploads still running, and only the
                // first failure's message reaches error.
                error(it.message)
            })
    }

    fun vipList(params: HashMap<String, Any>, success: (List<VipBean>) -> Unit, error: (text: String?) -> Unit) {
        // params become query parameters, and the parsed VipBean list goes to success on the main
        // thread.
        RxHttp.get("/api/payment/vip")
            .addAll(params)
            .asParser(object : ResponseParser<List<VipBean>>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                error(it.message)
            })
    }

    fun channelList(params: HashMap<String, Any>, success: (List<ChannelBean>) -> Unit, error: (text: String?) -> Unit) {
        // The channel list is fetched with the caller's params as query parameters, and the
        // callbacks run on the main thread.
        RxHttp.get("/api/payment/channel")
            .addAll(params)
            .asParser(object : ResponseParser<List<ChannelBean>>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                error(it.message)
            })
    }

    fun orderList(params: HashMap<String, Any>, success: (List<OrderBean>) -> Unit, error: (text: String?) -> Unit) {
        // orderList follows the same GET pattern, so any paging keys must already be in params.
        RxHttp.get("/api/order/list")
            .addAll(params)
            .asParser(object : ResponseParser<List<OrderBean>>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                error(it.message)
            })
    }

    fun hotAppList(
        params: HashMap<String, Any>,
        success: (List<HotAppBean>) -> Unit,
        error: (text: String?) -> Unit
    ) {
        // Like the other list calls, the hot app list is passed through unchanged once parsing
        // succeeds.
        RxHttp.get("/api/hot_app/list")
            .addAll(params)
            .asParser(object : ResponseParser<List<HotAppBean>>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                error(it.message)
            })
    }

    fun helpList(params: HashMap<String, Any>, success: (List<HelpBean>) -> Unit, error: (text: String?) -> Unit) {
        // helpList adds no fields of its own, so the request carries only what the caller put in
        // params.
        RxHttp.get("/api/help/list")
            .addAll(params)
            .asParser(object : ResponseParser<List<HelpBean>>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                error(it.message)
            })
    }

    fun createOrder(params: HashMap<String, String>, success: (String) -> Unit, error: (text: String?) -> Unit) {
        // The caller's map is sent as the JSON body unchanged, with no device or partner fields
        // added, and the returned string goes to success.
        RxHttp.postJson("/api/order/create")
            .addAll(params)
            .asParser(object : ResponseParser<String>() {})
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                success(it)
            }, {
                error(it.message)
            })
    }
}
