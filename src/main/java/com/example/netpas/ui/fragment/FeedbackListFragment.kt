/*
 * Shows a paged list of feedback entries, filtered by a status taken from the fragment arguments.
 * Pages are fetched through HttpUtils.feedbackList using the params held in pageBean. Each success
 * appends its items and advances pageNum, and a page shorter than pageSize stops further loading.
 * Pull-to-refresh resets the paging state and the list before fetching again, while load-more asks
 * for the next page.
 */
package com.example.netpas.ui.fragment

import androidx.core.os.bundleOf
import com.blankj.utilcode.util.ConvertUtils
import com.example.netpas.R
import com.example.netpas.base.BaseFragment
import com.example.netpas.data.bean.PageBean
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.adapter.FeedbackAdapter
import com.example.netpas.utils.SpaceItemDecoration
import com.example.netpas.utils.toast
import kotlinx.android.synthetic.main.fragement_list.*

class FeedbackListFragment() : BaseFragment() {
    // The status is kept in the arguments, so a fragment the system recreates keeps its filter.
    constructor(status: Int) : this() { arguments = bundleOf("status" to status) }

    // This is lazy because the secondary constructor sets arguments only after the property
    // initializers have run, so reading them eagerly here would throw.
    private val pageBean by lazy { PageBean(Pair("status", requireArguments().getInt("status"))) }
    private var feedBackAdapter = FeedbackAdapter()

    override fun initData() {
        getData()
    }

    override fun initView() {
        rv.adapter = feedBackAdapter
        rv.addItemDecoration(SpaceItemDecoration(ConvertUtils.dp2px(10F), false, 0))
    }

    override fun initListener() {
        refresh.setOnRefreshListener {
            pageBean.reset()
            feedBackAdapter.removeAll()
            refresh.resetNoMoreData()
            getData()
        }
        refresh.setOnLoadMoreListener {
            getData()
        }
    }

    private fun getData() {
        // Once the last page has arrived, isLoad stays false until a refresh, so later load-more
        // requests are dropped here.
        if (!pageBean.isLoad) return
        HttpUtils.feedbackList(pageBean.params, {
            // A page shorter than pageSize is the last one
            if (it.size < pageBean.params["pageSize"].toString().toInt()) {
                pageBean.isLoad = false
                refresh.finishLoadMoreWithNoMoreData()
            }
            pageBean.params["pageNum"] = pageBean.params["pageNum"].toString().toInt() + 1
            feedBackAdapter.addData(it)
            refresh.finishRefresh()
            refresh.finishLoadMore()
        }, {
            toast(it)
            refresh.finishRefresh()
            refresh.finishLoadMore(false)
        })
    }

    override fun layoutId(): Int {
        return R.layout.fragement_list
    }
}
