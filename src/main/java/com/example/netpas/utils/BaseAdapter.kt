/*
 * Extends BaseQuickAdapter with paging, per-row spacing, click throttling and checked-change
 * callbacks, and adds a view holder with chainable setters. A page result enters through
 * refreshLoadMore. Page 1 goes to refresh, which replaces the list and drives the status view, and
 * later pages go to loadMore, which appends; both finish the SmartRefreshLayout 10 ms later
 * through its layout view. For each bound row, convert first applies margins and padding from the
 * overridable onResultMargin and onResultPadding hooks, then wires any registered checked-change
 * listener, then hands the item to the subclass's onBindData. The margin hooks read the
 * RecyclerView stored by onAttachedToRecyclerView, and checked-change ids take effect only on rows
 * bound after onCheckedChanged is called.
 */
package com.example.netpas.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.util.Linkify
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.AdapterView
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.classic.common.MultipleStatusView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Subclasses pass the row layout id and implement onBindData, with M as the item type. Rows are
 * bound through the nested BaseViewHolder, and implementing LoadMoreModule enables the base
 * adapter's load-more module.
 */
abstract class BaseAdapter<M>(resId : Int, dataList : MutableList<M> = ArrayList()) : BaseQuickAdapter<M, BaseAdapter.BaseViewHolder>(resId,dataList),LoadMoreModule{
    /**
     * Null until onAttachedToRecyclerView runs. isVertically falls back to true while it is null,
     * but the margin getters dereference it with !! and so need the adapter attached.
     */
    var parent : RecyclerView ?= null;
    /**
     * View ids whose CompoundButtons report checked changes. It stays empty until onCheckedChanged
     * is called, and each call replaces the whole set.
     */
    private var checkedChangedResId : IntArray = intArrayOf()
    /**
     * Time in ms of the last click passed on by onItemClick; starting at 0 lets the first click
     * through.
     */
    private var lastTime : Long = 0
    /*****************************************************************************************************/

    /**
     * dataList:按照需求返回当前页面请求的列表数据
     * refreshLayout:页面的SmartRefreshLayout
     * statusView:页面的MultipleStatusView
     * hasStatusShow:是否显示状态图
     */
    fun refreshLoadMore(status: Boolean, page:Int,refreshLayout:SmartRefreshLayout,statusView: MultipleStatusView?=null,dataList : Collection<M>?=null,hasStatusShow : Boolean = true){
        // Only page 1 counts as a refresh; any other page number, including 0, appends.
        if(page == 1) refresh(status,refreshLayout,dataList,statusView,hasStatusShow)
        else loadMore(status,refreshLayout,dataList)
    }

