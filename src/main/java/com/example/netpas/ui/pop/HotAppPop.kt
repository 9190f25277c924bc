/*
 * Bottom sheet that lists hot apps from HttpUtils.hotAppList in a RecyclerView, one page per call
 * to getData. pageBean holds the request params, including the pageNum and pageSize keys, and an
 * isLoad flag that ends paging. Tapping an item opens its url through an ACTION_VIEW intent. The
 * settings text closes the sheet and opens a HintPop, and one of its actions stores "0" through
 * SpHelper.setIsRecommendApp.
 */
package com.example.netpas.ui.pop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.example.netpas.R
import com.example.netpas.data.bean.PageBean
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.adapter.HotAppAdapter
import com.example.netpas.utils.SpHelper
import com.example.netpas.utils.toast
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HotAppPop(context: Context) : BottomPopupView(context) {
    private val pageBean by lazy { PageBean("orderByColumn" to "sort") }
    private val hotAppAdapter by lazy { HotAppAdapter() }
    override fun getImplLayoutId() = R.layout.pop_overseas_hot

    init {
        // The request starts from the constructor, before onCreate attaches the adapter to the
        // RecyclerView, so results can reach the adapter before it is shown.
        getData()
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.overseas_hot_set).setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                dismiss()
                XPopup.Builder(context)
                    .navigationBarColor(ContextCompat.getColor(context, R.color.secondColorPrimary))
                    .asCustom(
                        HintPop(
                            context, "不再弹出热门推荐", "可在个人中心设置中重新打开",
                            "关闭", "永久关闭", {
                            },
                            {
                                // Only the second callback given to HintPop saves the setting. The
                                // first callback does nothing.
                                SpHelper.setIsRecommendApp("0")

                            }

                        )
                    ).show()

            }
        }
        findViewById<ImageView>(R.id.icon_close_hot).setOnClickListener {
            dismiss()
        }
        findViewById<RecyclerView>(R.id.hot_recycler_view).adapter = hotAppAdapter
        // i is the position tapped, so the URL comes from the adapter's data list at that same
        // index.
        hotAppAdapter.setOnItemClickListener { adapter, view, i ->
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(hotAppAdapter.data[i].url)
                )
            )

        }
    }

    private fun getData() {
        // Once a short page has cleared isLoad, later calls return without sending a request.
        if (!pageBean.isLoad) return
        HttpUtils.hotAppList(pageBean.params, {
            // A page shorter than pageSize marks the end. For example, with pageSize 10 a reply of
            // 7 items sets isLoad to false.
            if (it.size < pageBean.params["pageSize"].toString().toInt()) pageBean.isLoad = false
            // pageNum only moves forward on success, so a later call asks for the next page.
            pageBean.params["pageNum"] = pageBean.params["pageNum"].toString().toInt() + 1
            hotAppAdapter.addData(it)
            hotAppAdapter.notifyDataSetChanged()

        }, {
            // On failure the error is shown as a toast, and pageNum and isLoad stay unchanged.
            toast(it)
        })

    }
}
