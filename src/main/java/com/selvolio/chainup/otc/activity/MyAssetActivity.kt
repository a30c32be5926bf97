/*
 * Shows the user's asset accounts as a horizontally snapping card strip above a tabbed pager, with
 * one card and one page for each enabled account. onCreate reads the requested start tab and
 * checks whether the OTC and deposit features are on. It then fills assetlist, tabTitles and
 * indexList in the same order, so position i names the same account in all three lists and in
 * fragments. On each resume, a logged-in user's balances load in a chain: spot first, then OTC if
 * open, then deposit if open, with one card refresh at the end. Scroll and page listeners keep the
 * card strip and the pager on the same position.
 */
package com.selvolio.chainup.otc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositAssetBean
import com.selvolio.chainup.bean.OTCAssetBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.adapter.OTCMyAssetHeatAdapter
import com.selvolio.chainup.otc.bean.OTCMyAssetBean
import com.selvolio.chainup.otc.fragment.OTCAssetfragment
import com.selvolio.chainup.ui.adapter.MarketPageAdapter
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_asset.*

class MyAssetActivity : NewBaseActivity() {

    // Set to the activity itself in onCreate, so reading it before that throws.
    lateinit var context: Context

    // Holds one OTCAssetfragment per tab, filled in tab order by initView.
    var fragments = ArrayList<Fragment>(3)
    var tabTitles = arrayListOf<String>()

    // Both flags are read once in onCreate and decide the list layouts and the chain of balance
    // requests.
    var otcOpen = false
    var depositOpen = false

    // The pager page to open first, taken from the CHOOSE_INDEX extra.
    var chooseIndex = 0;

    // Holds one card per enabled account, each starting as a zero BTC placeholder; the balance
    // callbacks write into it by position.
    var assetlist: ArrayList<OTCMyAssetBean>? = ArrayList<OTCMyAssetBean>()//列表

    // Account keys parallel to tabTitles, handed to each fragment.
    var indexList = ArrayList<String>()
    var curPosition = 0

    companion object {

        const val BIBAO_INDEX = "bibao"
        const val BIBI_INDEX = "bibi"
        const val FABI_INDEX = "fabi"

        const val CHOOSE_INDEX = "choose_index"

        /**
         * Starts the screen for a result with request code 2298; the cast requires context to be
         * an Activity.
         */
        fun newIntent(context: Context, index: Int = 0) {
            val intent = Intent(context, MyAssetActivity::class.java)
            intent.putExtra(CHOOSE_INDEX, index)
            (context as Activity).startActivityForResult(intent, 2298)
        }

        /**
         * Starts without CHOOSE_INDEX, so the screen opens on the first tab.
         */
        fun enter2(context: Context){
            context.startActivity(Intent(context,MyAssetActivity::class.java))
        }

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_asset)
        this.context = this
        // Reads the start tab before initView applies it.
        getData()
        otcOpen = PublicInfoManager.isOTCOpen()
        depositOpen = PublicInfoManager.isDepositOpen()


        // Builds the cards in the order spot, OTC, deposit, skipping disabled ones; with only
        // deposit open the list is spot then deposit, so deposit sits at position 1.
        when{
            (otcOpen && depositOpen) -> {//都开启
                assetlist?.add(OTCMyAssetBean(getString(R.string.otc_bibi_account),"BTC","0"))
                assetlist?.add(OTCMyAssetBean(getString(R.string.otc_fabi_account),"BTC","0"))
                assetlist?.add(OTCMyAssetBean(getString(R.string.bibao_account),"BTC","0"))
            }

            (!otcOpen && depositOpen) -> {//只开启币宝
                assetlist?.add(OTCMyAssetBean(getString(R.string.otc_bibi_account),"BTC","0"))
                assetlist?.add(OTCMyAssetBean(getString(R.string.bibao_account),"BTC","0"))
            }

            (otcOpen && !depositOpen) -> {//只开启法币
                assetlist?.add(OTCMyAssetBean(getString(R.string.otc_bibi_account),"BTC","0"))
                assetlist?.add(OTCMyAssetBean(getString(R.string.otc_fabi_account),"BTC","0"))
            }

            else -> {//都关闭
                assetlist?.add(OTCMyAssetBean(getString(R.string.otc_bibi_account),"BTC","0"))
            }
        }

