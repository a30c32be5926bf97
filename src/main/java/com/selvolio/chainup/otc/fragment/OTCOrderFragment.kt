/*
 * Shows one page of OTC orders filtered by a status string, and opens the matching screen when an
 * order is tapped. onCreate reads the filter from the arguments that newInstance writes. onResume
 * fetches when the user is logged in and sets up pull-to-refresh. getData asks the server for
 * orders of that status on an IO thread and handles the reply on the main thread. On success it
 * rebuilds the list through initView, on failure it shows the message, and in both cases it ends
 * any running refresh.
 */
package com.selvolio.chainup.otc.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.header.MaterialHeader
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.OTCOrderBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.activity.BuyPlaceOrderActivity
import com.selvolio.chainup.otc.activity.OTCOrderStateActivity
import com.selvolio.chainup.otc.activity.SellPlaceOrderActivity
import com.selvolio.chainup.otc.adapter.OTCOrderAdapter
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_otcorder.*

class OTCOrderFragment : Fragment() {
    private var param1: String? = null
    private var param2: Int? = null
    // Filter sent with each request; the pager passes an empty string for its all-orders page and
    // "1" to "5" for the others.
    private var status: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            status = it.getString("order_status")
            param1 = it.getString("param1")
            param2 = it.getInt("param2")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_otcorder, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Orders load on every resume, so coming back to this page shows current data; a
        // logged-out user gets no request here.
        if (LoginManager.getInstance().isLogined) {
            getData()
        }

        // Pulling down fetches the orders again; getData ends the refresh when the reply is in.
        refreshLayout.setOnRefreshListener { getData() }
        val materialHeader = MaterialHeader(context)
        refreshLayout.setRefreshHeader(materialHeader)
    }

    fun getData() {
        HttpClient.getInstance()
                .byStatus4OTC(
                        status
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<OTCOrderBean>() {
                    override fun onHandleSuccess(t: OTCOrderBean?) {
                        // Safe calls are used because the reply can arrive after the view is gone,
                        // when the synthetic view lookups return null.
                        refreshLayout?.finishRefresh()
                        // A null body leaves the list as it was.
                        t?.apply {
                            initView(orderList)
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        refreshLayout?.finishRefresh()
                        ToastUtils.showToast(msg)
                    }
                })
    }

    // Builds a new adapter over t on every call, replacing the previous list. It does nothing
    // unless the host activity is alive, the fragment is still added and the RecyclerView can be
    // found.
    fun initView(t: ArrayList<OTCOrderBean.Order>) {
        activity?.let {
            if (it.isFinishing.not() && (activity?.isDestroyed == false) && isAdded) {
                val orderAdapter = OTCOrderAdapter(t)
                if (rv_order_otc != null) {
                    rv_order_otc.layoutManager = LinearLayoutManager(context)
                    // bindToRecyclerView must come before setEmptyView, because the empty layout
                    // is inflated against the bound RecyclerView; an empty t then shows that
                    // layout.
                    orderAdapter.bindToRecyclerView(rv_order_otc)
                    orderAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
                    rv_order_otc.adapter = orderAdapter
                    orderAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                            // position indexes the same list the adapter was given, so the tapped
                            // row and the order agree.
                            val order = t!![position]
                            // Statuses 3 and 4 open the order-state screen, with the third
                            // argument false for BUY and true for any other side; every other
                            // status reopens the buy or sell placing screen. For example, status 4
                            // with side "SELL" calls enter2(context, false, true, sequence).
                            when (order.status) {
                                3 -> {
                                    if (order.side == "BUY") {
                                        OTCOrderStateActivity.enter2(context!!, false, false, order.sequence)
                                    } else {
                                        OTCOrderStateActivity.enter2(context!!, false, true, order.sequence)
                                    }
                                }
                                4 -> {
                                    if (order.side == "BUY") {
                                        OTCOrderStateActivity.enter2(context!!, false, false, order.sequence)
                                    } else {
                                        OTCOrderStateActivity.enter2(context!!, false, true, order.sequence)
                                    }
                                }
                                else -> {
                                    if (order.side == "BUY") {
                                        BuyPlaceOrderActivity.enter2(context!!, order.sequence)
                                    } else {
                                        SellPlaceOrderActivity.enter2(context!!, order.sequence)
                                    }
                                }
                            }
                        }
                    })
                }

            }
        }

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OTCOrderFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: Int, status: String) =
                OTCOrderFragment().apply {
                    // Keys must match those read in onCreate; the third argument becomes the
                    // status filter.
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("order_status", status)
                        putInt("param2", param2)
                    }
                }
    }
}
