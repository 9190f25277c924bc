/*
 * Share screen: draws a QR code for DataManager.WEB_SITE at 156dp with the app logo, shows the
 * share introduction from config, and copies the same site text to the clipboard on tap.
 */
package com.example.netpas.ui.activity

import android.graphics.BitmapFactory
import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SystemUtils
import com.king.zxing.util.CodeUtils

//分享好友
class ShareQrActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_share_qr

    override fun initData() {
        // The dp size is converted to pixels before the QR bitmap is generated.
        val bitmap = CodeUtils.createQRCode(DataManager.WEB_SITE, ConvertUtils.dp2px(156f),
            BitmapFactory.decodeResource(resources, R.mipmap.app_logo))
        findViewById<ImageView>(R.id.pic_qr).setImageBitmap(bitmap)
    }

    override fun initView() {
        findViewById<TextView>(R.id.share_nine_mark).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // GONE removes the view from the layout as well as hiding it.
        findViewById<TextView>(R.id.share_nine_mark).visibility = View.GONE
        findViewById<TextView>(R.id.share_nine_content).text = DataManager.CONFIG.shareIntr
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<Button>(R.id.share_nine_share_copy).setOnClickListener {
            // Copies the same text that the QR code encodes.
            SystemUtils.copyTxtToClipboard(this,DataManager.WEB_SITE)
        }
    }
}
