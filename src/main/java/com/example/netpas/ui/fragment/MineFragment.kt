/*
 * Builds the profile menu as a list of MineMenuBean rows and handles taps on them. initView
 * assembles the rows from DataManager.USER_INFO and DataManager.IS_RECOMMEND_APP, so the account
 * label, the email-binding row and the recommendation status reflect the user's state when the
 * view is created. The click listener dispatches on each row's title text. Depending on the row,
 * it opens a page, shows an XPopup dialog, or posts an EventBus event such as DrawerSwitch or
 * SignOutLogin for other components to handle.
 */
package com.example.netpas.ui.fragment

import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import com.example.netpas.R
import com.example.netpas.base.BaseFragment
import com.example.netpas.data.bean.MineMenuBean
import com.example.netpas.event.DrawerSwitch
import com.example.netpas.event.SignOutLogin
import com.example.netpas.ui.activity.AccountActivity
import com.example.netpas.ui.activity.FeedbackMainActivity
import com.example.netpas.ui.activity.HelpActivity
import com.example.netpas.ui.adapter.MineMenuAdapter
import com.example.netpas.ui.pop.HintPop
import com.example.netpas.ui.pop.JoinTeamPop
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SpHelper
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.EventBus

class MineFragment : BaseFragment() {

    private val mineMenuAdapter = MineMenuAdapter()

    override fun initView() {
        tv_version.text = "版本号：v1.12.0"
        val menuList = arrayListOf<MineMenuBean>()
        // Guests with no email are shown a label built from their uid, so uid 42 gives a游客42;
        // otherwise the email itself is shown.
        val account = if (DataManager.USER_INFO.email == null) {
            "a游客${DataManager.USER_INFO.uid}"
        } else {
            DataManager.USER_INFO.email!!
        }
        menuList.add(MineMenuBean(R.mipmap.icon_account_me, "我的账号", account))
        menuList.add(MineMenuBean(R.mipmap.icon_website_me, "官方网站"))
        menuList.add(MineMenuBean(R.mipmap.icon_help_me, "帮助中心"))
        // Only users with no email get this row, and tapping it posts SignOutLogin(1).
        if (DataManager.USER_INFO.email == null) {
            menuList.add(MineMenuBean(R.mipmap.icon_set_psd, "绑定邮箱"))
        }
        // Only the exact value "1" counts as on; any other value, including null, shows the off
        // label.
        val hotStatus = if (DataManager.IS_RECOMMEND_APP == "1") "打开" else "关闭"
        menuList.add(MineMenuBean(R.mipmap.icon_hot_me, "热门推荐", hotStatus))

        menuList.add(MineMenuBean(R.mipmap.icon_feedback, "线上反馈"))
        menuList.add(MineMenuBean(R.mipmap.icon_create_team, "加入社群"))


        menuList.add(MineMenuBean(R.mipmap.icon_logout, "退出登录", "", false))

        mineMenuAdapter.setNewInstance(menuList)
        recyclerView.adapter = mineMenuAdapter
    }

    override fun initListener() {
        // Dispatch matches the title string shown in the row, so a title renamed in initView must
        // also be renamed in the matching branch below, or tapping that row does nothing.
        mineMenuAdapter.setOnItemClickListener { adapter, _, position ->
            when ((adapter.data[position] as MineMenuBean).title) {
                "加入社群" -> {
                    EventBus.getDefault().post(DrawerSwitch(false))
                    XPopup.Builder(context)
                        .navigationBarColor(
                            ContextCompat.getColor(requireContext(), R.color.secondColorPrimary)
                        )
                        .asCustom(JoinTeamPop(requireContext()))
                        .show()
                }
                "隐私政策" -> {
                    // Only the part of privacyPolicy before the first comma is opened.
                    val uri = Uri.parse(DataManager.CONFIG.privacyPolicy.split(",")[0])
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
                "官方网站" -> {
                    val uri = Uri.parse(DataManager.WEB_SITE)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
                "在线客服" -> {
                    val uri = Uri.parse(DataManager.CONFIG.onlineService)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
                "线上反馈" -> {
                    // context is nullable here, so if the fragment is detached nothing is started;
                    // the help and account branches behave the same way.
                    context?.startActivity(
                        Intent(
                            context,
                            FeedbackMainActivity::class.java
                        )
                    )
                }
                "帮助中心" -> {
                    context?.startActivity(Intent(context, HelpActivity::class.java))
                }
                "我的账号" -> {
                    context?.startActivity(Intent(context, AccountActivity::class.java))
                }
                "热门推荐" -> {
                    XPopup.Builder(context)
                        .navigationBarColor(
                            ContextCompat.getColor(requireContext(), R.color.secondColorPrimary)
                        )
                        .asBottomList(null, arrayOf("打开", "关闭")) { _, text ->
                            val bean = mineMenuAdapter.data[position]
                            // The tapped row is updated in place and the list redrawn, then "1" is
                            // stored for 打开 and "0" otherwise, the same encoding initView compares
                            // against DataManager.IS_RECOMMEND_APP.
                            bean.subTitle = text
                            mineMenuAdapter.notifyDataSetChanged()
                            SpHelper.setIsRecommendApp(if ("打开" == text) "1" else "0")
                        }
                        .show()
                }
                "绑定邮箱" -> {
                    EventBus.getDefault().post(SignOutLogin(1))
                }
                "退出登录" -> {
                    // The logout confirmation takes two callbacks: the first posts
                    // DrawerSwitch(false) and the second posts SignOutLogin(0), whereas the
                    // email-binding row posts SignOutLogin(1).
                    XPopup.Builder(context)
                        .navigationBarColor(
                            ContextCompat.getColor(requireContext(), R.color.secondColorPrimary)
                        )
                        .asCustom(HintPop(
                            requireContext(), "提示", "是否退出登录",
                            "取消", "确定",
                            {
                                EventBus.getDefault().post(DrawerSwitch(false))
                            },
                            {
                                EventBus.getDefault().post(SignOutLogin(0))
                            })
                        )
                        .show()
                }
            }
        }
    }

    /**
     * Nothing is loaded here; the menu is built from cached DataManager values in initView.
     */
    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.fragment_mine
    }
}
