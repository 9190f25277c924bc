/*
 * Shows a paged list of nodes for one VIP type and lets the user pick a node they are entitled to.
 * Paging works as in the feedback list: pageBean params drive HttpUtils.nodeList, each success
 * appends a page and advances pageNum, and a refresh resets the state before fetching again. A
 * permitted tap marks the row as checked and posts ChangeSelectedNode over EventBus.
 */
package com.example.netpas.ui.fragment

import androidx.core.os.bundleOf
import com.blankj.utilcode.util.ConvertUtils
import com.example.netpas.R
import com.example.netpas.base.BaseFragment
import com.example.netpas.data.bean.PageBean
import com.example.netpas.event.ChangeSelectedNode
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.adapter.NodeAdapter
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SpaceItemDecoration
import com.example.netpas.utils.toast
import kotlinx.android.synthetic.main.fragement_list.*
import org.greenrobot.eventbus.EventBus

class NodeListFragment() : BaseFragment() {
    // The vipType is kept in the arguments, so a fragment the system recreates keeps its filter.
    constructor(vipType: Int) : this() { arguments = bundleOf("vipType" to vipType) }
    val vipType get() = requireArguments().getInt("vipType")

    /**
     * This is lazy because arguments are assigned only after the property initializers have run.
     */
    private val pageBean by lazy { PageBean(Pair("vipType", vipType)) }
    private var nodeAdapter = NodeAdapter()

    override fun initData() {
        // Sorting is added to params before the first request, so pages come back ordered by sort
        // in ascending order.
        pageBean.params["orderByColumn"] = "sort"
        pageBean.params["isAsc"] = "asc"
        getData()
    }

    override fun initView() {
        rv.adapter = nodeAdapter
        rv.addItemDecoration(SpaceItemDecoration(ConvertUtils.dp2px(10F), false, 0))
        nodeAdapter.setOnItemClickListener { _, _, position ->
            val data = nodeAdapter.data[position]
            // A node is usable when its vipType is at most the user's; for example, a level-1 user
            // may pick level-0 or level-1 nodes. Passing that check still requires remaining VIP
            // time above zero, even for level-0 nodes.
            if (data.vipType <= DataManager.USER_INFO.vipType) {
                if (DataManager.vipRemainingTime <= 0) {
                    toast("您的VIP已过期")
                } else {
                    nodeAdapter.checkedPosition = position
                    // notifyDataSetChanged redraws both the previously checked row and the newly
                    // checked one.
                    nodeAdapter.notifyDataSetChanged()
                    EventBus.getDefault().post(ChangeSelectedNode(data))
                }
            } else {
                toast("请先开通该类型VIP")
            }
        }
    }

    private fun getData() {
        if (!pageBean.isLoad) return
        HttpUtils.nodeList(pageBean.params, {
            // A page shorter than pageSize is the last one
            if (it.size < pageBean.params["pageSize"].toString().toInt()) {
                pageBean.isLoad = false
                refresh.finishLoadMoreWithNoMoreData()
            }
            pageBean.params["pageNum"] = pageBean.params["pageNum"].toString().toInt() + 1
            nodeAdapter.addData(it)
            refresh.finishRefresh()
            refresh.finishLoadMore()
        }, {
            toast(it)
            refresh.finishRefresh()
            refresh.finishLoadMore(false)
        })
    }


    override fun initListener() {
        refresh.setOnRefreshListener {
            pageBean.reset()
            nodeAdapter.removeAll()
            refresh.resetNoMoreData()
            getData()
        }
        refresh.setOnLoadMoreListener {
            getData()
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragement_list
    }


}
