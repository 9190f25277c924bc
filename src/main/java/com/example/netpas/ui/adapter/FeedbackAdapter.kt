/*
 * Binds each feedback entry into a list row: the question text, a status label, the creation time,
 * an optional nested grid of attached images and the reply line. The status label is chosen only
 * by whether replyContent is null. Attached images arrive as one comma-separated string of
 * server-relative paths. Each path becomes a LocalMedia with the base address prefixed, the list
 * is shown through a fresh ImageAdapter, and tapping an image opens PictureSelector's preview over
 * that same list.
 */
package com.example.netpas.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.netpas.R
import com.example.netpas.data.bean.FeedbackBean
import com.example.netpas.http.HttpConstant
import com.example.netpas.utils.BaseAdapter
import com.example.netpas.utils.GlideEngine
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

/**
 * 意见反馈
 */
class FeedbackAdapter : BaseAdapter<FeedbackBean>(R.layout.list_item_feedback) {
    override fun onBindData(
        holder: BaseViewHolder,
        position: Int,
        itemData: FeedbackBean,
        viewType: Int
    ) {
        holder.itemView.findViewById<TextView>(R.id.feedback_question_desc)
            .text = itemData.textContent
        holder.itemView.findViewById<TextView>(R.id.feedback_question_status).text =
            if (itemData.replyContent == null) "待回复" else "已回复"
        holder.itemView.findViewById<TextView>(R.id.feedback_question_time).text =
            itemData.createTime

        // The photo grid is hidden first because rows are recycled; it is shown again only when
        // this item yields at least one image path.
        holder.itemView.findViewById<RecyclerView>(R.id.rv_photo1).visibility =
            View.GONE

        itemData.imgContent?.let {
            // Empty pieces are dropped, so "a,,b" yields the two paths "a" and "b"; if nothing is
            // left, the grid stays hidden.
            val imgContent = it.split(",").filter { path -> path.isNotEmpty() }
            if (imgContent.isEmpty()) {
                holder.itemView.findViewById<RecyclerView>(R.id.rv_photo1).visibility =
                    View.GONE

            } else {
                holder.itemView.findViewById<RecyclerView>(R.id.rv_photo1).visibility =
                    View.VISIBLE
                val dataList = arrayListOf<LocalMedia>()
                imgContent.forEach {
                    dataList.add(LocalMedia.generateHttpAsLocalMedia(HttpConstant.BASE_URL + it))
                }
                val photoAdapter = ImageAdapter();
                photoAdapter.setNewInstance(dataList)
                holder.itemView.findViewById<RecyclerView>(R.id.rv_photo1)
                    .adapter = photoAdapter

                // The click position indexes dataList directly, so the preview opens on the tapped
                // image.
                photoAdapter.setOnItemClickListener { adapter, view, position ->
                    PictureSelector.create(context)
                        .openPreview()
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .startActivityPreview(position, false, dataList)
                }
            }

        }
        // The status label above only checks for null, while the answer view also needs non-empty
        // text, so an empty reply shows 已回复 with no answer line.
        if (itemData.replyContent != null && itemData.replyContent!!.isNotEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.feedback_question_answer).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.feedback_question_answer).visibility =
                View.GONE
        }
        // Text is set only for a non-null reply; when the reply is null the view is already
        // hidden, so any text left from a recycled row stays invisible.
        itemData.replyContent?.let {
            holder.itemView.findViewById<TextView>(R.id.feedback_question_answer).text =
                "回复：$it"
        }
    }
}
