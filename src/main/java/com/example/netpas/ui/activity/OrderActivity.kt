/*
 * Lists orders in a paged RecyclerView fed by HttpUtils.orderList, with SmartRefreshLayout driving
 * pull-to-refresh and load-more. PageBean holds the request params (pageNum, pageSize) and the
 * isLoad flag. Each successful fetch appends its items and moves to the next page, and a short
 * page ends loading. A refresh resets the pager, empties the adapter and clears the no-more state
 * before fetching again.
 */
package com.example.netpas.ui.activity

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.data.bean.PageBean
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.adapter.OrderAdapter
import com.example.netpas.utils.SpaceItemDecoration
import com.example.netpas.utils.toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class OrderActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_order

    private val pageBean: PageBean by lazy { PageBean() }

    var orderAdapter = OrderAdapter()

    override fun initData() {
        getData()
    }

    private fun getData() {
        // After a short page isLoad is false, so load-more does nothing until a refresh resets it.
        if (pageBean.isLoad) {
            HttpUtils.orderList(
                pageBean.params,
                {
                    // Params hold untyped values, so pageSize is read back through
                    // toString().toInt(). For example, with pageSize 10 and 7 items returned, this
                    // is the last page and the footer shows no more data.
                    if (it.size < pageBean.params["pageSize"].toString().toInt()) {
                        pageBean.isLoad = false
                        findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMoreWithNoMoreData()
                    }
                    // Moves to the next page after every success, for example from pageNum 1 to 2.
                    pageBean.params["pageNum"] = pageBean.params["pageNum"].toString().toInt() + 1
                    orderAdapter.addData(it)
                    // Both loaders are finished because this one callback serves both
                    // pull-to-refresh and load-more.
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                },
                {
                    toast(it)
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    // false marks load-more as failed; pageNum was not advanced, so a retry asks
                    // for the same page.
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore(false)
                }
            )
        }
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv).adapter = orderAdapter
        findViewById<RecyclerView>(R.id.rv).addItemDecoration(SpaceItemDecoration(ConvertUtils.dp2px(15f),false,0))
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // Order matters: reset paging, drop the old rows and clear the no-more footer before
            // fetching from the first page.
            pageBean.reset()
            orderAdapter.removeAll()
            findViewById<SmartRefreshLayout>(R.id.refresh).resetNoMoreData()
            getData()
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            getData()
        }
    }
}
