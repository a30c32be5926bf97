/*
 * Shows a fund-history list for one of four record kinds, chosen by the tab index passed through
 * newInstance. onCreate reads that index from the arguments. Once the view exists,
 * onActivityCreated calls initView, which sets the three column headers and starts the matching
 * network request. A coin returned through onActivityResult replaces the coin filter and repeats
 * the same header-and-request step. Each request runs on an IO thread and delivers on the main
 * thread, where the success handler stores the list in beanList and builds a fresh adapter for
 * rv_records.
 */
package com.selvolio.chainup.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.fund.CashFlowBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.CashFlowAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_cash_flow.*

/**
 * desc   : 资金流水页
 */
class CashFlowFragment : Fragment() {

    val TAG: String = CashFlowFragment::class.java.simpleName

    private var marketName: String? = null

    // Picks the record kind as one of the four companion constants, and defaults to RECHARGE_INDEX
    // (0) when no argument is supplied.
    private var curIndex: Int = 0

    /**
     * 币种
     */
    var coin: String = ""

    // Holds the list from the last successful request. Each success replaces it rather than
    // appending to it, and a null response leaves it as an empty list.
    var beanList = ArrayList<CashFlowBean.Finance>()

    // Tab indices that initView and onActivityResult use to choose the headers and endpoint; the
    // same value is handed to the adapter through setIndex.
    companion object {

        const val RECHARGE_INDEX = 0//充值记录

        const val WITHDRAW_INDEX = 1//提现记录

        const val OTHER_INDEX = 2//其它记录

        const val OTC_TRANSFER = 3//OTC划转记录

        @JvmStatic
        fun newInstance(param1: String = "", curIndex: Int = 0) = run {
            val fragment = CashFlowFragment()
            val bundle = Bundle()
            bundle.putString("param1", param1)
            bundle.putInt("currentIndex", curIndex)
            fragment.arguments = bundle
            fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment was built without newInstance; curIndex then stays
        // 0, the recharge tab.
        arguments?.let {
            marketName = it.getString("market_name")
            curIndex = it.getInt("currentIndex")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_cash_flow, container, false)
        // The synthetic views used later are looked up through the fragment's view, so they are
        // reachable only after this root has been returned.
        ButterKnife.bind(this, rootView)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so tv_date, tv_count and tv_state already exist when initView
        // writes to them.
        initView()
    }

    fun initView() {
        // Each branch sets the header labels and then fetches with the current coin filter. An
        // index outside 0–3 matches no branch, so the layout's own labels stay and no request is
        // made.
        when (curIndex) {
            RECHARGE_INDEX -> {//充值
                tv_date.text = getString(R.string.recharge_time)
                tv_count.text = getString(R.string.recharge_amount)
                tv_state.text = getString(R.string.recharge_state)
                getRechargeRecord(coin)//充值记录
            }
            WITHDRAW_INDEX -> {//提现
                tv_date.text = getString(R.string.withdraw_time)
                tv_count.text = getString(R.string.withdraw_amount)
                tv_state.text = getString(R.string.withdraw_state)
                getWithdrawRecord(coin)//提现记录
            }

            OTHER_INDEX -> {
                tv_date.text = getString(R.string.other_time)
                tv_count.text = getString(R.string.other_amount)
                tv_state.text = getString(R.string.other_state)
                //其它记录
                getOtherRecord(coin)
            }
            OTC_TRANSFER -> {
                // The OTC tab uses generic time, quantity and transfer-type labels instead of
                // tab-specific strings.
                tv_date.text = getString(R.string.time)
                tv_count.text = getString(R.string.quantity)
                tv_state.text = getString(R.string.transfer_type)
                //OTC划转记录
                getTransferRecord4OTC(coin)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "============onActivityResult==========")
        // A cancelled pick leaves both coin and the list unchanged. A missing Intent or extra
        // yields the empty string.
        if (Activity.RESULT_OK == resultCode) {
            coin = data?.getStringExtra("selected_coin") ?: ""
            // The picker's all-coins label is mapped back to the empty string that coin starts
            // with. For example, choosing that entry after filtering by one coin sends the same
            // value as the first load.
            if(coin==getString(R.string.select_all_coin)){
                coin=""
            }
            // Repeats initView's choice of headers and request, this time with the newly chosen
            // coin.
            when (curIndex) {
                RECHARGE_INDEX -> {//充值
                    tv_date.text = getString(R.string.recharge_time)
                    tv_count.text = getString(R.string.recharge_amount)
                    tv_state.text = getString(R.string.recharge_state)
                    getRechargeRecord(coin)//充值记录
                }
                WITHDRAW_INDEX -> {
                    tv_date.text = getString(R.string.withdraw_time)
                    tv_count.text = getString(R.string.withdraw_amount)
                    tv_state.text = getString(R.string.withdraw_state)
                    getWithdrawRecord(coin)//提现记录
                }
                OTHER_INDEX -> {
                    tv_date.text = getString(R.string.other_time)
                    tv_count.text = getString(R.string.other_amount)
                    tv_state.text = getString(R.string.other_state)
                    //其它记录
                    getOtherRecord(coin)
                }
                OTC_TRANSFER -> {
                    tv_date.text = getString(R.string.time)
                    tv_count.text = getString(R.string.quantity)
                    tv_state.text = getString(R.string.transfer_type)
                    getTransferRecord4OTC(coin)
                }
            }
        }
    }

    /**
     * 获取充值记录
     */
    fun getRechargeRecord(coin: String) {
        // Subscribes on the IO scheduler and observes on the main thread, so both handlers can
        // touch views directly.
        HttpClient.instance.rechargeList(coin).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<CashFlowBean>() {
                    override fun onHandleSuccess(bean: CashFlowBean?) {
                        Log.d(TAG, "=====获取充值记录：==suc===$bean")
                        // A null bean, or a financeList that is not an ArrayList, becomes an empty
                        // list that is handed to the adapter.
                        beanList = bean?.financeList as? ArrayList<CashFlowBean.Finance> ?: arrayListOf()
                        // rv_records is found through the fragment's view and is null once that
                        // view is gone, for instance when the response arrives after leaving the
                        // screen. In that case the result is kept only in beanList.
                        if (rv_records != null) {
                            // A new layout manager and adapter are built for each response, so a
                            // later request replaces the earlier rows instead of merging with
                            // them.
                            rv_records.layoutManager = LinearLayoutManager(context)
                            val cashFlowAdapter = CashFlowAdapter(beanList)
                            cashFlowAdapter.bindToRecyclerView(rv_records)
                            cashFlowAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
                            // Passes the tab constant so the adapter knows which of the four
                            // record kinds it holds.
                            cashFlowAdapter.setIndex(RECHARGE_INDEX)
                            rv_records.adapter = cashFlowAdapter
                        }
                    }

                    override fun onHandleError(msg: String?) {
                        // The base observer's handling runs first. beanList and the list on screen
                        // keep their previous content.
                        super.onHandleError(msg)
                        Log.d(TAG, "=======获取充值记录：=failed====${msg}")
                    }
                })
    }

    /**
     * 获取提现记录
     */
    fun getWithdrawRecord(coin: String) {
        // Follows the same flow as getRechargeRecord against the withdraw endpoint, and tags the
        // adapter with WITHDRAW_INDEX.
        HttpClient.instance.withdrawList(coin).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<CashFlowBean>() {
                    override fun onHandleSuccess(bean: CashFlowBean?) {
                        Log.d(TAG, "=====获取提现记录：=====$bean")
                        beanList = bean?.financeList as? ArrayList<CashFlowBean.Finance> ?: arrayListOf()
                        if (rv_records != null) {
                            rv_records.layoutManager = LinearLayoutManager(context)
                            val cashFlowAdapter = CashFlowAdapter(beanList)
                            cashFlowAdapter.bindToRecyclerView(rv_records)
                            cashFlowAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
                            cashFlowAdapter.setIndex(WITHDRAW_INDEX)
                            rv_records.adapter = cashFlowAdapter
                        }
                    }

                    override fun onHandleError(msg: String?) {
                        super.onHandleError(msg)
                        Log.d(TAG, "=======获取提现记录：=====${msg}")
                    }
                })
    }


