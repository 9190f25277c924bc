/*
 * Payment screen: shows the price passed in the intent and the recharge tips from config, and
 * lists payment channels from HttpUtils.channelList using the same PageBean paging rules. Tapping
 * a channel sends vipId and the channel id to createOrder. The returned string is opened as a URI
 * with ACTION_VIEW, and a loading dialog covers the request.
 */
package com.example.netpas.ui.activity

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.data.bean.PageBean
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.adapter.PayAdapter
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SpaceItemDecoration
import com.example.netpas.utils.dismissLoading
import com.example.netpas.utils.showLoading
import com.example.netpas.utils.toast

class PayActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_pay

    private val pageBean: PageBean by lazy { PageBean() }

    private var payAdapter = PayAdapter()

    /**
     * Both extras are read lazily on first access and are null if the caller did not supply them.
     */
    private val price:String?  by lazy { intent.getStringExtra("price") }
    private val vipId:String?  by lazy { intent.getStringExtra("vipId") }

    override fun initData() {
        getData()
    }

    private fun getData() {
        if (pageBean.isLoad) {
            HttpUtils.channelList(
                pageBean.params,
                {
                    // A page shorter than pageSize marks the last page, so later calls to getData
                    // make no request.
                    if (it.size < pageBean.params["pageSize"].toString().toInt()) {
                        pageBean.isLoad = false
                    }
                    pageBean.params["pageNum"] = pageBean.params["pageNum"].toString().toInt() + 1
                    payAdapter.addData(it)
                    // The adapter is refreshed explicitly after new channels are appended.
                    payAdapter.notifyDataSetChanged()
                },
                {
                    toast(it)
                }
            )
        }
    }

    override fun initView() {
        // A null price leaves the text empty.
        findViewById<TextView>(R.id.pay_money).text = price
        findViewById<TextView>(R.id.tv_wxts).text = DataManager.CONFIG.rechargeTips
        findViewById<RecyclerView>(R.id.rv_paytype).adapter = payAdapter
        findViewById<RecyclerView>(R.id.rv_paytype).addItemDecoration(SpaceItemDecoration(ConvertUtils.dp2px(20f),false,0))
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.rightBar).setOnClickListener {
            // The right bar opens the order history.
            startActivity(Intent(this, OrderActivity::class.java))
        }

        payAdapter.setOnItemClickListener{ _, _, position ->
            vipId?.let {
                showLoading(this)
                val params = HashMap<String,String>()
                params["vipId"] = it
                // The channel id comes from the item at the tapped position and is sent as a
                // string.
                params["channelId"] = payAdapter.data[position].id.toString()
                HttpUtils.createOrder(
                    params,{
                        // The loading dialog is dismissed on both paths before anything else
                        // happens.
                        dismissLoading(this)
                        // The successful response is treated as a URI string and handed to
                        // whichever app handles ACTION_VIEW for it.
                        val uri: Uri = Uri.parse(it)
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    },{
                        dismissLoading(this)
                        toast(it)
                    }
                )
            }
        }
    }
}
