/*
 * Binds order rows: the description, creation time, payment amount, order id, a VIP badge picked
 * by vipType, and a payment status label.
 */
package com.example.netpas.ui.adapter

import android.widget.ImageView
import android.widget.TextView

import com.example.netpas.R
import com.example.netpas.data.bean.OrderBean
import com.example.netpas.utils.BaseAdapter
import com.example.netpas.utils.setVipIcon

class OrderAdapter : BaseAdapter<OrderBean>(R.layout.list_item_order) {
    override fun onBindData(
        holder: BaseViewHolder,
        position: Int,
        itemData: OrderBean,
        viewType: Int,
    ) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = itemData.content
        holder.itemView.findViewById<TextView>(R.id.tv_content).text = itemData.createTime
        holder.itemView.findViewById<TextView>(R.id.order_item_money).text =
            itemData.paymentAmount.toString()
        holder.itemView.findViewById<TextView>(R.id.order_item_num).text = itemData.orderId
        setVipIcon(holder.itemView.findViewById<ImageView>(R.id.imageView4), itemData.vipType)
        // Only status 0 is shown as pending (待支付); every other value shows as paid (支付成功).
        holder.itemView.findViewById<TextView>(R.id.order_item_status).text =
            if (itemData.status == 0) "待支付" else "支付成功"
    }
}
