/*
 * Bottom sheet that collects feedback text plus up to three gallery images and submits them. The
 * shared list result backs the image grid and ends in an empty-path placeholder item; tapping the
 * placeholder opens the picker, and tapping a real image previews it. On commit, any images are
 * uploaded first, and the returned string is then sent with the text through handleUploadFile.
 */
package com.example.netpas.ui.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.netpas.R
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.adapter.ImageAdapter
import com.example.netpas.utils.GlideEngine
import com.example.netpas.utils.dismissLoading
import com.example.netpas.utils.showLoading
import com.example.netpas.utils.toast
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.lxj.xpopup.core.BottomPopupView

@SuppressLint("ViewConstructor")
class FeedbackPop(context: Context) : BottomPopupView(context) {
    /**
     * Backs the adapter and is reassigned after each gallery pick, so the click handlers read this
     * field rather than holding on to the first list.
     */
    var result: ArrayList<LocalMedia> = arrayListOf()

    override fun getImplLayoutId(): Int = R.layout.pop_feedback_new

    override fun onCreate() {
        super.onCreate()
        // An item with an empty path serves as the "add image" slot
        result.add(LocalMedia.generateHttpAsLocalMedia(""))
        findViewById<ImageView>(R.id.feedback_back).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.feedback_new_commit).setOnClickListener {
            if (findViewById<EditText>(R.id.feedback_new_content).text.isEmpty()) {
                toast("请输入您的反馈信息")
                return@setOnClickListener
            } else if (result.size > 1) {
                showLoading(this)
                HttpUtils.fileUpdate(result, { handleUploadFile(it) }) {
                    dismissLoading(this)
                    toast(it)
                }
            } else {
                // With no images, the feedback is submitted straight away with an empty image
                // string.
                handleUploadFile("")
            }
        }
        val imageAdapter = ImageAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = imageAdapter
        imageAdapter.setNewInstance(result)
        imageAdapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
            if (imageAdapter.data[position].path == "") {
                // The current list is passed in as preselected data, and the picker allows at most
                // three images.
                PictureSelector.create(context).openGallery(SelectMimeType.ofImage())
                    .setSelectedData(result).setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(3).forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(data: ArrayList<LocalMedia>?) {
                            if (data == null) return
                            // Removes the first empty-path item if the returned list carries the
                            // placeholder. The range is fixed before the loop, so breaking right
                            // after removeAt keeps it from indexing past the shortened list.
                            for (i in 0 until data.size) {
                                if (data[i].path.isEmpty()) {
                                    data.removeAt(i)
                                    break
                                }
                            }
                            // Re-adds the placeholder at the end so the add slot stays last after
                            // every pick.
                            data.add(LocalMedia.generateHttpAsLocalMedia(""))
                            result = data
                            imageAdapter.setNewInstance(result)
                            imageAdapter.notifyDataSetChanged()
                        }

                        override fun onCancel() {}
                    })
            } else {
                // A real image opens a preview of the whole list, starting at the tapped position.
                PictureSelector.create(context).openPreview()
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .startActivityPreview(position, false, result)
            }
        }
    }

    /**
     * Sends the text and image string. On success it closes the popup; on failure the popup stays
     * open after the error toast, so the user can retry.
     */
    private fun handleUploadFile(urls: String) {
        val params = HashMap<String, String>()
        params["textContent"] = findViewById<EditText>(R.id.feedback_new_content).text.toString()
        params["imgContent"] = urls
        HttpUtils.addFeedback(params, {
            dismissLoading(this)
            toast("操作成功")
            dismiss()
        }) {
            dismissLoading(this)
            toast(it)
        }
    }
}
