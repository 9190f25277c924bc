/*
 * Hosts three FeedbackListFragment pages in a ViewPager2 tied to a tab strip titled from tabs,
 * plus buttons that open the configured online-service URI, close the screen, or pop up a
 * FeedbackPop dialog.
 */
package com.example.netpas.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.ui.fragment.FeedbackListFragment
import com.example.netpas.ui.pop.FeedbackPop
import com.example.netpas.utils.DataManager
import com.google.android.material.tabs.TabLayoutMediator
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.activity_feedback_main.*

class FeedbackMainActivity :BaseActivity() {

    // The mediator reads tabs[p], so these entries must match the pager pages in count and order.
    private val tabs = arrayOf("全部", "等待回复", "已回复")

    override fun layoutId() = R.layout.activity_feedback_main
    override fun initView() {
        initVp()
    }

    @SuppressLint("InflateParams")
    private fun initVp() {
        // Pages are built once and handed out by position, in the same order as tabs.
        val list = ArrayList<Fragment>()
        list.add(FeedbackListFragment(0))
        list.add(FeedbackListFragment(1))
        list.add(FeedbackListFragment(2))
        vp2.apply {
            adapter = object : FragmentStateAdapter(this@FeedbackMainActivity) {
                override fun getItemCount(): Int {
                    return list.size
                }

                override fun createFragment(position: Int): Fragment {
                    return list[position]
                }
            }
        }
        // A limit equal to the page count keeps all three pages alive off screen.
        vp2.offscreenPageLimit = list.size
        // The arguments false and true turn off auto-refresh of tabs on adapter changes and make
        // tab taps smooth-scroll the pager.
        TabLayoutMediator(node_tab_layout, vp2, false, true) { tab, p ->
            tab.customView = LayoutInflater.from(this@FeedbackMainActivity)
                .inflate(R.layout.layout_item_tab_vip, null)
            tab.customView?.findViewById<TextView>(com.xunchi.vpn.R.id.tv_title)?.text = tabs[p]
        }.attach()
    }

    override fun initData() {

    }

    override fun initListener() {
        qq.setOnClickListener {
            // Whatever URI the config holds is opened with ACTION_VIEW, so the system chooses the
            // app that handles it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DataManager.CONFIG.onlineService)))
        }
        iv_back.setOnClickListener {
            finish()
        }
        feedback_commit.setOnClickListener {
            XPopup.Builder(this)
                .navigationBarColor(ContextCompat.getColor(this,R.color.secondColorPrimary))
                .asCustom(FeedbackPop(this))
                .show()
        }
    }
}
