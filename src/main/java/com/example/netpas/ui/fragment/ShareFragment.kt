/*
 * Fills the invite screen from DataManager's config and user info: intro text, invite count and
 * reward time. Its two buttons copy the site address to the clipboard or open the QR share screen.
 */
package com.example.netpas.ui.fragment

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import com.example.netpas.R
import com.example.netpas.base.BaseFragment
import com.example.netpas.ui.activity.ShareQrActivity
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SystemUtils

class ShareFragment : BaseFragment() {
    override fun layoutId(): Int = R.layout.fragment_share
    override fun initData() {
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.share_nine_content).text = DataManager.CONFIG.shareIntr
        // Each text takes the DataManager value as it stands when initView runs, and nothing here
        // updates it later; the count is shown with a unit suffix appended.
        view!!.findViewById<TextView>(R.id.share_nine_share_num).text = "${DataManager.USER_INFO.invites}人"
        // rewardDuration is in minutes (the account screen shows it so); formatTimeText takes
        // seconds and picks the unit.
        view!!.findViewById<TextView>(R.id.share_nine_share_days).text = SystemUtils.formatTimeText(
            DataManager.USER_INFO.rewardDuration * 60L
        )
        view!!.findViewById<ImageView>(R.id.share_nine_share_copy).setOnClickListener {
            SystemUtils.copyTxtToClipboard(requireContext(), DataManager.WEB_SITE)
        }
        view!!.findViewById<ImageView>(R.id.share_nine_share_share).setOnClickListener {
            startActivity(Intent(context, ShareQrActivity::class.java))
        }
    }

    override fun initListener() {
    }
}
