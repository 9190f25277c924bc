/*
 * Binds VIP plan options: the price, a per-duration suffix in days, and a tag shown only when the
 * plan has a non-empty title.
 */
package com.example.netpas.ui.adapter

import android.view.View
import android.widget.TextView

import com.example.netpas.R
import com.example.netpas.data.bean.VipBean
import com.example.netpas.utils.BaseAdapter

class VipAdapter : BaseAdapter<VipBean>(R.layout.list_item_vip) {
    override fun onBindData(
        holder: BaseViewHolder,
        position: Int,
        itemData: VipBean,
        viewType: Int,
    ) {
        holder.itemView.findViewById<TextView>(R.id.vip_price).text = itemData.price.toString()
        holder.itemView.findViewById<TextView>(R.id.vip_time).text =
            "/${itemData.vipDuration}天"

        // Visibility is set in both branches because rows are recycled; a null or empty title
        // hides the tag and leaves its old text in place but unseen.
        if (itemData.title == null || itemData.title == "") {
            holder.itemView.findViewById<TextView>(R.id.vip_mark).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.vip_mark).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.vip_mark).text = itemData.title
        }


    }
}
