/*
 * Lists help entries page by page: getData fetches the next page with pageBean's params, appends
 * it to the adapter and advances pageNum, while pull-to-refresh resets paging and the list before
 * fetching again.
 */
package com.example.netpas.ui.activity

import com.blankj.utilcode.util.ConvertUtils
import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.data.bean.PageBean
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.adapter.HelperAdapter
import com.example.netpas.utils.SpaceItemDecoration
import com.example.netpas.utils.toast
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {

    private val adapter = HelperAdapter()
    private val pageBean by lazy { PageBean() }
    override fun layoutId() = R.layout.activity_help

    override fun initView() {
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpaceItemDecoration(ConvertUtils.dp2px(15F), true, 0))
    }

    override fun initData() {
        getData()
    }

    override fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }

        refresh.setOnRefreshListener {
            // Paging, adapter contents and the no-more-data footer state are cleared before
            // getData runs again.
            pageBean.reset()
            adapter.removeAll()
            refresh.resetNoMoreData()
            getData()
        }

        refresh.setOnLoadMoreListener {
            getData()
        }
    }


    private fun getData() {
        // Once a short page has been seen, isLoad stays false and load-more does nothing until
        // something sets it back.
        if (!pageBean.isLoad) return
        HttpUtils.helpList(pageBean.params, {
            // A page smaller than pageSize is the last one: with pageSize 10 and 7 items returned,
            // loading stops and no more data is shown.
            if (it.size < pageBean.params["pageSize"].toString().toInt()) {
                pageBean.isLoad = false
                refresh.finishLoadMoreWithNoMoreData()
            }
            pageBean.params["pageNum"] = pageBean.params["pageNum"].toString().toInt() + 1
            adapter.addData(it)
            // The adapter numbers from totalSize down: all loaded entries, renumbered on each page.
            adapter.totalSize = adapter.data.size
            adapter.notifyDataSetChanged()
            refresh.finishRefresh()
            refresh.finishLoadMore()
        }, {
            toast(it)
            refresh.finishRefresh()
            refresh.finishLoadMore(false)
        })
    }
}
