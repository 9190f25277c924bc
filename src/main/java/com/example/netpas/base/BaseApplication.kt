package com.example.netpas.base

import android.app.Application
import android.content.Context
import com.example.netpas.R
import com.example.netpas.constant.CacheConstants
import com.example.netpas.http.HttpUtils
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SpHelper
import com.example.netpas.utils.StrUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * The application context, set once the application is created.
 */
lateinit var appContext: Context

@JvmName("requireAppContext")
fun getAppContext(): Context = appContext

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = this
        HttpUtils.init()
        // the pull-to-refresh header and load-more footer of every list
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        // Everything the requests and screens read from DataManager, restored from storage.
        SpHelper.getToken()
        DataManager.SUPERIOR_ID = SpHelper.get(CacheConstants.SUPERIOR_ID, "")
        DataManager.PARTNER_ID = getString(R.string.partner_id)
        DataManager.IS_RECOMMEND_APP = SpHelper.get(CacheConstants.IS_RECOMMEND_APP, "1")
        // The device keeps one random id for good: the server finds its guest account by it.
        if (!SpHelper.find(CacheConstants.DEVICE_ID)) SpHelper.put(CacheConstants.DEVICE_ID, StrUtils.randomAlphaNumericString(32))
        DataManager.DEVICE_ID = SpHelper.get(CacheConstants.DEVICE_ID, "")
    }
}
