/*
 * Binds a list of popular apps. Each row shows the app name and a logo that Glide loads from the
 * server base address plus the item's logo path.
 */
package com.example.netpas.ui.adapter

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.netpas.R
import com.example.netpas.data.bean.HotAppBean
import com.example.netpas.http.HttpConstant
import com.example.netpas.utils.BaseAdapter

class HotAppAdapter : BaseAdapter<HotAppBean>(R.layout.list_item_overseas_hot) {
    override fun onBindData(holder: BaseViewHolder, position: Int, itemData: HotAppBean, viewType: Int) {
        // logo is joined to HttpConstant.BASE_URL by plain concatenation, so it must be relative
        // to that base.
        Glide.with(context).load(HttpConstant.BASE_URL + itemData.logo).into(holder.itemView.findViewById<ImageView>(R.id.overseas_hot_logo))
        holder.itemView.findViewById<TextView>(R.id.overseas_hot_app_name).text=itemData.name
    }
}