    fun loadMore(status : Boolean,refreshLayout: SmartRefreshLayout,dataList: Collection<M>? = null){
        // The append and the finish call are posted to run 10 ms later through the layout view,
        // not during this call.
        refreshLayout.layout.postDelayed({
            loge("load_more_status:${status}")
            if(status){
                // A null list appends nothing but still runs the more-data check against the
                // current total.
                dataList?.let { addData(it) }
                // Load-more stays open only while the total row count is a multiple of 10: 20 rows
                // keeps it open and 25 rows ends it. A page that adds nothing to a total of 20
                // also keeps it open.
                if(data.size%10==0){
                    loge("load_more_status:还有更多数据")
                    refreshLayout.finishLoadMore()
                }else{
                    loge("load_more_status:没有更多数据")
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }else{
                loge("load_more_status:分页失败")
                // Failure appends nothing and marks the load unsuccessful without setting the
                // no-more-data state.
                refreshLayout.finishLoadMore(false)
            }
        },10)
    }

    //刷新
    fun refresh(status: Boolean,refreshLayout: SmartRefreshLayout, dataList: Collection<M>? = null,multipleStatusView: MultipleStatusView?=null, hasStatusShow : Boolean = true){
        // Runs 10 ms later like loadMore, and setList replaces the whole list rather than
        // appending.
        refreshLayout.layout.postDelayed({
            loge("refresh_status:${status}")
            if(status){
                setList(dataList)
                // A null or empty success shows the empty state and closes paging, returning
                // before showContent and the count check.
                if(dataList.isNullOrEmpty()){
                    if(hasStatusShow) multipleStatusView?.showEmpty()
                    refreshLayout.finishRefreshWithNoMoreData()
                    return@postDelayed
                }
                if(hasStatusShow) multipleStatusView?.showContent()
                // Same multiple-of-10 rule as loadMore: a first page of 10 rows leaves load-more
                // open, and 7 rows closes it.
                if(data.size%10==0){
                    loge("refresh_status:还有更多数据")
                    refreshLayout.finishRefresh()
                }else{
                    loge("refresh_status:没有更多数据")
                    refreshLayout.finishRefreshWithNoMoreData()
                }
            }else{
                loge("refresh_status:刷新失败")
                // On failure the old rows are kept, since setList only runs on success, and the
                // error state is shown when hasStatusShow is true.
                refreshLayout.finishRefresh(false)
                if(hasStatusShow) multipleStatusView?.showError()
            }
        },10)
    }


    /*****************************************************************************************************/
    // 监听checkBox，Switch
    private var mOnCheckedChangedListener: ((view: View, isChecked: Boolean,position: Int,item:M) -> Unit)? = null

    /**
     * Call this before rows are bound, because setupListener reads these fields in convert; rows
     * already on screen get the listener only when rebound. A second call replaces both the ids
     * and the listener.
     */
    fun onCheckedChanged(onCheckedChangedListener: (view: View, isChecked: Boolean,position: Int,item:M) -> Unit, vararg checkedChangedResId: Int) {
        this.checkedChangedResId = checkedChangedResId
        mOnCheckedChangedListener = onCheckedChangedListener
    }
    /*****************************************************************************************************/

    fun isVertically() : Boolean{
        // Reports true before the adapter is attached; once attached, it throws if the
        // RecyclerView has no layout manager.
        return if(parent != null) parent!!.layoutManager!!.canScrollVertically() else true
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Stored for the margin getters, which choose the spacing by scroll direction.
        parent = recyclerView
    }

    fun removeAll(){
        // Clears the backing list in place, then notifies a full change so every row is rebuilt
        // rather than animated out.
        data.clear()
        notifyDataSetChanged()
    }

    fun onItemClick(onItemClickListener: (view : View,position: Int,item:M) -> Unit){
        // Replaces any item click listener set earlier through setOnItemClickListener.
        setOnItemClickListener { _, view, position ->
            val currentTime = System.currentTimeMillis()
            // Clicks within 300 ms of the last delivered one are dropped: clicks at t, t+200 and
            // t+350 ms deliver the first and third.
            if(currentTime-lastTime>300){
                // A position with no item ends the click without updating lastTime, so it does not
                // throttle the next click.
                val model = getItem(position) ?: return@setOnItemClickListener
                onItemClickListener(view,position,model)
                // The timestamp is the time the click arrived, taken before the callback ran, so a
                // slow callback does not lengthen the window.
                lastTime = currentTime
            }
        }
    }

    /*****************************************************************************************************/
    // item页面的布局的边距设置
    /**
     * 为position:没有布局参数则返回0
     */
    open fun onResultMargin(position: Int) : Float = 0f
    /**
     * Margins split by scroll direction. In a vertical list the sides take the full value and top
     * and bottom take half, so a margin of 20 gives left 20, top 10, right 20, bottom 10; a
     * horizontal list swaps this to left 10, top 20. Zero or negative values pass through
     * unhalved. The position here is the raw adapter position, counting header rows.
     */
    open fun onResultMarginLeft(position: Int) : Float = if(parent!!.layoutManager!!.canScrollVertically()) onResultMargin(position) else if(onResultMargin(position)>0) onResultMargin(position)/2 else onResultMargin(position)
    open fun onResultMarginTop(position: Int) : Float = if(parent!!.layoutManager!!.canScrollVertically()) if(onResultMargin(position)>0)onResultMargin(position)/2 else onResultMargin(position) else onResultMargin(position)
    open fun onResultMarginRight(position: Int) : Float = if(parent!!.layoutManager!!.canScrollVertically()) onResultMargin(position) else if(onResultMargin(position)>0) onResultMargin(position)/2 else onResultMargin(position)
    open fun onResultMarginBottom(position: Int) : Float = if(parent!!.layoutManager!!.canScrollVertically()) if(onResultMargin(position)>0)onResultMargin(position)/2 else onResultMargin(position) else onResultMargin(position)

    // item页面的布局的内部边距设置
    open fun onResultPadding(position: Int) : Float = 0f
    /**
     * Padding ignores scroll direction: the sides get the full value and top and bottom get half
     * when positive, so a padding of 12 gives 12, 6, 12, 6.
     */
    open fun onResultPaddingLeft(position: Int) : Float = onResultPadding(position)
    open fun onResultPaddingTop(position: Int) : Float = if(onResultPadding(position)>0) onResultPadding(position)/2 else onResultPadding(position)
    open fun onResultPaddingRight(position: Int) : Float = onResultPadding(position)
    open fun onResultPaddingBottom(position: Int) : Float = if(onResultPadding(position)>0) onResultPadding(position)/2 else onResultPadding(position)

    /*****************************************************************************************************/

    private fun setupLayout(holder: BaseViewHolder,position : Int) {
        // The cast fails with a ClassCastException unless the row's params are
        // RecyclerView.LayoutParams. setMargins then changes that params object in place.
        val params = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // Non-last rows get half of the bottom margin again, cut to an int first. With a vertical
        // margin of 20: top 10, bottom 5, and bottom 10 on the last data row only, whatever
        // header, footer or load-more rows the adapter also shows.
        params.setMargins(onResultMarginLeft(position).toInt(),
                onResultMarginTop(position).toInt(),onResultMarginRight(position).toInt(),
                if(position == headerLayoutCount+data.size-1) onResultMarginBottom(position).toInt() else if(onResultMarginBottom(position)>0) onResultMarginBottom(position).toInt()/2 else 0)
        // Padding follows the margin pattern. With a padding of 15 the bottom half is 7.5;
        // non-last rows cut it to 7 and halve it again to 3, while the last data row keeps 7.
        holder.itemView.setPadding(onResultPaddingLeft(position).toInt(),onResultPaddingTop(position).toInt(),onResultPaddingRight(position).toInt(),
                if(position == headerLayoutCount+data.size-1) onResultPaddingBottom(position).toInt() else if(onResultPaddingBottom(position)>0) onResultPaddingBottom(position).toInt()/2 else 0)
    }


    /**
     * 绑定数据，当数据绑定之后会自动调用该方法
     */
    abstract fun onBindData(holder: BaseViewHolder, position : Int, itemData: M, viewType: Int)

    /**
     * Runs on every bind, so each bind replaces the checked listener on the same buttons instead
     * of stacking them.
     */
    private fun setupListener(holder: BaseViewHolder) {
        // 设置选中状态
        if (mOnCheckedChangedListener != null && checkedChangedResId.isNotEmpty()) {
            for (id in checkedChangedResId) {
                val view = holder.getView<View>(id)
                if (view is CompoundButton) {
                    // Because convert calls this before onBindData, a setChecked made while
                    // binding that changes the state also fires this listener.
                    view.setOnCheckedChangeListener { buttonView, isChecked ->
                        val currentPosition = holder.adapterPosition-headerLayoutCount
                        mOnCheckedChangedListener?.invoke(buttonView, isChecked,currentPosition,getItem(currentPosition)!!)
                    }
                } else {
                    // Ids that name other view types are only logged, and the remaining ids are
                    // still wired.
                    loge(String.format("from%s id:%d类型不正确，无法设置OnCheckedChangedListener",context.javaClass.simpleName,id))
                }
            }
        }
    }

    /*****************************************************************************************************/

    override fun convert(helper: BaseViewHolder, item: M) {
        // 设置布局参数
        setupLayout(helper,helper.adapterPosition)
        // 设置监听器
        setupListener(helper)
        // Header rows are subtracted here, so onBindData gets an index into data while setupLayout
        // got the raw adapter position; with one header, the first item is adapter position 1 and
        // data index 0. If getItem finds nothing, convert returns without binding, after layout
        // and listeners are already applied.
        val position = helper.adapterPosition-headerLayoutCount
        // 绑定数据
        onBindData(helper, position,getItem(position) ?: return,helper.itemViewType)
    }

    /*****************************************************************************************************/

    class BaseViewHolder(itemView: View) : com.chad.library.adapter.base.viewholder.BaseViewHolder(itemView) {

        /**
         * Typed shortcuts over getView; the found view must match the requested type or the cast
         * fails.
         */
        fun getImageView(resId : Int) : ImageView{
            return getView(resId)
        }
        fun getTextView(resId : Int) : TextView{
            return getView(resId)
        }

        /**
         * A null ImageView skips the load and still returns this, so chained calls continue.
         */
        fun bindImg(context: Context, url: String, imageView: ImageView?): BaseViewHolder {
            if (imageView != null) {
                ImageManager.loadImage(context, url, imageView)
            }
            return this
        }

        /**
         * The radius is truncated, not converted from dp, so 4.7 becomes 4, unlike
         * setImgUrlRoundRect.
         */
        fun bindImgRoundRect(context: Context, url: String, radius: Float, imageView: ImageView?): BaseViewHolder {
            if (imageView != null) {
                ImageManager.loadRoundImage(context, url, radius.toInt(), imageView)
            }
            return this
        }

        fun bindImgCircle(context: Context, url: String, imageView: ImageView?): BaseViewHolder {
            if (imageView != null) {
                ImageManager.loadCircleImage(context, url, imageView)
            }
            return this
        }
        /*****************************************************************************************************/

        @Deprecated("")
        fun setOnClick(onClickListener: (view : View,holder: BaseViewHolder) -> Unit,vararg ids : Int):BaseViewHolder{
            // Each listener gets this holder as well as the clicked view.
            ids.forEach { id ->
                getView<View>(id)?.setOnClickListener {
                    onClickListener(it,this)
                }
            }
            return this
        }

        /**
         * The same visibility value goes to every listed id.
         */
        fun setVisibility(visibility: Int,vararg resIds : Int) : BaseViewHolder{
            resIds.forEach {
                getView<View>(it)?.visibility = visibility
            }
            return this
        }

        /**
         * A null value clears the TextView's text.
         */
        override fun setText(viewId : Int,value: CharSequence?): BaseViewHolder {
            getView<TextView>(viewId)?.text = value
            return this
        }
        fun setText(viewId: Int, value: String?): BaseViewHolder {
            getView<TextView>(viewId)?.text = value
            return this
        }

        /**
         * Sets the selected state, which drives selector drawables and state-list colors.
         */
        fun setSelect(viewId: Int, select: Boolean): BaseViewHolder {
            getView<TextView>(viewId)?.isSelected = select
            return this
        }

        /**
         * strId is a string resource id that the TextView resolves.
         */
        override fun setText(viewId: Int, strId: Int): BaseViewHolder {
            getView<TextView>(viewId)?.setText(strId)
            return this
        }

        override fun setImageResource(viewId: Int, imageResId: Int): BaseViewHolder {
            getView<ImageView>(viewId)?.setImageResource(imageResId)
            return this
        }

        override fun setBackgroundColor(viewId: Int, color: Int): BaseViewHolder {
            getView<View>(viewId)?.setBackgroundColor(color)
            return this
        }

        override fun setBackgroundResource(viewId: Int, backgroundRes: Int): com.chad.library.adapter.base.viewholder.BaseViewHolder {
            getView<View>(viewId)?.setBackgroundResource(backgroundRes)
            return this
        }

        override fun setTextColor(viewId: Int, textColor: Int): BaseViewHolder {
            getView<TextView>(viewId)?.setTextColor(textColor)
            return this
        }
        fun setTextColor(viewId : Int,textColor : String) : BaseViewHolder{
            // Color.parseColor throws IllegalArgumentException for color strings it cannot parse.
            getView<TextView>(viewId)?.setTextColor(Color.parseColor(textColor))
            return this
        }

        override fun setImageDrawable(viewId: Int, drawable: Drawable?): com.chad.library.adapter.base.viewholder.BaseViewHolder {
            getView<ImageView>(viewId).setImageDrawable(drawable)
            return this
        }

        override fun setImageBitmap(viewId: Int, bitmap: Bitmap?): com.chad.library.adapter.base.viewholder.BaseViewHolder {
            getView<ImageView>(viewId).setImageBitmap(bitmap)
            return this
        }

        fun setImg(viewId: Int, id: Int): BaseViewHolder {
            getView<ImageView>(viewId).setImageResource(id)
            return this
        }

        fun setAlpha(viewId: Int, value: Float): BaseViewHolder {
            // API 11 and above set the alpha property. Older versions fake it with a zero-length
            // animation whose fillAfter keeps the value applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getView<View>(viewId).alpha = value
            } else {
                val alpha = AlphaAnimation(value, value)
                alpha.duration = 0
                alpha.fillAfter = true
                getView<View>(viewId).startAnimation(alpha)
            }
            return this
        }

        override fun setGone(viewId: Int, visible: Boolean): BaseViewHolder {
            // GONE frees the view's space in the layout, unlike setVisible, which uses INVISIBLE
            // and keeps it.
            getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.GONE
            return this
        }

        override fun setVisible(viewId: Int, visible: Boolean): BaseViewHolder {
            getView<View>(viewId).visibility = if (visible) View.VISIBLE else View.INVISIBLE
            return this
        }

        fun linkify(viewId: Int): BaseViewHolder {
            // Scans the text already in the view for every pattern that Linkify.ALL covers, so
            // call it after the text is set.
            Linkify.addLinks(getView<TextView>(viewId), Linkify.ALL)
            return this
        }

        fun setTypeface(viewId : Int,typeface: Typeface): BaseViewHolder {
            val view = getView<TextView>(viewId)
            view.typeface = typeface
            // OR keeps the existing paint flags and adds subpixel text.
            view.paintFlags = view.paintFlags or Paint.SUBPIXEL_TEXT_FLAG
            return this
        }
        fun setTypeface(typeface: Typeface, vararg viewIds: Int): BaseViewHolder {
            for (viewId in viewIds) {
                val view = getView<TextView>(viewId)
                view.typeface = typeface
                view.paintFlags = view.paintFlags or Paint.SUBPIXEL_TEXT_FLAG
            }
            return this
        }

        fun setStrikeThru(vararg viewIds: Int): BaseViewHolder {
            for (viewId in viewIds) {
                // Assigns the flags rather than ORing them, so any flags set before, such as the
                // subpixel flag from setTypeface, are cleared.
                getView<TextView>(viewId).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            }
            return this
        }

        fun setProgress(viewId: Int, progress: Int): BaseViewHolder {
            getView<ProgressBar>(viewId).progress = progress
            return this
        }

        fun setProgress(viewId: Int, progress: Int, max: Int): BaseViewHolder {
            val view = getView<ProgressBar>(viewId)
            // Max is set first because ProgressBar clamps progress to the current max. With an old
            // max of 100, setting progress 150 before max 200 would leave it at 100.
            view.max = max
            view.progress = progress
            return this
        }

        fun setMax(viewId: Int, max: Int): BaseViewHolder {
            getView<ProgressBar>(viewId).max = max
            return this
        }

        fun setRating(viewId: Int, rating: Float): BaseViewHolder {
            getView<RatingBar>(viewId).rating = rating
            return this
        }

        fun setRating(viewId: Int, rating: Float, max: Int): BaseViewHolder {
            val view = getView<RatingBar>(viewId)
            // Max goes first here too, so the rating is clamped against the new max.
            view.max = max
            view.rating = rating
            return this
        }

        @Deprecated("")
        fun setOnClickListener(viewId: Int, listener: View.OnClickListener): BaseViewHolder {
            getView<View>(viewId).setOnClickListener(listener)
            return this
        }

        @Deprecated("")
        fun setOnTouchListener(viewId: Int, listener: View.OnTouchListener): BaseViewHolder {
            getView<View>(viewId).setOnTouchListener(listener)
            return this
        }

        @Deprecated("")
        fun setOnLongClickListener(viewId: Int, listener: View.OnLongClickListener): BaseViewHolder {
            getView<View>(viewId).setOnLongClickListener(listener)
            return this
        }

        @Deprecated("")
        fun setOnItemClickListener(viewId: Int, listener: AdapterView.OnItemClickListener): BaseViewHolder {
            // The view must be an AdapterView, such as a ListView or Spinner, or the cast fails.
            getView<AdapterView<*>>(viewId).onItemClickListener = listener
            return this
        }

        @Deprecated("")
        fun setOnItemLongClickListener(viewId: Int, listener: AdapterView.OnItemLongClickListener): BaseViewHolder {
            getView<AdapterView<*>>(viewId).onItemLongClickListener = listener
            return this
        }

        fun setOnItemSelectedClickListener(viewId: Int, listener: AdapterView.OnItemSelectedListener): BaseViewHolder {
            getView<AdapterView<*>>(viewId).onItemSelectedListener = listener
            return this
        }

        fun setOnCheckedChangeListener(viewId: Int, listener: CompoundButton.OnCheckedChangeListener): BaseViewHolder {
            // A CompoundButton holds one checked listener. This replaces one set by the
            // onCheckedChanged wiring for the same id, and that wiring replaces this one on the
            // next bind.
            getView<CompoundButton>(viewId).setOnCheckedChangeListener(listener)
            return this
        }

        fun setTag(viewId: Int, tag: Any): BaseViewHolder {
            getView<View>(viewId).tag = tag
            return this
        }

        fun setTag(viewId: Int, key: Int, tag: Any): BaseViewHolder {
            // View.setTag(key, tag) requires the key to be an app resource id; other ints throw
            // IllegalArgumentException.
            getView<View>(viewId).setTag(key, tag)
            return this
        }

        fun setChecked(viewId: Int, checked: Boolean): BaseViewHolder {
            val view = getView<View>(viewId)
            // View unable cast to Checkable
            if (view is Checkable) {
                view.isChecked = checked
            }
            return this
        }

        override fun setEnabled(viewId: Int, enable: Boolean): BaseViewHolder {
            getView<View>(viewId).isEnabled = enable
            return this
        }

        fun setImgUrl(resId: Int, url: String?): BaseViewHolder {
            when(itemView.context) {
                is ContextWrapper -> (itemView.context as ContextWrapper).baseContext
                is Activity -> itemView.context
                else -> itemView.context
            }
            ImageManager.loadImage(itemView.context,url,getView(resId))
            return this
        }
        fun setImgUrlRoundRect(resId : Int,url : String,radius : Float) : BaseViewHolder{
            // The radius is in dp and is converted to pixels first, so 8f becomes 24 px at a
            // density of 3.
            ImageManager.loadRoundImage(itemView.context,url,ConvertUtils.dp2px(radius),getView(resId))
            return this
        }
        fun setImgUrl2(resId: Int, url: String?): BaseViewHolder {
            return this
        }

        fun setImgUrlCircle(resId : Int,url : String) : BaseViewHolder{
            ImageManager.loadCircleImage(itemView.context,url,getView(resId))
            return this
        }
        fun setImgCircle(resId : Int,i : Int) : BaseViewHolder{
            // Passes the int to an int overload of loadCircleImage instead of a url string.
            ImageManager.loadCircleImage(itemView.context,i,getView(resId))
            return this
        }
    }

}
