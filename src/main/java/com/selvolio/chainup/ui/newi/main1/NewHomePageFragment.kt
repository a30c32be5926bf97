package com.selvolio.chainup.ui.newi.main1

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.activity.OTCFundsPwdActivity
import com.selvolio.chainup.otc.activity.OTCOrdersActivity
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.ui.activity.QuotesDetailActivity
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.adapter.NewHomePageServiceAdapter
import com.selvolio.chainup.ui.adapter.NewhomepageTradeListAdapter
import com.selvolio.chainup.ui.fragment.NewHomeDetailFragment
import com.selvolio.chainup.ui.newi.FunctionServiceActivity
import com.selvolio.chainup.ui.newi.InviteLinkActivity
import com.selvolio.chainup.ui.newi.ItemDetailActivity
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import com.selvolio.chainup.ui.newi.VerifyActivity
import com.selvolio.chainup.ui.newi.VerifyResultActivity
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.NewHomePageUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.wedegit.VerticalTextview4ChainUp

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_new_home_page.*
import kotlinx.android.synthetic.main.viewpager_item_homepage.view.*

/*
 * Defines two file-private string constants used as argument key names.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NewHomePageFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var loopAdapter: MottoAdapter? = null
    private var titles = mutableListOf<String>()
    private var serviceAdapter: NewHomePageServiceAdapter? = null
    private var chooseType: MutableList<String> = ArrayList()

    private val fragments = ArrayList<Fragment>()
    var isFirstRefresh = true

    var disposable: Disposable? = null

    var selectTopSymbol = arrayListOf<HomepageTradeBean>()
    var serviceDataList = arrayListOf<HomepageIndexBean.CmsAppData>()

    private var topSymbolAdapter: NewhomepageTradeListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_home_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs the inflated views, so it runs after onCreateView has returned the layout.
        setSelectClcik()
        getHomepageData()
    }


    override fun onResume() {
        super.onResume()
        getTopData()
        startMinuteRefresh()
        // The banner, once it has pages, turns again on coming back.
        if (loopAdapter != null) startTimer()
    }

    override fun onPause() {
        super.onPause()
        // Cancels the banner timer; the next resume or banner load schedules a new one.
        stopTimer()
        fragment_new_home_page_verticaltext.stopAutoScroll()
        // Stops the one-minute top-data polling started in onResume.
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * 每分钟刷新顶部数据
     */
    fun startMinuteRefresh() {
        // A new one-minute interval is subscribed on every onResume; onPause disposes the one kept
        // in disposable, so only one runs while the page is shown.
        Observable.interval(1, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(aLong: Long) {
                    Log.d("====onNext=====", "=====count:" + "===along:$aLong")
                    getTopData()
                }

                override fun onSubscribe(d: Disposable) {
                    Log.d("=========", "====onSubscribe====")
                    // Kept so onPause can end the polling; each subscription replaces the previous
                    // handle.
                    disposable = d
                }

                override fun onError(e: Throwable) {
                    Log.d("========", "===onError")
                }

                override fun onComplete() {
                    Log.d("========", "===onComplete")

                }
            })
    }

    /**
     * 设置公告
     */
    fun setGuanggao(bean: HomepageIndexBean) {
        val noticeInfoList = bean.noticeInfoList
        // Empty or missing notices hide the whole notice bar.
        if (noticeInfoList == null || noticeInfoList.size == 0) {
            fragment_new_home_page_advertising_layout.visibility = View.GONE
        } else {
            fragment_new_home_page_verticaltext.setTextList(getNoticeInfoList(noticeInfoList))
        }

    }

    /**
     * initView
     */
    fun initView(bean: HomepageIndexBean) {
        // The response can arrive after the fragment has left its activity; touching views or
        // resources then would throw.
        if (activity == null || activity!!.isFinishing || activity!!.isDestroyed || !isAdded) return
        titles.clear()
        fragments.clear()


        // Titles and chooseType are appended in the same order so that index i of one matches
        // index i of the other.
        if (bean.risingListIsOpen == "1") {
            titles.add(getString(R.string.new_home_page_performer))
            // chooseType is not cleared here, unlike titles, so this relies on initView running
            // once, which isFrist ensures.
            chooseType.add("rasing")
        }

        if (bean.fallingListIsOpen == "1") {
            titles.add(getString(R.string.fragment_new_home_drop_list))
            chooseType.add("falling")

        }
        if (bean.dealListIsOpen == "1") {
            titles.add(getString(R.string.deal_quantity))
            chooseType.add("deal")
        }


        val noticeInfoList = bean.noticeInfoList
        if (noticeInfoList == null || noticeInfoList.size == 0) {
            fragment_new_home_page_advertising_layout.visibility = View.GONE
        } else {
            fragment_new_home_page_verticaltext.setTextList(getNoticeInfoList(noticeInfoList))
            /**
             *
             * 设置公告的滚动毫秒数
             */
            if (isFirstRefresh) {
                isFirstRefresh  = false
                //设置字体大小
                fragment_new_home_page_verticaltext.setText(14f, 0, ContextCompat.getColor(requireContext(), R.color.new_home_page_notice_text))
                // Each notice stays 3000 ms and the change animation takes 100 ms.
                fragment_new_home_page_verticaltext.setTextStillTime(3000)

                fragment_new_home_page_verticaltext.setAnimTime(100)
                fragment_new_home_page_verticaltext.setOnItemClickListener(object :
                    VerticalTextview4ChainUp.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        ItemDetailActivity.enter2(
                            requireContext(),
                            bean.noticeInfoList[position].id.toString(),
                            bean.noticeInfoList[position].title,
                            true
                        )
                    }
                })
            }

            /**
             * 开始滚动
             */
            fragment_new_home_page_verticaltext.startAutoScroll()
        }

        for (index in titles.indices) {
            val title = titles[index]
            val choose = chooseType[index]
            fragments.add(NewHomeDetailFragment.newInstance(title, index, choose,fragment_new_home_market))
        }

        for (i in titles.indices) {
            fragment_new_home_market_tablayout.addTab(
                fragment_new_home_market_tablayout.newTab().setText(titles[i])
            )
        }
        // With a single tab the indicator colour is set to the tab colour.
        if (titles.size == 1) {
            fragment_new_home_market_tablayout.setSelectedTabIndicatorColor(
                ContextCompat.getColor(
                    requireContext(), R.color.new_home_page_tab_color
                )
            )
        }


        val adapter = MarketPageAdapter(childFragmentManager, titles, fragments)

        fragment_new_home_market?.adapter = adapter
        // Keeps every tab's page alive, one per enabled list.
        fragment_new_home_market.setOffscreenPageLimit(titles.size)
        fragment_new_home_market_tablayout.setupWithViewPager(fragment_new_home_market)

        try {
            fragment_new_home_market?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {
                    fragment_new_home_market?.currentItem = position
                    val bundle = Bundle()
                    // The page's list type comes from chooseType at the same index as its title.
                    bundle.putString("cur_type", chooseType[position])
                    fragments[position].arguments = bundle
                    fragment_new_home_market.resetHeight(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }catch (e: Exception){
            e.printStackTrace()
        }


    }

    /**
     * 获取公告信息列表
     */
    fun getNoticeInfoList(notcieList: ArrayList<HomepageIndexBean.NoticeInfo>): ArrayList<String> {
        var arrayList = ArrayList<String>()
        for (index in notcieList.indices) {
            arrayList.add(notcieList.get(index).title)
        }
        return arrayList
    }

    /**
     * 设置点击事件
     */
    fun setSelectClcik() {
        val appLogos = PublicInfoManager.getAppLogos()

        appLogos?.let {
            Glide.with(this).load(it.marketLogo).into(iv_market_logo)
        }

        fragment_new_home_page_service_next_title.setOnClickListener {
            FunctionServiceActivity.newActivity(requireContext(),serviceDataList)
        }
        fragment_new_home_page_service_next_image.setOnClickListener {
            FunctionServiceActivity.newActivity(requireContext(),serviceDataList)
        }
    }

    /**
     * 轮播图单独处理
     */
    private val handler = object : Handler() {
        override fun handleMessage(message: Message) {
            // Only the banner message is handled; arg1 holds the target page worked out by the
            // timer task.
            if (message.what == UPTATE_VIEWPAGER) {
                viewPager?.setCurrentItem(message.arg1, true)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            NewHomePageFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    // 轮播切换的消息标识
    private val UPTATE_VIEWPAGER = 8088

    // 轮询时需要的当前页位置
    private var autoCurrIndex = -1

    /**
     * 轮播广告图
     */
    private var todayMottos = ArrayList<HomepageIndexBean.CmsAdvertList>()

    internal var timer: Timer? = null

    fun setTodayMottos(todayList: ArrayList<HomepageIndexBean.CmsAdvertList>) {
        // The response may arrive after the view is gone.
        if (viewPager == null) return
        todayMottos = todayList

        loopAdapter = MottoAdapter()
        viewPager?.adapter = loopAdapter
        // Keeps all banner pages in memory so the looping timer never rebuilds them.
        viewPager?.setOffscreenPageLimit(todayMottos.size)
        indicator.setViewPager(viewPager)
        startTimer()
    }

    var isFrist = true

    inner class MottoAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return todayMottos.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(requireContext())
                .inflate(R.layout.viewpager_item_homepage, null)
            // With no banners, getCount is 0, so this branch is never reached through the pager.
            if (todayMottos.size == 0) {
                GlideUtils.loadImage4NewHomepage(requireContext(), "", view.activity_image_view)
            } else {
                val temp = todayMottos[position]

                GlideUtils.loadImage4NewHomepage(requireContext(), temp.imageUrl, view.activity_image_view)
                setActivityListener(view.activity_image_view, temp, position)
                // The view is added to the container only in the non-empty branch;
                // isViewFromObject compares the returned view itself.
                container.addView(view)
            }
            return view
        }

        private fun setActivityListener(
            imageView: ImageView,
            entity: HomepageIndexBean.CmsAdvertList,
            position: Int
        ) {

            imageView.setOnClickListener {
                if (TextUtils.isEmpty(entity.httpUrl)) {
                    if (!TextUtils.isEmpty(entity.nativeUrl)) {
                        val url = entity.nativeUrl
                        // The part before "?" is the action key read by enter2Activity; the part
                        // after it, if any, is its argument.
                        val temp = url.split("?")
                        enter2Activity(temp)
                    }
                } else {
                    val url = entity.httpUrl
                    ItemDetailActivity.enter2(requireContext(), url)
                }
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    fun startTimer() {
        // One Timer runs at a time; stopTimer cancels and drops it, so the next call schedules a
        // new one.
        if (timer != null) return
        timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                val msg = Message.obtain()
                msg.what = UPTATE_VIEWPAGER
                // Runs on the Timer thread, so it reads viewPager off the main thread; the page
                // change itself is handed to the handler. loopAdapter must be set before the first
                // tick, which setTodayMottos does before startTimer.
                if (viewPager?.currentItem == loopAdapter!!.count - 1) {
                    autoCurrIndex = -1
                } else {
                    autoCurrIndex = viewPager?.currentItem ?: -1
                }
                // Wraps to the first page after the last: with 3 banners, current 2 gives -1 + 1 =
                // 0 and current 1 gives 2.
                msg.arg1 = autoCurrIndex + 1
                handler.sendMessage(msg)
            }
        }
        // First move after 3000 ms, then one every 3000 ms.
        timer?.schedule(task, 3000, 3000)
    }

    /**
     * 底部四个服务
     */

    fun setServiceData(serviceDatas: ArrayList<HomepageIndexBean.CmsAppData>) {

        // Entries are ordered by their sort field before the first four are chosen.
        if (serviceDatas.size > 1) {
            serviceDatas.sortBy { it.sort }
        }

        serviceDataList.clear()
        serviceDataList.addAll(serviceDatas)

        // Up to four entries are shown directly and the "more" link is hidden; with more, only
        // indices 0 to 3 are shown and the full list is opened from the link.
        if (serviceDatas.size <= 4) {
            serviceAdapter = NewHomePageServiceAdapter(serviceDatas)
            fragment_new_home_page_service_next_title.visibility = View.GONE
            fragment_new_home_page_service_next_image.visibility = View.GONE
        } else {
            fragment_new_home_page_service_next_title.visibility = View.VISIBLE
            fragment_new_home_page_service_next_image.visibility = View.VISIBLE
            val subDatas = ArrayList<HomepageIndexBean.CmsAppData>()
            for (index in 0..3){
                subDatas.add(serviceDatas[index])
            }
            serviceAdapter = NewHomePageServiceAdapter(subDatas)
        }

        serviceAdapter?.setOnItemClickListener { adapter, view, position ->
            if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) return@setOnItemClickListener
            activity?.runOnUiThread {
                // position indexes the sorted full list, which matches the shown sub-list because
                // it is its first four entries.
                if (TextUtils.isEmpty(serviceDatas[position].httpUrl)) {
                    val temp = serviceDatas[position].nativeUrl.split("?")
                    enter2Activity(temp)
                } else {
                    ItemDetailActivity.enter2(requireContext(), serviceDatas[position].httpUrl)
                }
            }
        }

        fragment_new_home_page_service_list.layoutManager = LinearLayoutManager(context)
        fragment_new_home_page_service_list.adapter = serviceAdapter
        fragment_new_home_page_service_list?.isNestedScrollingEnabled = false
    }

//    Action	跳转类型，包含：
//
//    coinmap_trading：币币交易
//    otc_sell：场外出售
//    otc_buy：场外购买
//    personal_invitation：个人邀请
//    coin_account：币币账户
//    order_record：订单记录
//    account_transfer：账户划转
//    otc_account：场外账户
//    coinmap_details：行情详情
//    collection_way：收款方式
//    real_name：实名认证
//    personal_information：个人信息
//    safe_set：安全设置
//    safe_money：资金密码
//    coinmap_market：行情列表
    fun enter2Activity(temp: List<String>) {
        val userInfoData = LoginManager.getInstance().getUserInfoData()
        // temp[0] is the action key; only the keys listed above are handled and any other value
        // does nothing.
        when (temp[0]) {
            "otc_sell" -> {
                // checkLogin is asked to act when the user is not logged in; the branch runs only
                // when it returns true.
                if (LoginManager.checkLogin(this, true)) {
                    if (PublicInfoManager.isOTCOpen()) {
                        (activity as NewMainActivity).changeItem(3, false)
                    } else {
                        ToastUtils.showToast("未开启场外")
                    }
                }

            }
            "otc_buy" -> {
                if (LoginManager.checkLogin(this, true)) {
                    if (PublicInfoManager.isOTCOpen()) {
                        (activity as NewMainActivity).changeItem(3, true)
                    } else {
                        ToastUtils.showToast("未开启场外")
                    }
                }

            }
            "coinmap_trading" -> {
                // Reads temp[1], so the native URL for this action must carry a part after "?".
                if (!TextUtils.isEmpty(temp[1])) {
                    SymbolManager.getInstance().saveTradeSymbol(temp[1])
                }
                (activity as NewMainActivity).changeItem(2, true)
            }
            "coinmap_market" -> {
                (activity as NewMainActivity).changeItem(1, true)
            }
            "otc_account" -> {
                if (LoginManager.checkLogin(this, true)) {
                    if (PublicInfoManager.isOTCOpen()) {
                        MyAssetActivity.newIntent(requireContext(), 1)
                    } else {
                        ToastUtils.showToast("未开启场外")
                    }
                }
            }

            "order_record" -> {
                if (LoginManager.checkLogin(this, true)) {
                    if (PublicInfoManager.isOTCOpen()) {
                        OTCOrdersActivity.enter2(requireContext())
                    } else {
                        ToastUtils.showToast("未开启场外")
                    }
                }
            }
            "coin_account" -> {
                if (LoginManager.checkLogin(this, true)) {
                    MyAssetActivity.newIntent(requireContext())
                }
            }
            "real_name" -> {
                if (LoginManager.checkLogin(this, true)) {
                    // authLevel 0 and 1 only show a toast; 2 opens the result page and 3 the
                    // verification page.
                    when (userInfoData.authLevel) {
                        0 -> ToastUtils.showToast(getString(R.string.certify_passing))
                        1 -> ToastUtils.showToast(getString(R.string.certify_passed))
                        2 -> startActivity(
                            Intent(
                                requireContext(),
                                VerifyResultActivity::class.java
                            )
                        )
                        3 -> startActivity(Intent(requireContext(), VerifyActivity::class.java))
                    }
                }
            }

            "safe_money" -> {
                if (LoginManager.checkLogin(this, true)) {
                    if (userInfoData != null && userInfoData.authLevel == 1) {
                        OTCFundsPwdActivity.enter2(
                            requireContext(),
                            if (userInfoData.isCapitalPwordSet == 0) OTCFundsPwdActivity.SET else OTCFundsPwdActivity.RESET
                        )
                    } else {
                        ToastUtils.showToast(getString(R.string.otc_please_cert))
                        return
                    }
                }
            }
            "safe_set" -> {
                if (LoginManager.checkLogin(this, true)) {
                    startActivity(Intent(requireActivity(), SafetySettingActivity::class.java))
                }
            }
            "personal_information" -> {
                if (LoginManager.checkLogin(this, true)) {
                    startActivity(Intent(requireActivity(), PersonalInfoActivity::class.java))
                }
            }
            "account_transfer" -> {
                if (LoginManager.checkLogin(this, true)) {
                    OTCTransferActivity.newIntent(requireContext(), "", false)
                }
            }
            "personal_invitation" -> {
                if (LoginManager.checkLogin(this, true)) {
                    startActivity(Intent(requireContext(), InviteLinkActivity::class.java))
                }
            }
            "collection_way" -> {
                if (LoginManager.checkLogin(this, true)) {
                    if (userInfoData != null && userInfoData.authLevel == 1) {
                        // Payment methods need both full verification and a capital password.
                        if (userInfoData.isCapitalPwordSet == 0) {
                            ToastUtils.showToast(getString(R.string.otc_please_set_pwd))
                            return
                        }
                        PaymentMethodActivity.enter2(requireContext())
                    } else {
                        ToastUtils.showToast(getString(R.string.otc_please_cert))
                        return
                    }
                }
            }
            "coinmap_details" -> {
                val second = temp[1]
                if (!TextUtils.isEmpty(second)) {
                    val intent = Intent(requireContext(), QuotesDetailActivity::class.java)
                    intent.putExtra("name", NewHomePageUtils.getSymbols(second))
                    intent.putExtra("symbol", second)
                    activity?.startActivityForResult(intent, 0)
                } else {
                    ToastUtils.showToast("网络异常")
                }
            }
        }
    }

    // 无服务数据时隐藏服务区域
    fun setServiceView() {
        fragment_new_home_page_service_layout?.visibility = View.GONE
        fragment_new_home_page_service_list?.visibility = View.GONE
    }

    /**
     * 顶部数据
     */
    fun setTopSymbolsData(topSymbol: ArrayList<HomepageTradeBean>) {
        // Only the symbols kept by NewHomePageUtils.getSymbols are shown.
        selectTopSymbol = NewHomePageUtils.getSymbols(topSymbol)
        topSymbolAdapter = NewhomepageTradeListAdapter(selectTopSymbol)
        /**
         * 点击事件的处理
         */
        topSymbolAdapter?.setOnItemClickListener { adapter, view, position ->
            val symbolData = adapter.data[position] as HomepageTradeBean
            if (!TextUtils.isEmpty(symbolData.symbol)) {
                val intent = Intent(requireContext(), QuotesDetailActivity::class.java)
                intent.putExtra("symbol", symbolData.symbol)
                intent.putExtra("name", symbolData.name)
                requireActivity().startActivityForResult(intent, 0)
            } else {
                // An item with an empty symbol is dropped from the list when tapped instead of
                // opening details.
                adapter.remove(position)
                adapter.notifyItemRemoved(position)
            }
        }
        fragment_new_home_page_market_recycler?.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        fragment_new_home_page_market_recycler?.adapter = topSymbolAdapter
    }

    /**
     * 顶部行情显示隐藏
     */
    fun setTopListVisible(status: Boolean) {
        // The argument means hide: true gives GONE.
        fragment_new_home_page_market_recycler?.visibility = if (status) View.GONE else View.VISIBLE
    }

    /**
     * 顶部获取数据
     */
    fun getTopData() {
        HttpClient.getInstance().headerSymbol4NewHome
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<HomepageTradeBean>>() {
                override fun onHandleSuccess(t: ArrayList<HomepageTradeBean>?) {
                    // A null result hides the top list; a failure hides it too and shows the
                    // message.
                    if (t == null) {
                        setTopListVisible(true)
                    } else {
                        setTopListVisible(false)
                        setTopSymbolsData(t)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    setTopListVisible(true)
                    ToastUtils.showToast(msg)
                }
            })
    }

    fun getData(){
        getHomepageData()
    }

    /**
     * 获取首页数据，失败时使用默认轮播数据
     */
    fun getHomepageData() {
        // Fallback banners used when the response is null, has no banners, or fails; their image
        // URLs are empty.
        val list: ArrayList<HomepageIndexBean.CmsAdvertList> = arrayListOf(
            HomepageIndexBean.CmsAdvertList(
                101,
                "diyi",
                "",
                "",
                "",
                1,
                ""
            ),
            HomepageIndexBean.CmsAdvertList(
                102,
                "diyi",
                "",
                "",
                "",
                1,
                ""
            ),
            HomepageIndexBean.CmsAdvertList(
                103,
                "diyi",
                "",
                "",
                "",
                1,
                ""
            )
        )

        HttpClient.getInstance().homepageData
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<HomepageIndexBean>() {
                override fun onHandleSuccess(t: HomepageIndexBean?) {
                    if (t == null) {
                        setTodayMottos(list)
                    } else {
                        // The first successful response builds tabs and notices; later ones
                        // refresh only the notice text.
                        if (isFrist){
                            isFrist = false
                            initView(t)
                        }else{
                            setGuanggao(t)
                        }

                        //轮播
                        if(t.cmsAppAdvertList!=null&&t.cmsAppAdvertList.size>0) {
                            setTodayMottos(t.cmsAppAdvertList)
                        }else{
                            setTodayMottos(list)
                        }
                        //四个服务
                        if(t.cmsAppDataList!=null&&t.cmsAppDataList.size>0) {
                            setServiceData(t.cmsAppDataList)
                        }else{
                            setServiceView()
                        }
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    setTodayMottos(list)
                    ToastUtils.showToast(msg)
                }
            })

    }
}
