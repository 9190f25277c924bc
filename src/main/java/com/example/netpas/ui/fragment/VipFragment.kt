/*
 * Hosts two VipItemFragment pages, for vipType 1 and 2, in a ViewPager2 that only the RadioGroup
 * moves. The title bar's right button opens the order list. initView builds the pager and wires
 * the group, and initListener wires that button.
 */
package com.example.netpas.ui.fragment

import android.content.Intent
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.example.netpas.R
import com.example.netpas.base.BaseFragment
import com.example.netpas.ui.activity.OrderActivity

class VipFragment:BaseFragment() {
    override fun layoutId(): Int = R.layout.fragment_vip_main
    override fun initData() {

    }

    override fun initView() {
        initVp()
    }

    override fun initListener() {
        view!!.findViewById<TextView>(R.id.rightBar).setOnClickListener{
            startActivity(Intent(context,OrderActivity::class.java))
        }
    }

    private fun initVp(){
        val list = mutableListOf<Fragment>()
        list.add(VipItemFragment(1))
        list.add(VipItemFragment(2))
        // The adapter hands back the prebuilt instances by position, so position 0 is vipType 1
        // and position 1 is vipType 2, matching rb_vip and rb_svip below.
        view!!.findViewById<ViewPager2>(R.id.vp2).adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return list[position]
            }

            override fun getItemCount(): Int {
                return list.size
            }

        }
        // Swiping is off, so the page changes only through the radio buttons and cannot get out of
        // step with the checked one.
        view!!.findViewById<ViewPager2>(R.id.vp2).setUserInputEnabled(false)
        // A limit equal to the page count, here 2, keeps both pages attached, so each keeps its
        // loaded lists when the user switches back.
        view!!.findViewById<ViewPager2>(R.id.vp2).setOffscreenPageLimit(list.size)
        view!!.findViewById<RadioGroup>(R.id.rg_vip).setOnCheckedChangeListener { group, checkedId ->
            when(checkedId){
                R.id.rb_vip -> {
                    view!!.findViewById<ViewPager2>(R.id.vp2).setCurrentItem(0)
                }
                R.id.rb_svip -> {
                    view!!.findViewById<ViewPager2>(R.id.vp2).setCurrentItem(1)
                }
            }
        }
        view!!.findViewById<ViewPager2>(R.id.vp2).setCurrentItem(0)
    }
}
