/*
 * Shows one exchange order's details: the order fields at the top and, below, a paged list of the
 * trades filled against it. The launching intent supplies the symbol, the order id and a display
 * name such as "BTC/USDT", which is split into two coin labels used as unit suffixes. loadData
 * starts a network request, and each successful page rewrites the header views, appends its trades
 * to the base class's mList and rebuilds the adapter. The header and the rows both turn numeric
 * status codes into text through getOrderStatus.
 */
package com.selvolio.chainup.ui.activity

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.meldebex.news.util.DateUtils
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.EntrustDetailData
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_entrust_detail.*
import kotlinx.android.synthetic.main.item_list_entrust_detail.view.*

/**
 * 委托详情
 */
@Suppress("IMPLICIT_CAST_TO_ANY")
class EntrustDetailActivity : BaseListActivity<EntrustDetailData.Trade>() {
    // Order id read from the intent extra "id"; it is 0 when the extra is absent.
    private var orderId: Int = 0
    lateinit var symbol: String
    // Coin after the slash in the display name, used as the unit for the price, average and total
    // fields; it stays empty when the name is empty.
    private var countCoin: String = ""
    // Coin before the slash, used as the unit for the volume fields.
    private var baseCoin: String = ""

    override fun afterCreateView() {
        super.afterCreateView()
        this.setTitle(getString(R.string.title_transaction_details))

        // getOrderDetail sends symbol with every request, so it has to be set before the first
        // request.
        symbol = intent.getStringExtra("symbol")
        orderId = intent.getIntExtra("id", 0)

        val name = intent.getStringExtra("name")
        tv_symbol.text = name
        if (!TextUtils.isEmpty(name)) {
            // For the name "BTC/USDT", indexOf returns 3, so countCoin becomes "USDT" and baseCoin
            // becomes "BTC".
            countCoin = name.substring(name.indexOf("/") + 1)
            baseCoin = name.substring(0, name.indexOf("/"))

        }
    }

    override fun loadData() {
        enableRefresh(true)
        getOrderDetail()
        setListAdapter()
    }

    // maxId and mCount come from the base class as paging cursor and page size and are passed on
    // unchanged; the call is tied to the activity lifecycle, runs on the io scheduler and delivers
    // its result on the main thread.
    fun getOrderDetail() {
        HttpClient.instance.getEntrustOrderDetail(orderId, maxId, mCount, symbol)
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<EntrustDetailData>() {
                    override fun onHandleSuccess(t: EntrustDetailData?) {
                        t?.let {
                            // A page shorter than mCount is treated as the last one: with mCount
                            // 20, a reply of 12 trades turns load-more off, and a reply of 20
                            // keeps it on.
                            if (it.trade_list.size < mCount) {
                                this@EntrustDetailActivity.enableLoadMore(false)
                            } else {
                                this@EntrustDetailActivity.enableLoadMore(true)
                            }

                            handleData(t)
                        }
                        // This runs even when the response body is null, so the list is redrawn
                        // either way.
                        setListAdapter()
                    }
                })


    }

    // Each call overwrites the header views with the latest order_info, but trades pile up because
    // they are appended to mList rather than replacing it.
    private fun handleData(data: EntrustDetailData) {
        tv_date.text = DateUtils.longToString("yyyy-MM-dd HH:mm:ss", data.order_info.created_at)
        tv_status.text = getOrderStatus(data.order_info.status)

        tv_type.text = data.order_info.side_msg
        // Any side other than exactly "BUY" gets the sell background.
        if (data.order_info.side == "BUY") {

            tv_type.setBackgroundResource(R.drawable.ic_transaction_buy)
        } else {
            tv_type.setBackgroundResource(R.drawable.ic_transaction_sell)
        }

        // Titles come from the server and get the unit in brackets, so a price title with
        // countCoin "USDT" reads "title(USDT)".
        tv_price_name.text = "${data.order_info.price.title}(${countCoin})"
        tv_price.text = data.order_info.price.amount

        tv_trust_quantity_name.text = "${data.order_info.volume.title}(${baseCoin})"
        tv_trust_quantity.text = data.order_info.volume.amount

        tv_deal_quantity_name.text = "${data.order_info.deal_volume.title}(${baseCoin})"
        tv_deal_quantity.text = data.order_info.deal_volume.amount

        tv_deal_average_name.text = "${data.order_info.age_price.title}(${countCoin})"
        tv_deal_average.text = data.order_info.age_price.amount

        tv_deal_total_name.text = "${data.order_info.total_price.title}(${countCoin})"
        tv_deal_total.text = data.order_info.total_price.amount

        mList.addAll(data.trade_list)
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_entrust_detail, parent, false)
    }

    // The row layout reuses the header's view ids; inside apply on itemView those names resolve to
    // the row's views, not the activity's.
    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        holder?.itemView?.apply {
            tv_date.text = DateUtils.longToString("yyyy-MM-dd HH:mm:ss", mList[position].created_at)
            tv_trust_quantity_name.text = "${mList[position].price.title}(${countCoin})"
            tv_trust_quantity.text = mList[position].price.amount

            tv_deal_quantity_name.text = "${mList[position].volume.title}(${baseCoin})"
            tv_deal_quantity.text = mList[position].volume.amount

            // The fee coin is appended straight after the title with no brackets, unlike the other
            // labels.
            tv_fee_name.text = mList[position].deal_fee.title + mList[position].fee_coin
            tv_fee.text = mList[position].deal_fee.amount

            tv_status.text = getOrderStatus(mList[position].status)
        }
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {

    }


    // Codes 0 and 1 share the unfinished label, and any code outside 0 to 6 gives an empty string.
    private fun getOrderStatus(status: Int): String {
        return when (status) {
            0 -> getString(R.string.order_status_unfinished)
            1 -> getString(R.string.order_status_unfinished)
            2 -> getString(R.string.order_status_complete_transaction)
            3 -> getString(R.string.order_status_part_transaction)
            4 -> getString(R.string.order_status_has_withdrawn)
            5 -> getString(R.string.order_status_to_be_withdrawn)
            6 -> getString(R.string.order_status_error)
            else -> ""
        }
    }

    // The passed resource id is ignored and activity_entrust_detail is always installed, so any
    // setContentView call from a base class ends up with this layout.
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_entrust_detail)
    }
}
