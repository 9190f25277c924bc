/*
 * Main screen that hosts three tab pages in a ViewPager2, a side drawer holding MineFragment, and
 * a binding to the Shadowsocks background service. initData registers for EventBus events and
 * preference changes and binds the service. When a token is present it also starts a 20-second
 * user-info heartbeat, the socket client and the start notice, and uploads any received-traffic
 * total cached by an earlier session; otherwise it shows a login-error dialog. Every service
 * callback goes through changeState, which records the state, forwards it to homeFragment and
 * toggles bandwidth reporting. trafficUpdated caches the received total so updateDataSize can
 * upload it once the connection leaves Connected.
 */
package com.example.netpas.ui.activity

import android.content.Intent
import android.os.RemoteException
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceDataStore
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.example.netpas.R
import com.example.netpas.base.BaseActivity
import com.example.netpas.constant.CacheConstants
import com.example.netpas.event.ChangeMainPage
import com.example.netpas.event.DrawerSwitch
import com.example.netpas.event.SignOutLogin
import com.example.netpas.event.UnAuthorized
import com.example.netpas.http.HttpConstant
import com.example.netpas.http.HttpUtils
import com.example.netpas.ui.fragment.HomeFragment
import com.example.netpas.ui.fragment.MineFragment
import com.example.netpas.ui.fragment.ShareFragment
import com.example.netpas.ui.fragment.VipFragment
import com.example.netpas.ui.pop.HintPop
import com.example.netpas.ui.pop.NoticePop
import com.example.netpas.utils.DataManager
import com.example.netpas.utils.SpHelper
import com.example.netpas.websocket.SocketClient
import com.github.shadowsocks.Core
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.ProfileManager
import com.github.shadowsocks.net.HttpsTest
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.preference.OnPreferenceDataStoreChangeListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lxj.xpopup.XPopup
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), ShadowsocksConnection.Callback, OnPreferenceDataStoreChangeListener {

    /**
     * Tab labels; the index order must match tabIcons and the page order built in initVp.
     */
    private val tabs = arrayOf("购买套餐","首页","分享有礼")

    private val connection = ShadowsocksConnection(true)
    /**
     * Latest state set by changeState; unAuthorized checks canStop on it before stopping the
     * service.
     */
    var connectionState: BaseService.State = BaseService.State.Idle

    /**
     * Assigned only when a token is present, so every use first checks isInitialized.
     */
    private lateinit var heartbeatDisposable: Disposable
    /**
     * Two-second timeout armed by testConnection and disposed when the tester reports success.
     */
    lateinit var testConnectionDisposable: Disposable
    /**
     * Received-byte total from the last trafficUpdated, mirrored in SpHelper under DATA_SIZE so it
     * survives a restart; zero or less means there is nothing to upload.
     */
    private var currentDataSize: Long = 0
    private val tester by viewModels<HttpsTest>()
    private lateinit var homeFragment: HomeFragment
    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        ProfileManager.clear()
        EventBus.getDefault().register(this)
        connection.connect(this, this)
        DataStore.publicStore.registerChangeListener(this)
        if(DataManager.TOKEN!=""){
            heartbeat()
            SocketClient.init(HttpConstant.SOCKET_URL)
            openNotice()
            HttpUtils.shadowscoksUse(0,{},{})
            // A missing cache key gives 0 instead of reading a default from the preferences.
            currentDataSize = if (SpHelper.find(CacheConstants.DATA_SIZE)) SpHelper.sp.getLong(CacheConstants.DATA_SIZE,0L) else 0L
            // Uploads whatever the previous session cached but never sent.
            updateDataSize()
        }else{
            tokenError()
        }
    }

    override fun initView() {
        //加载侧边栏fragment
        supportFragmentManager.beginTransaction().add(com.xunchi.vpn.R.id.fragment_me, MineFragment()).commit()
        initVp()
    }

    private fun initVp() {

        val list = arrayListOf<Fragment>()
        list.add(VipFragment())
        homeFragment = HomeFragment()
        list.add(homeFragment)
        list.add(ShareFragment())
        // createFragment hands back the instances built above by position; index 1 is
        // homeFragment, which changeState relies on having been created before the first service
        // callback.
        findViewById<ViewPager2>(R.id.vp2).adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment  = list[position]
            override fun getItemCount(): Int  = list.size
        }
        // Swiping is off, so the page changes only through tab taps or a ChangeMainPage event.
        findViewById<ViewPager2>(R.id.vp2).isUserInputEnabled=false
        // A limit equal to the page count keeps all three pages alive once created.
        findViewById<ViewPager2>(R.id.vp2).offscreenPageLimit = list.size
        // The two false arguments turn off auto-refresh and smooth scrolling when a tab is
        // selected.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tab_layout),findViewById<ViewPager2>(R.id.vp2),false,false) {
                tab, position -> run {
                tab.customView = LayoutInflater.from(this).inflate(R.layout.layout_item_tab_home, null)
                tab.customView?.apply {
                    findViewById<TextView>(com.xunchi.vpn.R.id.tv_title)?.apply {
                        text = tabs[position]
                    }
                    findViewById<ImageView>(com.xunchi.vpn.R.id.iv_icon)?.apply {
                        setImageResource(tabIcons[position])
                    }
                }
            }
        }.attach()
        // Opens on the home page, not the first tab.
        findViewById<ViewPager2>(R.id.vp2).currentItem = 1
    }


    override fun initListener() {

        tester.status.observe(this) {
            // On success the pending timeout is cancelled; on error the message is only printed.
            it.retrieve(
                    {
                        if (::testConnectionDisposable.isInitialized)
                            testConnectionDisposable.dispose()

                    },
                    {
                        testConnectionError(it)
                    }
            )
        }
    }

    /**
     * Only writes to standard output; the default message is what the timeout path passes.
     */
    fun testConnectionError(msg:String="超时重试") {
        print("-----------连接错误信息："+msg)
    }

    /**
     * Cancels any earlier timer, starts a new test and arms a 2-second timer that reports the
     * default error unless a success result disposes it first.
     */
    private fun testConnection() {
        if(::testConnectionDisposable.isInitialized)
            testConnectionDisposable.dispose()
        tester.testConnection()
        testConnectionDisposable = Observable.timer(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { testConnectionError() }
    }

    private fun heartbeat() {
        // interval runs on RxJava's default computation scheduler; both result callbacks are
        // ignored, so the call is only a periodic ping.
        heartbeatDisposable = Observable.interval(20, TimeUnit.SECONDS).subscribe {
            HttpUtils.userInfo({ }, { })
        }
    }

    private fun openNotice(){
        // An empty start notice means no popup.
        if(DataManager.CONFIG.startNotice.length==0){
            return
        }
        XPopup.Builder(this)
                .navigationBarColor(ContextCompat.getColor(this,R.color.secondColorPrimary))
                .asCustom(NoticePop(this,DataManager.CONFIG.startNotice)).show()

    }

    override fun onDestroy() {
        super.onDestroy()
        tester.status.removeObservers(this)
        Core.stopService()
        if(::heartbeatDisposable.isInitialized)
            heartbeatDisposable.dispose()
        SocketClient.close()
        EventBus.getDefault().unregister(this)
        DataStore.publicStore.unregisterChangeListener(this)
        connection.disconnect(this)
    }

    private fun tokenError() {
        // The dialog can't be dismissed by back or an outside tap: cancel finishes the activity,
        // confirm calls signOutLogin directly with type 0.
        XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .navigationBarColor(ContextCompat.getColor(this,R.color.secondColorPrimary))
                .asCustom(HintPop(this,"登录错误","是否重新登录","取消","确定",{finish()},{signOutLogin(
                    SignOutLogin(0)
                )})).show()

    }

    /**
     * Central handler for every service state change, whether from a live callback, a fresh bind
     * or a disconnect.
     */
    private fun changeState(state: BaseService.State) {
        connectionState = state
        homeFragment.changeState(state)
        when (state) {
            BaseService.State.Connected -> {
                // Sets a 500 ms bandwidth timeout only while connected; every other state resets
                // it to 0 and flushes the cached traffic.
                connection.setBandwidthTimeout(500L)
                testConnection()
            }
            else -> {
                connection.setBandwidthTimeout(0L)
                updateDataSize()
            }
        }
    }

    /**
     * Example: trafficUpdated stored 5000000; on Stopping, changeState sends 5000000 and zeroes
     * memory and cache at once, without waiting for the request, so a later Stopped sends nothing.
     */
    private fun updateDataSize() {
        if(currentDataSize<=0) return
        HttpUtils.useData({  },{  },currentDataSize)
        currentDataSize = 0
        SpHelper.put(CacheConstants.DATA_SIZE,0L)
    }

    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        changeState(state)
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        val state = try {
            // The service reports its state as an ordinal, which indexes into values(); a
            // RemoteException falls back to Idle.
            BaseService.State.values()[service.state]
        } catch (_: RemoteException) {
            BaseService.State.Idle
        }
        changeState(state)
    }

    override fun onServiceDisconnected() {
        changeState(BaseService.State.Idle)
    }

    override fun onBinderDied() {
        // Rebinding after the binder dies restores callbacks from the new service process.
        connection.disconnect(this)
        connection.connect(this, this)
    }

    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String) {
        when (key) {
            "serviceMode" -> {
                // A change of serviceMode needs a fresh bind, done as disconnect then connect.
                connection.disconnect(this)
                connection.connect(this, this)
            }
        }
    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
        // Stores rxTotal only, replacing the earlier value rather than adding to it, and persists
        // it on every update.
        currentDataSize = stats.rxTotal
        SpHelper.put(CacheConstants.DATA_SIZE,stats.rxTotal)
    }

    //开关侧边栏
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun drawerSwitch(drawerSwitch: DrawerSwitch) {
        if (drawerSwitch.open) {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(findViewById<FrameLayout>(R.id.fragment_me),true)
        } else {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(findViewById<FrameLayout>(R.id.fragment_me))

        }
    }

    //未授权
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun unAuthorized(unAuthorized: UnAuthorized) {
        // Stops the service only in states that allow stopping, ends the heartbeat, then asks the
        // user to log in again.
        if (connectionState.canStop) Core.stopService()
        if(::heartbeatDisposable.isInitialized&&!heartbeatDisposable.isDisposed){
            heartbeatDisposable.dispose()
        }
        tokenError()
    }


    //退出登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun signOutLogin(signOutLogin: SignOutLogin) {
        // The type is passed as a string extra to the login screen before this activity finishes.
        startActivity(
                Intent(this, EmailLoginActivity::class.java).putExtra("type", signOutLogin.type.toString())
        )
        finish()
    }

    // 切换fragment
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeHomeTab(changeMainPage: ChangeMainPage) {
        // The event's position is used directly as the pager index.
        findViewById<ViewPager2>(R.id.vp2).currentItem = changeMainPage.position
    }

    /**
     * Icons in tab order; as a property initializer it is set at construction, before initVp reads
     * it.
     */
    private val tabIcons = intArrayOf(
            R.drawable.main_navigation_buy_selector,
            R.drawable.main_navigation_homepage_selector,
            R.drawable.main_navigation_share_selector
    )

}
