/*
 * Shows a new-phone screen whose back button closes it and whose confirm button starts
 * MainActivity without sending anything.
 */
package com.example.netpas.ui.activity

import android.content.Intent

import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import kotlinx.android.synthetic.main.activity_new_phone.*

class NewPhoneActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_new_phone


    override fun initView() {
        // Both listeners are set here; initListener is empty.
        iv_back.setOnClickListener { finish() }

        new_phone_sure.setOnClickListener {
            startActivity(Intent(this@NewPhoneActivity, MainActivity::class.java))
        }

    }

    override fun initData() {

    }

    override fun initListener() {

    }
}
