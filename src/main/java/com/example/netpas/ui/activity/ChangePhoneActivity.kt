/*
 * Screen where back closes it and the next button opens NewPhoneActivity, with no input checked or
 * passed along.
 */
package com.example.netpas.ui.activity

import android.content.Intent
import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import kotlinx.android.synthetic.main.activity_change_phone.*

class ChangePhoneActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_change_phone

    override fun initView() {
    }

    override fun initListener() {
        iv_back.setOnClickListener {
            this.finish()
        }
        change_phone_next.setOnClickListener {
            // This screen is not finished, so back from NewPhoneActivity returns here.
            startActivity(Intent(this, NewPhoneActivity::class.java))
        }
        register_code_btn.setOnClickListener {

        }
    }

    override fun initData() {
    }
}
