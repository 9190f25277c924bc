/*
 * Stand-in for XPopup's list listener (com.lxj.xpopup.interfaces): the tapped position and text.
 */
package com.lxj.xpopup.interfaces

fun interface OnSelectListener {
    fun onSelect(position: Int, text: String)
}
