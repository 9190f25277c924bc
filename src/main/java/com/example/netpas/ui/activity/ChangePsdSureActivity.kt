/*
 * Screen with a back arrow that closes it and a confirm button that opens MainActivity.
 */
package com.example.netpas.ui.activity

import android.content.Intent
import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import kotlinx.android.synthetic.main.activity_change_psd_sure.*

class ChangePsdSureActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_change_psd_sure

    override fun initView() {
    }

    override fun initListener() {
        iv_back.setOnClickListener {
            this.finish()
        }
        change_psd_sure.setOnClickListener {
            // Unlike the back arrow, this does not finish the current screen.
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    override fun initData() {
    }
}
