/*
 * Hosts the app's main screen: a bottom tab bar whose tabs each show one fragment, plus a
 * background refresh service, an app update prompt and routing of activity results and bus events
 * to tabs. onCreate builds the tab items and, through initFragments, a fragment list in the same
 * order with the same OTC condition, so tab position N always indexes fragmentList[N]. initView
 * then shows the first fragment and wires tab clicks to switchFragment, which hides the current
 * fragment and adds or shows the chosen one. Results from other screens and EventBus messages
 * switch tabs by index and post TradingBean or OTCEventBus4AssetBean events that the fragments
 * react to.
 */
package com.selvolio.chainup.ui.newi.main1

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.timmy.tdialog.listener.OnViewClickListener
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.AppUpdateBean
import com.selvolio.chainup.bean.TradingBean
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.bean.OTCEventBus4AssetBean
import com.selvolio.chainup.otc.fragment.OTCAccountFragment
import com.selvolio.chainup.otc.fragment.OTCHomePageFragment
import com.selvolio.chainup.ui.fragment.NewMarkFragment
import com.selvolio.chainup.ui.fragment.TransactionFragment
import com.selvolio.chainup.ui.newi.ActivityResultListener
import com.selvolio.chainup.ui.newi.FunctionServiceActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.ui.newi.PublicInfoReturnListener
import com.selvolio.chainup.ui.newi.PublicInfoReturnObserver
import com.selvolio.chainup.ui.newi.QuotesDetailObserver
import com.selvolio.chainup.util.ServiceUtils
import com.selvolio.chainup.util.UIUtils
import com.selvolio.chainup.util.UpdateHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_new_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewMainActivity : NewBaseActivity() {
    val TAG = NewMainActivity::class.java.simpleName
    var fragmentManager: FragmentManager? = null
    /**
     * Built by initFragments in tab order; its indices must stay in step with tabList, including
     * the optional OTC entry.
     */
    var fragmentList = ArrayList<Fragment>()
    /**
     * Fragments that switchFragment has already added at least once, so a fragment is only added
     * to the container one time.
     */
    var selectFragmentList = ArrayList<Fragment>()
    var curPosition = 0
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    var exitTime: Long = 0
    val homePageFragment = NewHomePageFragment()
    val marketFragment = NewMarkFragment()
    val transactionFragment = TransactionFragment()
    val otcHomePageFragment = OTCHomePageFragment()
    val accountFragment = OTCAccountFragment()

    var quotesDetailObserver: QuotesDetailObserver = QuotesDetailObserver.getQuotesDetailObserver()

    /**
     * Starts as a placeholder Fragment that is never added, so the first switchFragment has a real
     * fragment to hide only from the second call on.
     */
    private var mCurFragment: Fragment = Fragment()
    var tabList = ArrayList<AHBottomNavigationItem>()
    /**
     * Coin chosen on the asset screen (request 2298); changeItem reuses it when it opens the OTC
     * tab.
     */
    var coinType = ""

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_main)
        Log.d(
            TAG,
            "*******&&&&&&&&&******" + PublicInfoManager.isOTCOpen
        )

        fragmentManager = supportFragmentManager

        tabList = ArrayList<AHBottomNavigationItem>()
        tabList.add(AHBottomNavigationItem(getString(R.string.tab_home), R.drawable.bg_homepage_tab))
        tabList.add(AHBottomNavigationItem(getString(R.string.tab_quotes), R.drawable.bg_market_tab))
        tabList.add(
            AHBottomNavigationItem(
                getString(R.string.tab_coin2coin_trade),
                R.drawable.bg_trade_tab
            )
        )
        if (PublicInfoManager.isOTCOpen) {
            //add otc tab
            tabList.add(
                AHBottomNavigationItem(
                    getString(R.string.tab_otc_trade),
                    R.drawable.bg_otc_tab
                )
            )
        }
        tabList.add(
            AHBottomNavigationItem(
                getString(R.string.tab_account),
                R.drawable.bg_account_tab
            )
        )

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Does the same as a request 0 result: opens tab 2 and tells the trading fragment to show
        // the kline view.
        quotesDetailObserver.addActivityResultObserver(object : ActivityResultListener {
            override fun setActivityResult() {
                bottom_navigation_bar_container.setCurrentItem(2, true)
                EventBus.getDefault().post(TradingBean(1, "kline"))
            }
        })

        // Fragments must exist before initView, because initView calls switchFragment, which reads
        // fragmentList[curPosition].
        initFragments()

        initView()

        enter2Service()

    }

    //启动RefreshRateService
    fun enter2Service() {
        // Matches by fully qualified class name, so this string must change if RefreshRateService
        // is moved or renamed.
        if (!ServiceUtils.isServiceRunning(
                this,
                "com.selvolio.chainup.ui.newi.main1.RefreshRateService"
            )
        ) {
            val intent = Intent(this, RefreshRateService::class.java)
            startService(intent)
        }
    }

    private fun initFragments() {
        fragmentList.add(homePageFragment)
        fragmentList.add(marketFragment)
        fragmentList.add(transactionFragment)
        if (PublicInfoManager.isOTCOpen) {
            fragmentList.add(otcHomePageFragment)
        }
        fragmentList.add(accountFragment)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the update dialog can also appear after returning from another
        // screen.
        checkAppUpdate()
    }

    fun checkAppUpdate() {
        HttpClient.getInstance().getAppVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<AppUpdateBean?>() {

                override fun onHandleSuccess(bean: AppUpdateBean?) {
                    // The dialog shows only when the server build is newer than the installed one
                    // and is not the build the user dismissed. Example: local 5, server 7, stored
                    // 7 gives no dialog; stored 5 gives the dialog.
                    bean?.let {
                        Log.d(TAG, "====检查更新：======="+ it.toString())
                        val localVersion = UpdateHelper.getLocalVersion(this@NewMainActivity)
                        if (localVersion < it.build && SymbolManager.getInstance()
                                .getForceUpdate() != it.build
                        ) {
                            showUpdateDialog(it)
                        }
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    Log.d(TAG, "======error:==" + code + ":msg+" + msg)
                }
            })
    }

    private fun switchFragment() {
        val fragment = fragmentList[curPosition]
        val transaction = fragmentManager?.beginTransaction()

        // A fragment not yet attached is added and tagged with its class name; one already
        // attached is only shown while the previous one is hidden.
        if (!fragment.isAdded) {
            if (!selectFragmentList.contains(fragment)) {
                //重建后remove无用的旧fragment
                fragmentManager?.beginTransaction()?.remove(fragment)?.commitAllowingStateLoss()
                selectFragmentList.add(fragment)
                transaction?.hide(mCurFragment)?.add(
                    R.id.fragment_container, fragment,
                    fragment.javaClass.name
                )
                    ?.commitAllowingStateLoss()
            }
        } else {
            transaction?.hide(mCurFragment)?.show(fragment)?.commitAllowingStateLoss()
            // The home fragment reloads its data each time it is shown again.
            if (curPosition == 0) {
                (fragmentList[0] as NewHomePageFragment).getData()
            }
        }
        mCurFragment = fragment

    }

    fun initView() {
        bottom_navigation_bar_container.addItems(tabList)
        bottom_navigation_bar_container.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW
        bottom_navigation_bar_container.setTitleTextSizeInSp(10f, 10f)
        // The tab listener is not set yet, so this call selects the tab without switching
        // fragments; switchFragment is therefore called directly next.
        bottom_navigation_bar_container.setCurrentItem(curPosition, true)
        bottom_navigation_bar_container.setDefaultBackgroundResource(R.color.bg_top_bottom)
        switchFragment()
        bottom_navigation_bar_container.setOnTabSelectedListener(object :
            AHBottomNavigation.OnTabSelectedListener {
            override fun onTabSelected(pos: Int, wasSelected: Boolean): Boolean {
                // Every tab position goes through switchFragment, which picks the fragment by
                // curPosition.
                curPosition = pos
                Log.d(TAG, "====cur-pos=====" + curPosition)
                when (pos) {
                    0 -> {
                        switchFragment()
                    }
                    1 -> {
                        switchFragment()
                    }
                    2 -> {
                        switchFragment()
                    }
                    3 -> {
                        switchFragment()
                    }
                    4 -> {
                        switchFragment()
                    }
                }
                // Returning true lets the bar mark the tab as selected.
                return true
            }
        })

        PublicInfoReturnObserver.getInstance()
            .addObserver(object :
                PublicInfoReturnListener {
                override fun dataReturned() {

                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 11 with an OK result refreshes and stores the user's profile.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            getUserInfo()
        }
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            bottom_navigation_bar_container.setCurrentItem(2, true)
            EventBus.getDefault().post(TradingBean(1, "kline"))
        }
        if (requestCode == 2298 && resultCode == Activity.RESULT_OK) {//跳转otc
            this.coinType = data?.getStringExtra("MYASSETACTIVITY_COIN")!!
            //跳转
            bottom_navigation_bar_container.setCurrentItem(3, true)
            // The OTC coin event is posted 200 ms after the tab switch, not at once.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    EventBus.getDefault().post(OTCEventBus4AssetBean(coinType, true))
                }
            }, 200)

        } else {
            // Any result other than an OK request 2298 posts an OTC event with an empty coin.
            EventBus.getDefault().post(OTCEventBus4AssetBean("", true))
        }
        if (resultCode == RESULT_OK && requestCode == FunctionServiceActivity.REQUEST_CODE) {
            // With no data the index is 0; with data but no "cur_index" extra it is 1.
            changeItem(data?.getIntExtra("cur_index", 1) ?: 0, data?.getBooleanExtra("cur_type", false) ?: false)

        }

        // Every attached fragment gets every result, whatever the request code, so each fragment
        // must check the codes it cares about.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }

    }

    private fun getUserInfo() {
        // Does nothing when no user is logged in; on success the profile is saved through
        // LoginManager.
        if (LoginManager.getInstance().isLogined) {
            HttpClient.getInstance().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<UserInfoData?>() {
                    override fun onHandleSuccess(userInfoData: UserInfoData?) {
                        userInfoData?.let {
                            Log.d(TAG, "=====userInfo:=====" + it.toString())
                            LoginManager.getInstance().saveUserData(it)
                        }

                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.d(TAG, "=====userInfo:=====" + msg)
                    }
                })

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so that bus events are no longer delivered to a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun showUpdateDialog(bean: AppUpdateBean) {
        TDialog.Builder(supportFragmentManager)
            .setLayoutRes(R.layout.dialog_update)
            .setScreenWidthAspect(this, 0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(false)
            .setOnBindViewListener(object : OnBindViewListener {
                override fun bindView(viewHolder: BindViewHolder?) {
                    viewHolder?.setText(R.id.tv_title, title)
                    viewHolder?.setText(R.id.tv_content, bean.content)
                    // With force 1 the cancel button is hidden, and because outside taps and the
                    // back key are blocked, the dialog can only be left through confirm.
                    if (bean.force == 1) {
                        viewHolder?.getView<View>(R.id.btn_cancel)?.visibility = View.GONE
                    } else {
                        viewHolder?.getView<View>(R.id.btn_cancel)?.visibility = View.VISIBLE
                    }
                }
            })
            .addOnClickListener(R.id.btn_cancel, R.id.btn_confirm)
            .setOnViewClickListener(object : OnViewClickListener {
                override fun onViewClick(viewHolder: BindViewHolder?, view: View?, tDialog: TDialog) {
                    when (view?.id) {
                        // cancel
                        R.id.btn_cancel -> {
                            tDialog.dismiss()
                            // Stores the dismissed build so that checkAppUpdate stops offering
                            // that same build until a newer one appears.
                            SymbolManager.getInstance().saveForceUpdate(bean.build)
                        }
                        // confirm
                        R.id.btn_confirm -> {
                            // Hands the download URL to whatever app handles ACTION_VIEW, usually
                            // a browser.
                            val uri = Uri.parse(bean.downloadUrl)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                            tDialog.dismiss()
                        }
                    }
                }
            })
            // 拦截返回键
            .setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK })
            .create()
            .show()
    }

    // 不保存实例状态
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle?) {

    }

    /**
     * Delivered on the main thread, which the tab bar call needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TradingBean) {
        // Only position 1001 is handled here; it opens tab 2.
        if (event.position == 1001) {
            bottom_navigation_bar_container.setCurrentItem(2, true)
        }
    }

    override fun onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at 10000 shows the toast and stores
        // 10000; a press at 11500 gives 1500, which is not over 2000, so the activity closes.
        if (System.currentTimeMillis() - exitTime > 2000) {
            UIUtils.showToast(getString(R.string.exit_remind))
            exitTime = System.currentTimeMillis()
        } else {
            //退出时清除token
            LoginManager.getInstance().setToken("")
            super.onBackPressed()
        }
    }

    /**
     * Selects a tab by index and posts the event that tab expects: the kline event for 2, or the
     * OTC event with the stored coinType and isOtc for 3; other indices only switch tabs.
     */
    fun changeItem(curIndex: Int, isOtc: Boolean) {
        bottom_navigation_bar_container.setCurrentItem(curIndex, true)
        when (curIndex) {
            2 -> {
                EventBus.getDefault().post(TradingBean(1, "kline"))
            }
            3 -> {
                EventBus.getDefault().post(OTCEventBus4AssetBean(coinType, isOtc))
            }
        }
    }
}
