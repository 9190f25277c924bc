/*
 * Binds the node list and highlights one selected row. checkedPosition starts at -1, so no row is
 * highlighted at first. The shown code reads it only while binding, so after changing it the
 * affected rows must be rebound for the highlight to move. Each row also shows the title, a VIP
 * badge from setVipIcon, and a progress bar with a random value echoed as milliseconds text.
 */
package com.example.netpas.ui.adapter

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.example.netpas.R
import com.example.netpas.data.bean.NodeBean
import com.example.netpas.utils.BaseAdapter
import com.example.netpas.utils.setVipIcon

import java.math.RoundingMode
import java.text.DecimalFormat

class NodeAdapter : BaseAdapter<NodeBean>(R.layout.list_item_node) {
    var checkedPosition = -1

    override fun onBindData(
        holder: BaseViewHolder,
        position: Int,
        itemData: NodeBean,
        viewType: Int
    ) {
        // Background and check icon are both reset in the else branch because recycled rows may
        // still carry the highlighted look.
        if (position == checkedPosition) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_parent)
                .background = ContextCompat.getDrawable(context, R.drawable.node_item_bg)
            holder.itemView.findViewById<ImageView>(R.id.node_list_check)
                .setImageResource(R.mipmap.icon_checkbox_selected)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.node_list_check)
                .setImageResource(R.mipmap.icon_checkbox)
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_parent)
                .background = null
        }
        holder.itemView.findViewById<TextView>(R.id.node_list_name).text = itemData.title
        // The value comes from random(10, 100), not from the NodeBean, and changes on every bind,
        // including when rows are recycled during scrolling.
        holder.itemView.findViewById<ProgressBar>(R.id.task_status_bar).progress =
            random(10, 100)
        setVipIcon(holder.itemView.findViewById(R.id.node_list_vip), itemData.vipType)

        // The text reads the bar's progress back, so it matches the bar: a progress of 57 shows
        // "57ms".
        holder.itemView.findViewById<TextView>(R.id.node_list_percent).text =
            "${holder.itemView.findViewById<ProgressBar>(R.id.task_status_bar).progress}ms"
    }

    private fun getNoMoreThanTwoDigits(number: Double): String {
        // 使用DecimalFormat
        val df = DecimalFormat("0.##")
        df.roundingMode = RoundingMode.FLOOR
        return df.format(number)
    }

    private fun random(min: Int, max: Int): Int {
        // Math.random() lies in [0, 1) and toInt truncates, so random(10, 100) returns 10 to 99.
        return (min + Math.random() * (max - min)).toInt()
    }
}
