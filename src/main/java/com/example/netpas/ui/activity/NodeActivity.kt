/*
 * Shows two node lists as swipeable pages under "VIP" and "SVIP" tabs, and closes itself when a
 * ChangeSelectedNode event arrives on EventBus. initVp builds the fragment list, hands it to a
 * ViewPager2 adapter and binds it to the tab layout. The EventBus registration in initData is
 * undone in onDestroy.
 */
package com.example.netpas.ui.activity

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.event.ChangeSelectedNode
import com.example.netpas.ui.fragment.NodeListFragment
import com.example.netpas.ui.pop.VipEarningsPop
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NodeActivity : BaseActivity() {

    /**
     * Labels are matched to pages by position: index 0 goes with NodeListFragment(1) and index 1
     * with NodeListFragment(2), so this array and the fragment list must keep the same length and
     * order.
     */
    private val tabs = arrayOf("VIP","SVIP")

    override fun layoutId() = R.layout.activity_node

    override fun initData() {
        // Registers this activity so that changeNode receives ChangeSelectedNode posts.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        initVp()
    }


    private fun initVp() {
        val list: MutableList<Fragment> = ArrayList()
        list.add(NodeListFragment(1))
        list.add(NodeListFragment(2))
        // The adapter returns the prebuilt fragments by position, and its item count comes from
        // the list.
        findViewById<ViewPager2>(R.id.vp2).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = list.size

            override fun createFragment(position: Int) = list[position]
        }
        // The limit equals the page count, so with two pages the pager keeps both fragments alive
        // while the user swipes.
        findViewById<ViewPager2>(R.id.vp2).offscreenPageLimit = list.size
        //tab绑定
        TabLayoutMediator(findViewById<TabLayout>(R.id.node_tab_layout), findViewById<ViewPager2>(R.id.vp2), false,false
        ) { tab, position ->
            tab.customView = LayoutInflater.from(this).inflate(R.layout.layout_item_tab_vip,null)
            // Each tab inflates its own custom layout and writes tabs[position] into it; the two
            // false flags passed to the mediator are autoRefresh and smoothScroll.
            tab.customView?.findViewById<TextView>(com.xunchi.vpn.R.id.tv_title)?.text = tabs[position]
        }.attach()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.rightBar).setOnClickListener {
            // XPopup shows VipEarningsPop and tints the navigation bar with secondColorPrimary
            // while the popup is open.
            XPopup.Builder(this)
                .navigationBarColor(ContextCompat.getColor(this,R.color.secondColorPrimary))
                .asCustom(VipEarningsPop(this)).show()
        }
    }

    /**
     * Runs on the main thread, and any ChangeSelectedNode post closes this screen without reading
     * the event's contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeNode(changeSelectedNode: ChangeSelectedNode) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops events from reaching an activity that has been destroyed.
        EventBus.getDefault().unregister(this)
    }
}
