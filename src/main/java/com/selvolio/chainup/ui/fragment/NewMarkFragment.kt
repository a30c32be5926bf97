/*
 * Shows the market screen as tabs over a ViewPager, one page per market. Titles come from
 * PublicInfoManager.getSortedMarkets, with the favorites title put first if it is missing. Page 0
 * is a LikesFragment and the rest are MarketDetailFragment pages. The fragment registers with
 * EventBus in onActivityCreated and unregisters in onDestroy. A String event picks the favorites
 * page or the first market depending on LikesManager.likes. An OTCEventBus4AssetBean records a
 * coin that onResume then switches to through changeCoin.
 */
package com.selvolio.chainup.ui.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.bean.OTCEventBus4AssetBean
import com.selvolio.chainup.ui.activity.CoinMapActivity
import com.selvolio.chainup.ui.adapter.MarketPageAdapter

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_new_mark.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 行情页面
 */
class NewMarkFragment : Fragment() {

    val TAG = NewMarkFragment::class.java.simpleName


    private var param1: String? = null
    private var param2: String? = null

    /**
     * After initTab, index i here matches tab i, page i and fragments[i].
     */
    private var titles: ArrayList<String> = arrayListOf()// 市场标题列表
    private val fragments = arrayListOf<Fragment>()
    //是否已初始化Tab
    var initDataView=false

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                NewMarkFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_mark, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 初始化数据
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initOnClicker()
        initTab()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Set only by the OTCEventBus4AssetBean event and never cleared here, so once set, every
     * onResume switches to that market instead of the default page.
     */
    var selectCoin = ""

    override fun onResume() {
        super.onResume()

        // 自选为空时默认选中第二页
        if (selectCoin.isEmpty()) {
            if (LikesManager.likes.isEmpty()) {
                vp_market?.currentItem = 1
            } else {
                vp_market?.currentItem = 0
            }
        } else {
            changeCoin(selectCoin)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        if (LikesManager.likes.isEmpty()) {
            vp_market?.currentItem = 1
        } else {
            vp_market?.currentItem = 0
        }
    }

    /**
     * 记录要切换到的市场
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: OTCEventBus4AssetBean) {
        selectCoin = event.coin
    }

    fun changeCoin(coin: String) {
        // Does nothing before initTab has filled titles or when the coin is not a title. Otherwise
        // it selects the first match: with titles [favorites, USDT, BTC] and coin "BTC", page 2 is
        // shown.
        if (titles.isNullOrEmpty()) {
            return
        }
        if (!titles.contains(coin)) {
            return
        }
        for (i in 0 until titles.size) {
            if (titles[i] == coin) {
                vp_market?.currentItem = i
                break
            }
        }
    }


    /**
     * 点击事件
     */
    private fun initOnClicker() {
        iv_search.setOnClickListener {
            // The non-null assertion requires the fragment to be attached when the icon is
            // clicked.
            CoinMapActivity.enter2(context!!, "search_coin_map")
        }

    }

    private fun initTab() {
        val sortedMarkets =PublicInfoManager. getSortedMarkets()
        initDataView=true
        titles = sortedMarkets
        // Puts the favorites title at index 0 so it lines up with the LikesFragment built for i ==
        // 0.
        if (titles?.contains(getString(R.string.title_favorite)) == false) {
            titles?.add(0, getString(R.string.title_favorite))
        }
        Log.d(TAG, "==titles====${titles}")
        //实例化Fragment并配置ViewPager
        for (i in 0 until titles.size) {
            if (i == 0) {
                fragments.add(LikesFragment.newInstance(titles[i], i))
            } else {
                fragments.add(MarketDetailFragment.newInstance(titles[i], i))

            }
        }
        // Tabs scroll once there are more than five: six titles give a scrollable strip, five give
        // fixed tabs.
        if (titles.size > 5) {
            tl_market.tabMode = TabLayout.MODE_SCROLLABLE
        } else {
            tl_market.tabMode = TabLayout.MODE_FIXED
        }

        for (i in 0 until titles.size) {
            tl_market.addTab(tl_market.newTab().setText(titles[i]))
        }

        val adapter = MarketPageAdapter(childFragmentManager, titles, fragments)
        vp_market?.adapter = adapter

        // 自选为空时默认选中第二页
        if (LikesManager.likes.isEmpty()) {
            vp_market?.currentItem = 1
        } else {
            vp_market?.currentItem = 0
        }

        // A limit equal to the page count keeps every market page alive instead of recreating them
        // on swipe.
        vp_market?.offscreenPageLimit = titles.size
        // TabLayout绑定ViewPager
        tl_market.setupWithViewPager(vp_market)

        try { // 给指定ViewPager添加页面选择监听事件方法
            vp_market?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Replaces the selected page's whole arguments Bundle with one that holds only its
                // index under "cur_index".
                override fun onPageSelected(position: Int) {
                    Log.d(TAG, "=====onPageSelected======$position")
                    vp_market?.currentItem = position
                    val bundle = Bundle()
                    bundle.putInt("cur_index", position)
                    fragments[position].arguments = bundle

                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * 重新初始化Tab
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshData() {

        //Tab已初始化时不再刷新
        if (initDataView)return
        // Rebuilds the click listener and tabs only when initTab has not yet run.
        initOnClicker()
        initTab()
    }
}
