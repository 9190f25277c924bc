/*
 * Feeds a banner carousel with advertisement images. onCreateHolder builds each page as a bare
 * full-size ImageView. onBindView loads the item's image path, prefixed with the server base
 * address, into that view through Glide.
 */
package com.example.netpas.ui.adapter

import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.example.netpas.data.bean.AdvBean
import com.example.netpas.http.HttpConstant
import com.youth.banner.adapter.BannerAdapter

class AdvAdapter(mDatas: List<AdvBean>) :
    BannerAdapter<AdvBean, AdvAdapter.BannerViewHolder>(mDatas) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // FIT_XY stretches the picture to fill the whole page, ignoring its aspect ratio.
        imageView.scaleType = ImageView.ScaleType.FIT_XY; //图片的缩放方式
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: AdvBean, position: Int, size: Int) {
        // img is appended directly to HttpConstant.BASE_URL, so it must be a path relative to that
        // base.
        Glide.with(holder.imageView).load(HttpConstant.BASE_URL + data.img).into(holder.imageView)
    }

    class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)
}
