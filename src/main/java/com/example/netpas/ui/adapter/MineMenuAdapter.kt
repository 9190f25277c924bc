/*
 * Binds profile-page menu rows: icon resource, title, subtitle, and a trailing view shown only
 * when isShowGo is true.
 */
package com.example.netpas.ui.adapter

import android.view.View

import com.example.netpas.R
import com.example.netpas.data.bean.MineMenuBean
import com.example.netpas.utils.BaseAdapter

class MineMenuAdapter : BaseAdapter<MineMenuBean>(R.layout.list_item_mine) {
    override fun onBindData(
        holder: BaseViewHolder,
        position: Int,
        itemData: MineMenuBean,
        viewType: Int,
    ) {
        // Each setter returns the holder, so all four updates chain in one expression;
        // setVisibility takes the visibility value before the view id.
        holder.setImageResource(R.id.mine_icon, itemData.iconRes)
            .setText(R.id.mine_name, itemData.title)
            .setText(R.id.mine_mark, itemData.subTitle)
            .setVisibility(if (itemData.isShowGo) View.VISIBLE else View.GONE, R.id.mine_right)

    }
}
