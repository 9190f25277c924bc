/*
 * One menu entry; subtitle defaults to empty and isShowGo to true.
 */
package com.example.netpas.data.bean

data class MineMenuBean(
    var iconRes:Int,
    var title:String,
    var subTitle:String = "",
    var isShowGo:Boolean = true
)