        // Must run after assetlist is filled, because the card adapter wraps that list.
        initView()
        setSelectClick()
    }

    fun getData() {
        // Falls back to 0 when there is no intent or no extra.
        chooseIndex = intent?.getIntExtra(CHOOSE_INDEX, 0) ?: 0
    }


    fun setSelectClick() {
        ib_back.setOnClickListener {
            finish()
        }

        iv_right2nd.setOnClickListener {
            CashFlowActivity.newIntent(this)
        }

        tv_righttext.setOnClickListener {
            CashFlowActivity.newIntent(this)
        }

    }

    override fun onResume() {
        super.onResume()
        getDataForService()
    }

    fun getDataForService() {

        // When logged out, the cards keep their zero placeholders.
        if (LoginManager.getInstance().isLogined()) {

            getAccountBalance()

        }

    }


    // Null until initView runs; refresh tolerates that.
    var adapter4Heat: OTCMyAssetHeatAdapter? = null

    fun initView() {

        // Mirrors the branching in onCreate, so tab i, indexList[i] and card i all name the same
        // account.
        when{
            (otcOpen && depositOpen) -> {//都开启
                tabTitles.add(getString(R.string.otc_bibi_account))
                tabTitles.add(getString(R.string.otc_fabi_account))
                tabTitles.add(getString(R.string.bibao_account))

                indexList.add(BIBI_INDEX)
                indexList.add(FABI_INDEX)
                indexList.add(BIBAO_INDEX)

            }

            (!otcOpen && depositOpen) -> {//只开启币宝
                tabTitles.add(getString(R.string.otc_bibi_account))
                tabTitles.add(getString(R.string.bibao_account))

                indexList.add(BIBI_INDEX)
                indexList.add(BIBAO_INDEX)
            }

            (otcOpen && !depositOpen) -> {//只开启法币
                tabTitles.add(getString(R.string.otc_bibi_account))
                tabTitles.add(getString(R.string.otc_fabi_account))

                indexList.add(BIBI_INDEX)
                indexList.add(FABI_INDEX)

            }

            else -> {//都关闭
                tabTitles.add(getString(R.string.otc_bibi_account))

                indexList.add(BIBI_INDEX)
            }
        }

        // Each fragment gets its title, its tab position and its account key.
        for (i in tabTitles.indices) {
            fragments.add(
                OTCAssetfragment.newInstance(tabTitles[i], i,indexList[i])
            )
        }

        adapter4Heat = OTCMyAssetHeatAdapter(assetlist!!)

        activity_my_asset_rv.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        activity_my_asset_rv.adapter = adapter4Heat

        // Makes the card strip settle on one card per swipe, like a pager.
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(activity_my_asset_rv)

        activity_my_asset_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Position of the first fully visible card, updated on each scroll event.
            var adapterNowPos = 0

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                adapterNowPos =
                        (activity_my_asset_rv.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()// 第一个可见的ITEM
            }


            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The pager follows the card only once the snap has finished, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    vp_otc_asset.currentItem = adapterNowPos
                }
            }
        })


        vp_otc_asset.adapter =
                MarketPageAdapter(supportFragmentManager, tabTitles.toMutableList(), fragments)
        // Applied after the adapter is set; ViewPager clamps a chooseIndex past the last tab. The
        // card strip starts on the same card, as the page listener below is not told of this one.
        vp_otc_asset.currentItem = chooseIndex
        activity_my_asset_rv.scrollToPosition(vp_otc_asset.currentItem)
        // Keeps every page alive, so switching tabs does not recreate fragments.
        vp_otc_asset.offscreenPageLimit = tabTitles.size

        vp_otc_asset.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                curPosition = position
                // Moves the card strip to match the page; when that scroll goes idle it sets the
                // pager to the page already selected, which ends the loop.
                activity_my_asset_rv.smoothScrollToPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

        })

    }


    // Redraws the cards once the last balance in the chain has arrived, or a request failed.
    fun refresh() {
        adapter4Heat?.notifyDataSetChanged()
    }

    private fun getAccountBalance4OTC() {

        HttpClient.instance.accountBalance4OTC()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCAssetBean>() {
                override fun onHandleSuccess(t: OTCAssetBean?) {
                    t?.let {


                        // Position 1 is the OTC card, because this request only runs when otcOpen
                        // is true, which puts OTC right after spot.
                        assetlist?.get(1)?.totalBalance = t.totalBalance!!
                        assetlist?.get(1)?.totalBalanceSymbol = t.totalBalanceSymbol!!

                        // Goes on to the deposit balance if it is enabled; otherwise the chain
                        // ends here with a redraw.
                        when {
                            depositOpen  -> {
                                getDepositAccount()
                            }
                            else -> {
                                refresh()
                            }

                        }

                    }
                }

                // A failure shows the message and stops the chain, so later balances are not
                // fetched; the cards are redrawn with the balances already in.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                    refresh()
                }
            })
    }

    // First step of the chain; the spot card is at position 0 in every layout.
    private fun getAccountBalance() {

        HttpClient.instance.accountBalance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<AccountInfo>() {

                override fun onHandleSuccess(t: AccountInfo?) {
                    t?.let {

                        SymbolManager.getInstance().saveFundCoins(it)

                        assetlist?.get(0)?.totalBalance = t.totalBalance!!
                        assetlist?.get(0)?.totalBalanceSymbol = t.totalBalanceSymbol!!

                        // When OTC is open its request runs next and continues to deposit itself;
                        // with both open the order is spot, OTC, deposit, then one refresh.
                        when {
                            otcOpen  -> {
                                getAccountBalance4OTC()
                            }
                            depositOpen  -> {
                                getDepositAccount()
                            }
                            else -> {
                                refresh()
                            }

                        }

                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    // bibao
    private fun getDepositAccount() {
        HttpClient.instance.getAccount4Deposit()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<DepositAssetBean>() {
                override fun onHandleSuccess(t: DepositAssetBean?) {

                    // The deposit card is third when OTC is open and second otherwise, matching
                    // the layout built in onCreate.
                    if(otcOpen){
                        assetlist?.get(2)?.totalBalance = t?.totalBalance!!
                        assetlist?.get(2)?.totalBalanceSymbol = t?.totalBalanceSymbol!!

                    }else{
                        assetlist?.get(1)?.totalBalance = t?.totalBalance!!
                        assetlist?.get(1)?.totalBalanceSymbol = t?.totalBalanceSymbol!!
                    }

                    // Ends the chain for every layout that includes deposit.
                    refresh()
                }

                // A failure still redraws the cards with the balances already in.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                    refresh()
                }
            })
    }



}
