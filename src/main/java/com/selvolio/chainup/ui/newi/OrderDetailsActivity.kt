/*
 * Shows one order's summary from the Order that enter2 put in the intent, then loads the order's
 * fills from the server and lists them. The summary is built from the order alone; only the fill
 * list depends on the request.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.bean.trade.OrderDetailBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.DealDetailsAdapter
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_details.*

/**
 * A filled order of the history: its figures, then one row per fill (DealDetailsAdapter).
 */
class OrderDetailsActivity : NewBaseActivity() {

    companion object {
        fun enter2(context: Context, order: Order) {
            context.startActivity(Intent(context, OrderDetailsActivity::class.java).putExtra("order", order))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        // Reads the Order that enter2 stored under the "order" key.
        val order = intent.getSerializableExtra("order") as Order
        // For example, with base BTC and count USDT the first line is "BTC/USDT" followed by the
        // creation time. The second line gives the dealt volume in BTC and the average price in
        // USDT.
        tv_order_info.text = "${order.baseCoin}/${order.countCoin}  ${order.createdAt}\n" +
                getString(R.string.real_deal) + " ${order.dealVolume} ${order.baseCoin}  " +
                getString(R.string.average_transaction_price) + " ${order.avgPrice} ${order.countCoin}"
        rv_deal_details.layoutManager = LinearLayoutManager(this)
        // The symbol is the two coin codes joined and lower-cased, so BTC and USDT give "btcusdt".
        // The order id is sent as a string.
        HttpClient.getInstance().getOrderDetail(order.id.toString(), "${order.baseCoin}${order.countCoin}".toLowerCase())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OrderDetailBean>() {
                override fun onHandleSuccess(t: OrderDetailBean?) {
                    // A null body or a missing fill list gives an empty adapter, so no rows are
                    // shown.
                    rv_deal_details.adapter = DealDetailsAdapter(t?.tradeList ?: emptyList())
                }

                // This override takes only the message. After the base handling, the message is
                // shown as a toast.
                override fun onHandleError(msg: String?) {
                    super.onHandleError(msg)
                    ToastUtils.showToast(msg)
                }
            })
    }
}
