/*
 * Shows a grid of photos from LocalMedia items. An item with an empty path stands for the
 * add-photo slot and gets the placeholder icon. Every other item is loaded through ImageManager
 * with 10dp rounded corners.
 */
package com.example.netpas.ui.adapter

import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.example.netpas.R
import com.example.netpas.utils.BaseAdapter
import com.example.netpas.utils.ImageManager
import com.luck.picture.lib.entity.LocalMedia

//照片
class ImageAdapter : BaseAdapter<LocalMedia>(R.layout.list_item_photo) {
    override fun onBindData(
        holder: BaseViewHolder,
        position: Int,
        itemData: LocalMedia,
        viewType: Int
    ) {
        // The scale type is set in both branches because a recycled row may still carry the other
        // branch's setting.
        if (itemData.path.isEmpty()) {
            holder.setImageResource(com.xunchi.vpn.R.id.iv, R.mipmap.icon_photo_add)
            holder.itemView.findViewById<ImageView>(R.id.iv).scaleType = ImageView.ScaleType.FIT_XY
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv).scaleType =
                ImageView.ScaleType.CENTER_CROP
            ImageManager.loadRoundImage(
                context,
                itemData.path,
                ConvertUtils.dp2px(10f),
                holder.itemView.findViewById(R.id.iv)
            )
        }
    }
}
