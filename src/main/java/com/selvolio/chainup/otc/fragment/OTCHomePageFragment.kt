/*
 * Builds an OTC trading hall that shows one pager page per OTC market from PublicInfoManager, with
 * tabs linked to the pager, a buy/sell toggle and a popup menu of account actions. The side
 * (buyOrSell) and the filter values (isBlockTrade, payCoin, payment) are fields shared by every
 * path that refreshes pages. The buy/sell buttons, activity results and EventBus asset events all
 * call refreshData on each page with those fields. onCreateView registers for events and
 * onDestroyView unregisters. onActivityCreated fills the options before building the popup, then
 * builds the tabs and click handlers once views exist.
 */
package com.selvolio.chainup.otc.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.activity.BlackListActivity
import com.selvolio.chainup.otc.activity.OTCFundsPwdActivity
import com.selvolio.chainup.otc.activity.OTCOrdersActivity
import com.selvolio.chainup.otc.activity.OTCScreeningActivity
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.otc.adapter.OTCPopAdapter
import com.selvolio.chainup.otc.bean.OTCEventBus4AssetBean
import com.selvolio.chainup.otc.bean.OTCPopBean
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.wedegit.DisplayUtils
import com.zyyoona7.popup.EasyPopup
import kotlinx.android.synthetic.main.fragment_otchome_page.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * OTC大厅
 */
class OTCHomePageFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Filter values passed to every page; payCoin starts as "CNY" and the other two start empty
     * until onActivityResult replaces them.
     */
    private var isBlockTrade = ""
    private var payCoin = "CNY"
    private var payment = ""
    private var numberCode = ""
    /**
     * The order of entries here fixes the positions that the popup's item click handler switches
     * on.
     */
    private var otcOptions = arrayListOf<OTCPopBean>()

    /**
     * Kept so that onActivityResult and page refreshes reuse the side the user last chose.
     */
    private var buyOrSell = 0//0买，1卖
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val inflate = inflater.inflate(R.layout.fragment_otchome_page, container, false)
        // EventBus throws if the same subscriber registers twice, and this method can run again
        // for the same instance after onDestroyView.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        return inflate

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with the registration in onCreateView: no event reaches a fragment without views.
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)
        //弹框选项
        otcOptions.clear()
        // Added in the order 0 to 4: transfer, orders, payment method, funds password, blacklist.
        otcOptions.add(
            OTCPopBean(
                StringUtils.getString(R.string.account_transfer),
                R.mipmap.ic_options_transfer_otc
            )
        )
        otcOptions.add(
            OTCPopBean(
                StringUtils.getString(R.string.order_records),
                R.mipmap.ic_options_order_otc
            )
        )
        otcOptions.add(OTCPopBean(
            StringUtils.getString(R.string.otc_collect_money),
            R.mipmap.ic_options_payment_otc
            )
        )
        otcOptions.add(
            OTCPopBean(
                StringUtils.getString(R.string.funding_password),
                R.mipmap.ic_options_fund_pwd_otc
            )
        )
        otcOptions.add(
            OTCPopBean(
                StringUtils.getString(R.string.oct_mine_black_list),
                R.mipmap.ic_options_blacklist_otc
            )
        )
        // The popup is built after otcOptions is filled, so the adapter created there starts with
        // all five entries.
        initPopupWindow()

        initTab()
        onSelectOnclick()

    }


    private var titles: ArrayList<String> = arrayListOf()//币种
    private val fragments = ArrayList<Fragment>()


    private var easyPopup: EasyPopup? = null
    fun initTab() {
        titles = PublicInfoManager.getOTCMarkets()
        Log.e("shengong", "titles :" + titles.size)
        // The fragments list is filled in the same order as titles, so index i is both tab i and
        // market titles[i]; changeItem relies on this. A recreated view keeps the pages already
        // made, which the child fragment manager still holds and the pager shows again.
        if (fragments.isEmpty()) for (i in titles.indices) {
            fragments.add(
                OTCCommodityInformationFragment.newInstance(
                    titles[i],
                    i, 0, isBlockTrade, payCoin, payment
                )
            )
        }
        // With six markets the tabs scroll, and with five or fewer they share the fixed width.
        if (titles.size > 5) {
            tl_otchomepage.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tl_otchomepage.tabMode = TabLayout.MODE_FIXED
        }
        // If the pager is missing, the method returns below and these are the only tabs shown.
        for (i in titles.indices) {
            tl_otchomepage.addTab(tl_otchomepage.newTab().setText(titles[i]))
        }

        val marketPageAdapter =
            MarketPageAdapter(childFragmentManager, titles, fragments)
        vp_otchomepage?.adapter = marketPageAdapter

        // A limit equal to the page count keeps every page alive; with 4 markets, up to 4 pages on
        // each side stay.
        vp_otchomepage?.offscreenPageLimit = titles.size
        if (null == vp_otchomepage) return

        tl_otchomepage.setupWithViewPager(vp_otchomepage)
        try {
            vp_otchomepage?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // Stores the selected index in that page's arguments under "cur_index".
                override fun onPageSelected(position: Int) {
                    vp_otchomepage?.currentItem = position
                    val bundle = Bundle()
                    bundle.putInt("cur_index", position)
                    fragments[position].arguments = bundle
                }

                override fun onPageScrolled(
                    position: Int, positionOffset: Float, positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 弹框选项
     */
    fun initPopupWindow() {
        // Needs an attached context; the popup is 177dp wide, converted to pixels, over a black
        // background dimmed at 0.8.
        easyPopup = EasyPopup.create()
            .setContentView(context!!, R.layout.ly_otc_pop)
            .setFocusAndOutsideEnable(true)
            .setWidth(DisplayUtils.dip2px(context, 177f))
            .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
            .setDimValue(0.8f)//半透明背景透明度
            .setDimColor(Color.BLACK)//半透明背景颜色
            .setBackgroundDimEnable(true)//是否支持半透明背景
            .setFocusAndOutsideEnable(true)
            .apply()
        val manager = LinearLayoutManager(context!!)
        val adapter = OTCPopAdapter(otcOptions)
        easyPopup?.findViewById<RecyclerView>(R.id.rv_pop_otc)?.layoutManager = manager
        easyPopup?.findViewById<RecyclerView>(R.id.rv_pop_otc)?.adapter = adapter
        // An early return from any branch also skips the dismiss at the end, so the popup stays
        // open after a failed check.
        adapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {//资产划转
                    // Opens the transfer screen with "USDT" and true and, unlike positions 2 and
                    // 4, checks no login first.
                    OTCTransferActivity.newIntent(context!!, "USDT", true)
                }
                1 -> {                   //订单记录
                    OTCOrdersActivity.enter2(context!!)
                }
                2 -> {//收款方式
                    // Checks run in order: logged in, auth level exactly 1, capital password set;
                    // each failure shows a toast and stops.
                    if (!LoginManager.checkLogin(this, true)) return@setOnItemClickListener
                    val userInfoData = LoginManager.getInstance().getUserInfoData()
                    if (userInfoData?.getAuthLevel() != 1) {
                        ToastUtils.showToast(StringUtils.getString(R.string.otc_please_cert))
                        return@setOnItemClickListener
                    }
                    if (userInfoData.isCapitalPwordSet() == 0) {
                        ToastUtils.showToast(StringUtils.getString(R.string.otc_please_set_pwd))
                        return@setOnItemClickListener
                    }
                    PaymentMethodActivity.enter2(context!!)

                }
                3 -> {//资金密码
                    // At least one of mobile check or Google status must be nonzero before the
                    // password screen opens.
                    val userData = LoginManager.getInstance().getUserInfoData()
                    if (userData.isOpenMobileCheck() == 0 && userData.getGoogleStatus() == 0) {
                        ToastUtils.showToast(StringUtils.getString(R.string.unbind_verify_warn))
                        return@setOnItemClickListener
                    }
                    // SET mode is passed when no capital password is set or the nickname is empty,
                    // and RESET otherwise.
                    OTCFundsPwdActivity.enter2(
                        context!!, when {
                            userData.isCapitalPwordSet() == 0
                                    || TextUtils.isEmpty(userData.getNickName()) -> {
                                OTCFundsPwdActivity.SET
                            }
                            else -> {
                                OTCFundsPwdActivity.RESET
                            }
                        }
                    )

                }
                4 -> {//黑名单
                    if (!LoginManager.checkLogin(this, true)) return@setOnItemClickListener
                    BlackListActivity.enter2(context!!)
                }

            }
            easyPopup?.dismiss()
        }
    }

    fun onSelectOnclick() {
        // Opens the screening screen without a login check.
        iv_collect.setOnClickListener {
            OTCScreeningActivity.newIntent(context!!)
        }
        iv_otc_options.setOnClickListener {
            // Only logged-in users get the options popup, anchored to the options icon.
            if (!LoginManager.checkLogin(this, true)) return@setOnClickListener
            easyPopup?.showAtAnchorView(iv_otc_options, 2, 1, 95, -15)
        }
        // Sets the buy style and mode, refreshes each page with side 0 and the current filters,
        // then returns to the first market.
        btn_buy?.setOnClickListener {//买
            changeBuyOrSell(true)
            buyOrSell = 0
            for (i in fragments.indices) {
                (fragments[i] as OTCCommodityInformationFragment).refreshData(
                    0, isBlockTrade,
                    payCoin, payment
                )
            }
            vp_otchomepage?.currentItem = 0
        }
        // Same as buy but with side 1; the cast holds because initTab only adds
        // OTCCommodityInformationFragment pages.
        btn_sell?.setOnClickListener {//卖
            changeBuyOrSell(false)
            buyOrSell = 1
            for (i in fragments.indices) {
                (fragments[i] as OTCCommodityInformationFragment).refreshData(
                    1, isBlockTrade,
                    payCoin, payment
                )
            }
            vp_otchomepage?.currentItem = 0
        }
    }


    //点击买或卖切换样式
    fun changeBuyOrSell(isBuy: Boolean) {
        // Swaps the selected drawable and white text onto the chosen button, and the unselected
        // drawable and main color onto the other.
        if (isBuy) {//买入
            btn_buy?.background = ContextCompat.getDrawable(context!!, R.drawable.otc_homepage_title_select_bg)
            btn_buy?.setTextColor(ContextCompat.getColor(context!!, R.color.white))
            btn_sell?.background = ContextCompat.getDrawable(context!!, R.drawable.otc_homepage_title_unselect_bg)
            btn_sell?.setTextColor(ContextCompat.getColor(context!!, R.color.main_color))
        } else {//卖出
            btn_buy?.background = ContextCompat.getDrawable(context!!, R.drawable.otc_homepage_title_unselect_bg)
            btn_buy?.setTextColor(ContextCompat.getColor(context!!, R.color.main_color))
            btn_sell?.background = ContextCompat.getDrawable(context!!, R.drawable.otc_homepage_title_select_bg)
            btn_sell?.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        }
    }

    /**
     * Pages are refreshed for every result, with unchanged filters when the request code or result
     * code doesn't match.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("shengong", "onActivityResult")
        // A matching OK result replaces all three filters that the refresh loop below passes on.
        if (requestCode == 9527 && resultCode == Activity.RESULT_OK) {
            isBlockTrade = data?.getStringExtra("isBlockTrade")!!
            payCoin = data?.getStringExtra("payCoin")!!
            payment = data?.getStringExtra("payment")!!
            numberCode = data?.getStringExtra("isBlockTrade")!!
        }
        for (i in fragments.indices) {
            (fragments[i] as OTCCommodityInformationFragment).refreshData(
                buyOrSell, isBlockTrade,
                payCoin, payment
            )
        }
    }

    //更新Eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OTCEventBus4AssetBean) {
        // Runs on the main thread, as the subscription requires, because it restyles buttons and
        // moves the pager.
        changeBuyOrSell(event.buyorsell)
        // The event's flag sets the button style, the mode and every page refresh alike: true is
        // buy (0), false is sell (1).
        buyOrSell = if (event.buyorsell) 0 else 1
        for (i in fragments.indices) {
            (fragments[i] as OTCCommodityInformationFragment).refreshData(
                buyOrSell, isBlockTrade,
                payCoin, payment
            )
        }
        changeItem(event.coin)
    }

    /**
     * Does nothing when there are no titles or the coin isn't among them; for titles [USDT, BTC]
     * and coin BTC it shows page 1.
     */
    fun changeItem(coin: String) {
        if (titles.size > 0) {
            if (titles.contains(coin)) {
                for (i in 0 until titles.size) {
                    if (titles[i] == coin) {
                        vp_otchomepage.currentItem = i
                        break
                    }
                }
            }
        }
    }

    /**
     * The factory puts both strings into the arguments bundle that onCreate reads.
     */
    companion object {
        /**
         * @return A new instance of fragment OTCHomePageFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            OTCHomePageFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        ARG_PARAM1,
                        param1
                    )
                    putString(
                        ARG_PARAM2,
                        param2
                    )
                }
            }
    }
}
