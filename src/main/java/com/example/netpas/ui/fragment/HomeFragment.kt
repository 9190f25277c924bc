/*
 * Runs the home screen of a shadowsocks-based proxy client: two ad banners, a countdown of the
 * user's remaining VIP time, the chosen node and the connect button. initData registers for
 * EventBus, starts a once-per-second check of the VIP end time and loads the ads; initView wires
 * the click handlers and then sets isInit, which lets changeState update the views. Choosing a
 * node, either through a ChangeSelectedNode event or the mode picker, fetches the node, replaces
 * the stored profiles with a single profile and stops a running service. node and route live in
 * the companion, so every instance shares them, and onDestroy stops the timers and releases the
 * node.
 */
package com.example.netpas.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.netpas.R
import com.example.netpas.base.BaseFragment
import com.example.netpas.data.bean.AdvBean
import com.example.netpas.data.bean.NodeBean
import com.example.netpas.event.ChangeSelectedNode
import com.example.netpas.event.DrawerSwitch
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.activity.MainActivity
import com.example.netpas.ui.activity.NodeActivity
import com.example.netpas.ui.adapter.AdvAdapter
import com.example.netpas.ui.pop.GiftPop
import com.example.netpas.ui.pop.HotAppPop
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SystemUtils
import com.example.netpas.utils.dismissLoading
import com.example.netpas.utils.setVipIcon
import com.example.netpas.utils.showLoading
import com.example.netpas.utils.toast
import com.example.netpas.widget.MarqueeTextview
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.utils.StartService
import com.lxj.xpopup.XPopup
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {
    private var countDownTimer: CountDownTimer? = null
    /**
     * Remaining VIP time in seconds (countDownTimer multiplies it by 1000); zero or less blocks
     * the connect button.
     */
    private var vipSurplusTime: Long = 0
    private var vipEndTimeDisposable: Disposable? = null
    private var isInit = false
    /**
     * Starts null, so the first poll tick acts unless the user's vipEndTime is also null.
     */
    private var lastVipEndTime: String? = null
    private lateinit var hotAppPop: HotAppPop
    /**
     * One animation object is reused: Connecting sets it up again each time and Connected cancels
     * it.
     */
    private val animation: RotateAnimation by lazy {
        // full turn around the view's own centre
        RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    }

    companion object {
        /**
         * Set by useNode when a node fetch succeeds, read by the connect button and the mode
         * picker, and cleared in cancel.
         */
        var node: NodeBean? = null
        /**
         * Copied into each new Profile; the mode picker switches it between its two values.
         */
        var route: String = "bypass-lan-china"
    }

    /**
     * Registered while the fragment is constructed, as Activity Result launchers must be; a true
     * result shows a toast.
     */
    private val connect = registerForActivityResult(StartService()) {
        if (it) {
            "权限不足".toast()
        }
    }

    override fun initData() {
        // Registered before anything else so ChangeSelectedNode events reach changeNode; cancel
        // unregisters it.
        EventBus.getDefault().register(this)
        refreshVipTime()
        hotAppPop = HotAppPop(requireContext())
        val advAdapter = AdvAdapter(arrayListOf())
        val advAdapter1 = AdvAdapter(arrayListOf())
        val banner = requireView().findViewById<Banner<AdvBean, AdvAdapter>>(R.id.banner1)
        banner.setIndicator(CircleIndicator(context)).setAdapter(advAdapter).setOnBannerListener { data, _ ->
            (data as AdvBean).also {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.url))
                startActivity(intent)
            }
        }
        val banner2 = requireView().findViewById<Banner<AdvBean, AdvAdapter>>(R.id.banner2)
        banner2.setIndicator(CircleIndicator(context)).setAdapter(advAdapter1).setOnBannerListener { data, _ ->
            (data as AdvBean).also {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.url))
                startActivity(intent)
            }
        }

        // Ads alternate between banners: indexes 0, 2, 4 go to banner1 and 1, 3 go to banner2, so
        // five ads split three and two. The adapters are filled on the UI thread. On failure both
        // banners stay empty.
        HttpUtils.getAdv({
            val banner1 = mutableListOf<AdvBean>()
            val banner2 = mutableListOf<AdvBean>()
            it.forEachIndexed { index, bean ->
                if ((index + 1) % 2 == 0) banner2.add(bean) else banner1.add(bean)
            }
            (context as MainActivity).runOnUiThread {
                advAdapter.setDatas(banner1)
                advAdapter1.setDatas(banner2)
            }
        }, {

        })
    }

    override fun initView() {
        requireView().findViewById<MarqueeTextview>(R.id.tv_marquee).text = DataManager.CONFIG.rollNotice

        requireView().findViewById<ImageView>(R.id.mian_left_menu).setOnClickListener { EventBus.getDefault().post(DrawerSwitch(true)) }
        requireView().findViewById<TextView>(R.id.booster_kefu).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DataManager.CONFIG.onlineService)))
        }
        requireView().findViewById<LinearLayout>(R.id.booster_line_layout).setOnClickListener { startActivity(Intent(context, NodeActivity::class.java)) }
        requireView().findViewById<TextView>(R.id.tv_setting_model).setOnClickListener {
            XPopup.Builder(context).navigationBarColor(ContextCompat.getColor(requireContext(), R.color.secondColorPrimary))
                .asBottomList(
                    null, arrayOf("全局加速", "智能加速")
                ) { _, text ->
                    requireView().findViewById<TextView>(R.id.tv_setting_model).text = text
                    // Re-applies the current node so its profile is rebuilt with the new route and
                    // a running service stops; with no node selected, only the VIP check and the
                    // stop run.
                    route = if (text == "全局加速") "custom-rules-user" else "bypass-lan-china"
                    changeNode(ChangeSelectedNode(node))
                }.show()
        }
        requireView().findViewById<TextView>(R.id.booster_remand).setOnClickListener {
            // Shows the loading view for half a second on the main dispatcher, then dismisses it.
            CoroutineScope(Dispatchers.Main).launch {
                showLoading(this@HomeFragment)
                delay(500L)
                dismissLoading(this)
            }
        }
        requireView().findViewById<ImageView>(R.id.icon_on_off_home).setOnClickListener {
            // A running connection is stopped whatever the node and VIP state; the node and VIP
            // checks apply only when starting.
            if ((requireContext() as MainActivity).connectionState.canStop) {
                Core.stopService()
                return@setOnClickListener
            }
            if (node == null) {
                "请选择节点".toast()
                return@setOnClickListener
            }
            if (vipSurplusTime <= 0) {
                "请先开通VIP".toast()
                return@setOnClickListener
            }

            // The StartService contract takes no input; it asks for permission and starts the
            // service.
            connect.launch(null)
        }
        requireView().findViewById<ImageView>(R.id.gift_img).setOnClickListener {
            // Any nonzero value counts as already claimed, so the gift popup only opens when it is
            // 0.
            if (DataManager.USER_INFO.isToDayReward != 0) {
                "今日礼包已经领取".toast()
                return@setOnClickListener
            }
            XPopup.Builder(context).navigationBarColor(ContextCompat.getColor(requireContext(), R.color.secondColorPrimary)).asCustom(GiftPop(requireContext())).show()
        }
        requireView().findViewById<ImageView>(R.id.refresh).setOnClickListener {
            showLoading(this)
            // The loading view is dismissed on success and on failure; a changed vipEndTime is
            // then picked up by the one-second poll.
            HttpUtils.userInfo({
                dismissLoading(this)
            }, {
                dismissLoading(this)
            })
        }
        // Set last, so changeState ignores states that arrive before the views are wired.
        isInit = true
    }

    private fun refreshVipTime() {
        // Observable.interval emits on RxJava's computation scheduler, so the views are updated
        // through runOnUiThread. The time is recomputed only when the end time changes, so the
        // countdown is not restarted every second.
        vipEndTimeDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .subscribe {
                if (lastVipEndTime == DataManager.USER_INFO.vipEndTime) return@subscribe
                lastVipEndTime = DataManager.USER_INFO.vipEndTime
                vipSurplusTime = DataManager.vipRemainingTime
                (requireContext() as MainActivity).runOnUiThread {
                    // A positive remainder restarts the countdown; otherwise the time is clamped
                    // to zero and the zero label is shown.
                    if (vipSurplusTime > 0) {
                        countDownTimer()
                    } else {
                        vipSurplusTime = 0
                        countDownTimer?.cancel()
                        requireView().findViewById<TextView>(R.id.booster_remand).text = "剩余0分钟"
                        requireView().findViewById<ImageView>(R.id.viptag).setVipIcon(DataManager.USER_INFO.vipType)
                    }
                }
            }
    }

    private fun countDownTimer() {
        countDownTimer?.cancel()
        // Ticks every 990 ms, and onTick adds 15 ms before the integer division to round up:
        // 59,990 ms left gives (60,005)/1000 = 60 seconds, not 59.
        countDownTimer = object : CountDownTimer(vipSurplusTime * 1000, 990) {
            override fun onTick(timeMillis: Long) {
                requireView().findViewById<TextView>(R.id.booster_remand).text = ("剩余" + SystemUtils.formatTimeText((timeMillis + 15) / 1000))
                requireView().findViewById<ImageView>(R.id.viptag).setVipIcon(DataManager.USER_INFO.vipType)
            }

            // When the time runs out, a running connection is stopped and the label shows zero.
            override fun onFinish() {
                vipSurplusTime = 0
                if ((requireContext() as MainActivity).connectionState.canStop) {
                    Core.stopService()
                }
                requireView().findViewById<TextView>(R.id.booster_remand).text = "剩余0分钟"
                requireView().findViewById<ImageView>(R.id.viptag).setVipIcon(DataManager.USER_INFO.vipType)
            }
        }
        countDownTimer?.start()
    }

    /**
     * Called with each service state; does nothing until initView has run.
     */
    fun changeState(state: BaseService.State) {
        if (!isInit) return
        when (state) {
            BaseService.State.Connecting -> {
                // Spins wave_img_view1 forever, one linear turn per second.
                CoroutineScope(Dispatchers.Main).launch {
                    requireView().findViewById<ImageView>(R.id.wave_img_view1).visibility = View.VISIBLE
                    animation.fillAfter = true
                    animation.repeatCount = Animation.INFINITE
                    animation.duration = 1000L
                    animation.interpolator = LinearInterpolator()
                    requireView().findViewById<ImageView>(R.id.wave_img_view1).animation = animation
                    animation.start()
                }
            }
            // Stops the spin, shows the second wave and the status text, swaps the button icon,
            // and opens the recommended-apps popup when IS_RECOMMEND_APP is "1".
            BaseService.State.Connected -> {
                animation.cancel()
                requireView().findViewById<View>(R.id.wave_img_view2).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.icon_on_off_home).setImageResource(R.mipmap.in_conect_1)
                if (DataManager.IS_RECOMMEND_APP == "1") {
                    XPopup.Builder(requireContext())
                        .navigationBarColor(ContextCompat.getColor(requireContext(), R.color.secondColorPrimary))
                        .asCustom(hotAppPop)
                        .show()
                }
            }
            // Runs only when a node is selected: it releases the node and resets the views. With
            // no node the views stay as they are.
            BaseService.State.Stopped -> {
                node?.also {
                    useNode(it.id, false)
                    requireView().findViewById<ImageView>(R.id.wave_img_view1).animation = null
                    requireView().findViewById<ImageView>(R.id.wave_img_view1).visibility = View.GONE
                    requireView().findViewById<View>(R.id.wave_img_view2).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_status).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.icon_on_off_home).setImageResource(R.mipmap.in_connect)
                }

            }
            else -> {

            }
        }
    }

    /**
     * With state true the node is fetched and applied; with state false only the usage call with 0
     * is sent.
     */
    private fun useNode(nodeId: Int, state: Boolean) {
        if (state) {
            // On success the node is stored, every profile is cleared, and one profile is built
            // from the node's fields and the current route. The id returned by createProfile
            // becomes the active profile.
            HttpUtils.getNode(nodeId, {
                if (it != null) {
                    node = it
                    ProfileManager.clear()
                    val profile =
                        ProfileManager.createProfile(Profile(0, it.title, it.url, it.port, it.password, it.algorithm, route))
                    DataStore.profileId = profile.id
                } else {
                    if ((requireContext() as MainActivity).connectionState.canStop) {
                        Core.stopService()
                    }

                }
            }, {
                // A failed fetch sends the same usage call with 0 that the release path sends.
                HttpUtils.shadowscoksUse(0, {

                }, {})
            })
        } else {
            HttpUtils.shadowscoksUse(0, {

            }, {})
        }
    }

    /**
     * EventBus calls this on the main thread; the mode picker also calls it directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeNode(changeSelectedNode: ChangeSelectedNode) {
        // Only a negative remainder is refused here, while the connect button also refuses zero.
        if (DataManager.vipRemainingTime < 0) {
            "请先开通VIP".toast()
            return
        }
        // A null nodeBean skips the label and fetch, but the stop below still runs.
        changeSelectedNode.nodeBean?.also {
            requireView().findViewById<TextView>(R.id.booster_line).text = it.title
            requireView().findViewById<ImageView>(R.id.booster_line_img).setVipIcon(it.vipType)
            useNode(it.id, true)
        }
        // The node fetch is asynchronous, so a running service may be stopped before its profile
        // is replaced.
        if ((requireContext() as MainActivity).connectionState.canStop) {
            Core.stopService()
        }
    }


    /**
     * Stops the countdown and the poll, leaves EventBus, releases the node and clears the shared
     * node so it does not carry over to the next instance.
     */
    private fun cancel() {
        countDownTimer?.cancel()
        vipEndTimeDisposable?.dispose()
        EventBus.getDefault().unregister(this)
        node?.also {
            useNode(it.id, false)
        }
        node = null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    override fun initListener() {

    }

    override fun layoutId(): Int {
        return R.layout.fragment_home
    }


}
