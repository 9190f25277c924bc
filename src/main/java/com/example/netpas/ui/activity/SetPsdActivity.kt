/*
 * Screen where the back button closes it and the confirm button starts MainActivity. initData and
 * initView do no work.
 */
package com.example.netpas.ui.activity

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import com.example.netpas.R
import com.example.netpas.base.BaseActivity

class SetPsdActivity : BaseActivity() {

    override fun initData() {

    }

    override fun initView() {

    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.set_psd_sure).setOnClickListener {
            // This screen stays on the back stack because it does not call finish.
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    override fun layoutId(): Int = R.layout.activity_set_psd
}
