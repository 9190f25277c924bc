/*
 * Wraps Glide for the screens' image views with plain, rounded-corner and circular loads, each
 * request bound to the given context.
 */
package com.example.netpas.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object ImageManager {
    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * radius is in pixels and must be above 0.
     */
    fun loadRoundImage(context: Context, url: String?, radius: Int, imageView: ImageView) {
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the image after it
        // is cropped to the view's shape rather than on the original's edges.
        Glide.with(context).load(url).transform(CenterCrop(), RoundedCorners(radius)).into(imageView)
    }

    fun loadCircleImage(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).circleCrop().into(imageView)
    }

    /**
     * Applies the same circle crop to a drawable resource id instead of a URL.
     */
    fun loadCircleImage(context: Context, resId: Int, imageView: ImageView) {
        Glide.with(context).load(resId).circleCrop().into(imageView)
    }
}
