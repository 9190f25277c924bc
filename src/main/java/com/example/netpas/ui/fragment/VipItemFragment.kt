/*
 * Loads VIP plans for the vipType stored in its arguments and splits each reply between two lists.
 * Tapping a set-meal row, or a buy row's pay button, opens PayActivity with that plan's price and
 * id. The paging state lives in the lazy PageBean, which getData reads and then advances.
 */
package com.example.netpas.ui.fragment

import android.content.Intent
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import androidx.core.os.bundleOf
import com.blankj.utilcode.util.ConvertUtils
import com.example.netpas.R
import com.example.netpas.base.BaseFragment
import com.example.netpas.data.bean.PageBean
import com.example.netpas.data.bean.VipBean
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.activity.PayActivity
import com.example.netpas.ui.adapter.VipADAdapter
import com.example.netpas.ui.adapter.VipAdapter
import com.example.netpas.ui.pop.VipEarningsPop
import com.example.netpas.utils.SpaceItemDecoration
import com.example.netpas.utils.toast
import com.lxj.xpopup.XPopup

class VipItemFragment() : BaseFragment() {
    // The vipType is kept in the arguments, so a fragment the system recreates keeps its filter.
    constructor(vipType: Int) : this() { arguments = bundleOf("vipType" to vipType) }
    /**
     * Built on first access, from the arguments set by the one-argument constructor;
     * requireArguments throws if the fragment never got arguments.
     */
    private val pageBean: PageBean by lazy {
        PageBean(
            "vipType" to requireArguments().getInt("vipType"),
            "orderByColumn" to "sort"
        )
    }

    override fun layoutId() = R.layout.fragment_vip_item
    override fun initData() {
        getData()
    }

    private fun getData() {
        // isLoad acts as a has-more flag: once it is false, later calls return without a request.
        if (!pageBean.isLoad) return
        HttpUtils.vipList(pageBean.params, {
            // A page shorter than pageSize is taken as the last one; with pageSize 10, a reply of
            // 7 items stops further loading.
            if (it.size < pageBean.params["pageSize"].toString().toInt()) {
                pageBean.isLoad = false
            }
            // pageNum moves on after each successful reply, say from 1 to 2, so the next call asks
            // for the following page.
            pageBean.params["pageNum"] = pageBean.params["pageNum"].toString().toInt() + 1
            val beans = arrayListOf<VipBean>()
            val vips = arrayListOf<VipBean>()
            // Items without an end time go to the purchase list, the rest to the set-meal list
            it.forEach { vip ->
                if (vip.endTime == null) {
                    beans.add(vip)
                } else {
                    vips.add(vip)
                }
            }
            // setNewInstance replaces each adapter's data with this reply's split rather than
            // adding to it.
            vipADAdapter.setNewInstance(vips)
            vipAdapter.setNewInstance(beans)
        }, {
            toast(it)
        })
    }

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rv_set_meal).adapter = vipADAdapter
        view!!.findViewById<RecyclerView>(R.id.rv_buy).adapter = vipAdapter
        view!!.findViewById<RecyclerView>(R.id.rv_set_meal).addItemDecoration(
            SpaceItemDecoration(
                ConvertUtils.dp2px(15f), false, 0
            )
        )
        view!!.findViewById<RecyclerView>(R.id.rv_buy).addItemDecoration(
            SpaceItemDecoration(
                ConvertUtils.dp2px(15f), false, 0
            )
        )
        // Set-meal rows react to a tap anywhere on the row, and price and id go to PayActivity as
        // strings.
        vipADAdapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(context, PayActivity::class.java)
                    .putExtra("price", vipADAdapter.data[position].price.toString())
                    .putExtra("vipId", vipADAdapter.data[position].id.toString())
            )
        }
        // Buy rows react only to their pay button, whose id must be registered as a child click id
        // before the listener receives it.
        vipAdapter.addChildClickViewIds(R.id.vip_pay)
        vipAdapter.setOnItemChildClickListener { _, v, position ->
            if (v.id == R.id.vip_pay) {
                startActivity(
                    Intent(context, PayActivity::class.java)
                        .putExtra("price", vipAdapter.data[position].price.toString())
                        .putExtra("vipId", vipAdapter.data[position].id.toString())
                )
            }
        }
    }

    override fun initListener() {
        view!!.findViewById<TextView>(R.id.vip_right).setOnClickListener {
            XPopup.Builder(context)
                .navigationBarColor(ContextCompat.getColor(requireContext(), R.color.secondColorPrimary))
                .asCustom(VipEarningsPop(requireContext())).show()
        }
    }

    /**
     * Both adapters exist from construction, so they are ready whichever of initView and initData
     * runs first.
     */
    private var vipAdapter = VipAdapter()
    private var vipADAdapter = VipADAdapter()
}