    /**
     * 获取其它流水
     */
    fun getOtherRecord(coin: String) {
        // Follows the same flow against the other-transactions endpoint, and tags the adapter with
        // OTHER_INDEX.
        HttpClient.instance.otherTransList(coin).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<CashFlowBean>() {
                    override fun onHandleSuccess(bean: CashFlowBean?) {
                        Log.d(TAG, "=====获取其它记录：=====$bean")
                        beanList = bean?.financeList as? ArrayList<CashFlowBean.Finance> ?: arrayListOf()
                        if (rv_records != null) {
                            rv_records.layoutManager = LinearLayoutManager(context)
                            val cashFlowAdapter = CashFlowAdapter(beanList)
                            cashFlowAdapter.bindToRecyclerView(rv_records)
                            cashFlowAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
                            cashFlowAdapter.setIndex(OTHER_INDEX)
                            rv_records.adapter = cashFlowAdapter
                        }
                    }

                    override fun onHandleError(msg: String?) {
                        super.onHandleError(msg)
                        Log.d(TAG, "=======获取其它记录：=====${msg}")
                    }
                })
    }

    /**
     * 获取OTC划转记录
     */
    fun getTransferRecord4OTC(coin: String) {
        // Follows the same flow against the OTC transfer endpoint, and tags the adapter with
        // OTC_TRANSFER.
        HttpClient.instance.getTransferRecord4OTC(coin).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<CashFlowBean>() {
                    override fun onHandleSuccess(bean: CashFlowBean?) {
                        Log.d(TAG, "=====获取其它记录：=====$bean")
                        beanList = bean?.financeList as? ArrayList<CashFlowBean.Finance> ?: arrayListOf()
                        if (rv_records != null) {
                            rv_records.layoutManager = LinearLayoutManager(context)
                            val cashFlowAdapter = CashFlowAdapter(beanList)
                            cashFlowAdapter.bindToRecyclerView(rv_records)
                            cashFlowAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
                            cashFlowAdapter.setIndex(OTC_TRANSFER)
                            rv_records.adapter = cashFlowAdapter
                        }
                    }

                    // When called from onActivityResult, coin and the headers have already
                    // changed, so a failure here leaves the previous coin's rows on screen.
                    override fun onHandleError(msg: String?) {
                        super.onHandleError(msg)
                        Log.d(TAG, "=======获取划转记录：=====${msg}")
                    }
                })
    }


}
