/*
 * Binds help entries as numbered question titles with their answers, numbering down from
 * totalSize.
 */
package com.example.netpas.ui.adapter

import com.example.netpas.R
import com.example.netpas.data.bean.HelpBean
import com.example.netpas.utils.BaseAdapter

class HelperAdapter : BaseAdapter<HelpBean>(R.layout.list_item_help) {
    var totalSize: Int = 0
    override fun onBindData(
        holder: BaseViewHolder,
        position: Int,
        itemData: HelpBean,
        viewType: Int,
    ) {
        // With totalSize 5, positions 0 to 4 get the prefixes 5. down to 1.; if totalSize stays 0,
        // the numbers go negative.
        holder
            .setText(com.xunchi.vpn.R.id.tv_title, "${totalSize - position}.${itemData.ask}")
            .setText(com.xunchi.vpn.R.id.tv_content, itemData.answer)
    }
}
