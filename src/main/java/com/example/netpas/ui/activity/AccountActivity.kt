/*
 * Shows the signed-in user's account details from DataManager.USER_INFO, read once when the view
 * is set up, with a back arrow that closes the screen.
 */
package com.example.netpas.ui.activity

import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.utils.DataManager
import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_account

    override fun initView() {
        account_id.text = "${DataManager.USER_INFO.uid}"
        // A null email is shown as 未绑定 rather than the string null.
        account_phone.text = "${DataManager.USER_INFO.email ?: "未绑定"}"
        account_invite.text = "${DataManager.USER_INFO.invites}"
        account_remind.text = "${DataManager.USER_INFO.rewardDuration}分钟"
        iv_back.setOnClickListener {
            this.finish()
        }
    }

    override fun initListener() {
    }

    override fun initData() {
    }
}
