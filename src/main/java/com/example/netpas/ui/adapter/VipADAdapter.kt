/*
 * Binds promotional VIP plan rows: the name, the price per vipDuration days, the original price,
 * and how many days remain until endTime.
 */
package com.example.netpas.ui.adapter

import android.widget.TextView

import com.example.netpas.R
import com.example.netpas.data.bean.VipBean
import com.example.netpas.utils.BaseAdapter
import com.example.netpas.utils.SystemUtils

import java.time.LocalDateTime

class VipADAdapter : BaseAdapter<VipBean>(R.layout.list_item_vip_ad) {
    override fun onBindData(
        holder: BaseViewHolder,
        position: Int,
        itemData: VipBean,
        viewType: Int,
    ) {
        holder.itemView.findViewById<TextView>(R.id.vip_activity_item_name).text=itemData.title;
        holder.itemView.findViewById<TextView>(R.id.vip_activity_item_price).text=itemData.price.toString();
        holder.itemView.findViewById<TextView>(R.id.vip_activity_item_price_days).text="/${itemData.vipDuration}天"
        holder.itemView.findViewById<TextView>(R.id.vip_activity_item_price_old).text="原价："+itemData.oldPrice
        // endTime must be non-null, since !! throws otherwise; the seconds from
        // SystemUtils.dateDifferenceToSecond become days by dividing by 60, 60 and 24 (86400 in
        // all).
        holder.itemView.findViewById<TextView>(R.id.vip_activity_item_price_remind).text="剩余${SystemUtils.dateDifferenceToSecond(SystemUtils.stringToDate(itemData.endTime!!), LocalDateTime.now())/60/60/24}天"
    }
}
