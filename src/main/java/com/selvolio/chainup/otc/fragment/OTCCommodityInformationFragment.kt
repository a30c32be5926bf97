/*
 * Shows a paged list of OTC adverts for one market, filtered by side (buy or sell), pay coin,
 * payment method and a number code, and opens the matching buy or sell screen when a row's child
 * view is tapped. The filters come from the arguments set by newInstance and are read in onCreate.
 * Every load goes through getMainSearch, whose success handler decides whether to rebuild the
 * adapter (initData), refill the list in place (refreshData(datas)) or append a page. The adapter
 * wraps the shared `list` instance, so the rows stay correct only while that same list is cleared
 * and refilled, never swapped for a new one. onActivityCreated wires the refresh and scroll
 * listeners and starts the spinner, and onResume then issues the first-page load.
 */
package com.selvolio.chainup.otc.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.otc.OTCCommdityBean
import com.selvolio.chainup.bean.otc.OTCCommdityBean.AdvertListBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.activity.BuyActivity
import com.selvolio.chainup.otc.activity.SellActivity
import com.selvolio.chainup.otc.adapter.OTCCommodityInformationAdapter
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_otc_commdity_information.*

class OTCCommodityInformationFragment : Fragment() {
    // Null until the first initData call; each initData replaces it with a new adapter over
    // `list`.
    var adapter: OTCCommodityInformationAdapter? = null
    private var marketName = ""
    // Only a default: when arguments exist, onCreate overwrites it with the "payCoin" argument, or
    // "" if that key is missing.
    private var payCoin = "CNY"
    private var numbercode = ""
    private var payment = ""
    private var curIndex = 0
    // 0 sends side "BUY" and opens BuyActivity; any other value sends "SELL".
    private var curType = 0
    // Gates scroll loading: initView, refreshData and pull-to-refresh set it to true, and a page
    // shorter than pageSize sets it to false.
    var isScrollstatus: Boolean = true
    // The one list instance handed to the adapter; every load mutates it in place.
    var list: ArrayList<AdvertListBean> = ArrayList()
    // Also the last-page threshold: a response with fewer than 20 adverts ends scroll paging.
    val pageSize: Int = 20
    // One-based page number; reset to 1 before each fresh load and incremented before each scroll
    // load.
    var page: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            marketName = getString("market_name") ?: ""
            // The number code travels under the "isBlockTrade" key; getMainSearch sends it as
            // numberCode and always passes "" as isBlockTrade.
            numbercode = getString("isBlockTrade") ?: ""
            payCoin = getString("payCoin") ?: ""
            payment = getString("payment") ?: ""
            curIndex = getInt("cur_index")
            curType = getInt("cur_type")

        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_otc_commdity_information, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onSelectClick()
        // Measures the refresh layout before the indicator is switched on, so the spinner can show
        // before the first layout pass; onResume's load then runs with it visible until success or
        // error clears it.
        swipe_refresh?.measure(0, 0)
        swipe_refresh?.isRefreshing = true
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the screen reloads the first page without the
        // refresh flag, which rebuilds the adapter.
        initView()
    }

    fun initView() {
        // With refresh false and page 1, the success path clears `list`, fills it and calls
        // initData, so a new adapter is built.
        page = 1
        isScrollstatus = true
        getMainSearch(
            if (curType == 0) "BUY" else "SELL",
            marketName,
            "",
            payCoin,
            payment,
            "",
            numbercode,
            pageSize,
            page,
            false
        )
    }

    // Filters are stored so that later pull-to-refresh and scroll loads reuse them; like
    // pull-to-refresh, a new filter starts again at page 1 with paging on.
    fun refreshData(status: Int, numbercode: String, payCoin: String, payment: String) {
        page = 1
        isScrollstatus = true
        curType = status
        this.payCoin = payCoin
        this.numbercode = numbercode
        this.payment = payment
        // Sends refresh true, so on success the rows are replaced by refreshData(datas) without
        // building a new adapter.
        getMainSearch(
            if (curType == 0) "BUY" else "SELL",
            marketName,
            "",
            payCoin,
            payment,
            "",
            numbercode,
            pageSize,
            page,
            true
        )
    }


    fun onSelectClick() {
        swipe_refresh?.setOnRefreshListener {
            page = 1
            isScrollstatus = true
            getMainSearch(
                if (curType == 0) "BUY" else "SELL",
                marketName,
                "",
                payCoin,
                payment,
                "",
                numbercode,
                pageSize,
                page,
                true
            )
        }


        // The list view is accessed without a null check, so this needs the view from
        // onCreateView, which exists by onActivityCreated.
        fragment_otc_commdity_list.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            var lastVisibleItem: Int = 0
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Load the next page once the last item is visible
                    if (lastVisibleItem + 1 == adapter?.itemCount) {
                        if (isScrollstatus) {
                            // The increased page is passed to getMainSearch, where page > 1 makes
                            // the success handler append rather than rebuild.
                            page++
                            getMainSearch(
                                if (curType == 0) "BUY" else "SELL",
                                marketName,
                                "",
                                payCoin,
                                payment,
                                "",
                                numbercode,
                                pageSize,
                                page,
                                false
                            )
                        }
                    }
                }
            }

        })

    }


    fun initData(list: ArrayList<AdvertListBean>) {
        // The returns inside activity?.run leave initData itself, because run is inline; together
        // these checks skip setup when the activity is finishing or destroyed, the fragment is not
        // added, or the view is gone.
        if (activity?.isFinishing == true) return
        activity?.run {
            if (isDestroyed) return
            if (!isAdded) return
        }

        activity?:return
        if(fragment_otc_commdity_list ==null)return
        // The adapter wraps the `list` argument directly, so later clear/addAll calls on it show
        // after notifyDataSetChanged.
        adapter = OTCCommodityInformationAdapter(list, marketName)

        fragment_otc_commdity_list?.setLayoutManager(LinearLayoutManager(context))
        adapter?.bindToRecyclerView(fragment_otc_commdity_list)
        adapter?.setEmptyView(R.layout.ly_empty_withdraw_address)
        fragment_otc_commdity_list!!.setAdapter(adapter)
        adapter!!.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Stops the tap when checkLogin returns false.
                if (!LoginManager.checkLogin(this@OTCCommodityInformationFragment, true)) {
                    return
                }
                val userInfoData = LoginManager.getInstance().userInfoData
                // Only authLevel 1 may trade; a null user or any other level falls through to the
                // certification toast.
                if (userInfoData != null && userInfoData.authLevel == 1) {
                    // A capital password flag of 0 stops the trade and offers a dialog; the
                    // message is the real-name prompt when the nickname is empty and the
                    // asset-password prompt otherwise.
                    if (userInfoData.isCapitalPwordSet() == 0) {
                        val msg = if (TextUtils.isEmpty(LoginManager.getInstance().userInfoData.nickName)) {
                            getString(R.string.otc_please_real_name)
                        } else {
                            getString(R.string.toast_not_set_asset_pass)
                        }

                        DialogUtil.showDialog(
                            context!!, msg,
                            getString(R.string.otc_goto_set), OTCCommodityInformationFragmentConfirmListener(
                                this@OTCCommodityInformationFragment, userInfoData
                            )
                        )
                        return
                    }
                    // position indexes the adapter's data, which is the shared `list`.
                    val advertListBean = adapter.data[position] as AdvertListBean
                    // isNotFastClick guards against opening the trade screen twice from repeated
                    // taps.
                    if (Utils.isNotFastClick()) {
                        // Only types 0 and 1 open a screen; any other curType does nothing.
                        when (curType) {
                            0 -> {
                                //买

                                BuyActivity.enter2(context!!, advertListBean.advertId)

                            }
                            1 -> {
                                //卖
                                SellActivity.enter2(context!!, advertListBean.advertId)
                            }
                        }
                    }
                } else {
                    ToastUtils.showToast(getString(R.string.otc_please_cert))
                }
            }
        })

    }


    // Replaces the contents of the shared list and redraws; if no adapter exists yet, the data is
    // stored but nothing is shown.
    fun refreshData(datas: ArrayList<AdvertListBean>) {
        list.clear()
        list.addAll(datas)
        adapter?.notifyDataSetChanged()
    }


    companion object {
        /**
         * Builds the fragment with its filters in the arguments bundle, which onCreate reads back.
         */
        @JvmStatic
        fun newInstance(
            marketName: String,
            curIndex: Int, curType: Int, numbercode: String, payCoin: String, payment: String
        ) =
            OTCCommodityInformationFragment().apply {
                // Keys here must match those read in onCreate; curIndex is stored as cur_index and
                // curType as cur_type.
                arguments = Bundle().apply {
                    putString("market_name", marketName)
                    putString("isBlockTrade", numbercode)
                    putString("payCoin", payCoin)
                    putString("payment", payment)
                    putInt("cur_type", curType)
                    putInt("cur_index", curIndex)
                }
            }
    }


    // Runs the search on the IO scheduler and handles the result on the main thread. Inside the
    // observer, `page` and `refresh` are this call's parameters, not the fields, so each response
    // is handled with the values it was requested with.
    fun getMainSearch(
        side: String,
        symbol: String,
        isBlockTrade: String,
        payCoin: String,
        payment: String,
        sort: String,
        numberCode: String,
        pageSize: Int,
        page: Int,
        refresh: Boolean
    ) {
        Log.e("shengong", "payCoin :$payCoin")
        HttpClient.instance.mainSearch(
            side, symbol,
            isBlockTrade,
            payCoin,
            payment, sort, numberCode, pageSize, page
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCCommdityBean>() {

                override fun onHandleSuccess(t: OTCCommdityBean?) {
                    t?.run {
                        // A null advert list leaves isScrollstatus as it was; a refresh empties
                        // the rows, and any other load still builds the adapter over the current
                        // list so the empty view can appear.
                        if (t.advertList == null) {
                            if (refresh) {
                                list.clear()
                                adapter?.notifyDataSetChanged()
                            } else {

                                initData(list)
                            }

                        } else {
                            // A short page (fewer than pageSize items) is taken as the last page and
                            // stops further scroll loading; only the pull-to-refresh listener sets
                            // this back to true.
                            if (t.advertList!!.size < pageSize) {
                                isScrollstatus = false
                            }
                            if (refresh) {
                                refreshData(t.advertList!!)
                            } else {
                                // Page 1 starts the list again and builds the adapter over it; a
                                // later page (a scroll load) is added after the rows shown. The
                                // adapter holds this same instance, which refreshData(datas)
                                // clears and refills in place.
                                if (page == 1) list.clear()
                                list.addAll(t.advertList!!)
                                if (page == 1) initData(list) else adapter?.notifyDataSetChanged()
                            }

                        }
                        // Reached only when the response body is non-null; it ends the spinner
                        // after any successful load.
                        swipe_refresh?.isRefreshing =
                            false
                        return
                    }

                }

                // On failure the list, page and paging flag stay as they were; the spinner stops
                // and the server message is toasted.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)

                    swipe_refresh?.isRefreshing = false
                    ToastUtils.showToast(msg)
                }
            })

    }
}
