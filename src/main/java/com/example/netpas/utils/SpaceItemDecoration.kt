package com.example.netpas.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * space pixels below each row; with includeEdge also at the sides and above the first row. The
 * first headerCount rows get none.
 */
class SpaceItemDecoration(
    private val space: Int,
    private val includeEdge: Boolean,
    private val headerCount: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < headerCount) return
        outRect.bottom = space
        if (includeEdge) {
            outRect.left = space
            outRect.right = space
            if (position == headerCount) outRect.top = space
        }
    }
}
