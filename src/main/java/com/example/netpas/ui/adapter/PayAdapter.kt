/*
 * Binds payment channel rows, each with its title and an icon that Glide loads from
 * HttpConstant.BASE_URL joined with the channel's icon path.
 */
package com.example.netpas.ui.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.netpas.R
import com.example.netpas.data.bean.ChannelBean
import com.example.netpas.http.HttpConstant
import com.example.netpas.utils.BaseAdapter

class PayAdapter : BaseAdapter<ChannelBean>(R.layout.list_item_pay_type) {
    override fun onBindData(
        holder: BaseViewHolder,
        position: Int,
        itemData: ChannelBean,
        viewType: Int,
    ) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = itemData.title
        // icon is concatenated onto the base address as it is, so it must be relative to that
        // base.
        Glide.with(context).load(HttpConstant.BASE_URL + itemData.icon).into(holder.itemView.findViewById<ImageView>(R.id.iv_icon))
    }
}
