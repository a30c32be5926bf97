package com.selvolio.chainup.ui.adapter

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CurAdapter(data: List<Order>?) :
        BaseQuickAdapter<Order, BaseViewHolder>(R.layout.item_cur_entrust, data) {

    override fun convert(helper: BaseViewHolder?, order: Order?) {
        if (order == null) return

        // Any side other than exactly "BUY" is shown as a sell, in red.
        if (order.side == "BUY") {
            helper?.setText(R.id.tv_side, mContext.getString(R.string.tab_buy))
            helper?.getView<TextView>(R.id.tv_side)
                    ?.setTextColor(ContextCompat.getColor(mContext, R.color.green))
        } else {
            helper?.setText(R.id.tv_side, mContext.getString(R.string.tab_sell))
            helper!!.itemView.findViewById<TextView>(R.id.tv_side)
                    .setTextColor(ContextCompat.getColor(mContext!!, R.color.red))
        }

        helper?.setText(R.id.tv_date, order.createdAt)

        // Status 0, 1 or 3 shows a cancel action. Status 2, 4 or 5 shows the server's statusText
        // and drops the cancel action a recycled row may hold. Any other value leaves tv_status
        // untouched.
        when (order.status) {
            0, 1, 3 -> {
                helper?.setText(R.id.tv_status, mContext.getString(R.string.order_state_cancel))
                helper?.getView<TextView>(R.id.tv_status)
                        ?.setOnClickListener {
                            // The symbol is baseCoin followed by countCoin, lowercased. For
                            // example, BTC and USDT give "btcusdt".
                            deleteOrder("${order.id}", "${order.baseCoin}${order.countCoin}".toLowerCase())
                        }
            }
            2, 4, 5 -> {
                helper?.setText(R.id.tv_status, order.statusText)
                helper?.getView<TextView>(R.id.tv_status)?.setOnClickListener(null)
            }
        }

        helper?.setText(R.id.tv_price, order.price)
        helper?.setText(R.id.tv_price_name, mContext.getString(R.string.price) + "(${order.countCoin})")
        helper?.setText(R.id.tv_volume_title, mContext.getString(R.string.quantity) + "(${order.baseCoin})")
        helper?.setText(R.id.tv_volume, order.volume)
        helper?.setText(R.id.tv_deal_title, mContext.getString(R.string.real_deal) + "(${order.baseCoin})")
        helper?.setText(R.id.tv_deal, order.dealVolume)
    }

    /**
     * The request runs on the io scheduler. Results arrive on the main thread, so the list, the
     * notifications and the toast are all touched on the UI thread.
     */
    private fun deleteOrder(order_id: String, symbol: String) {
        HttpClient.getInstance().cancelOrder(order_id, symbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        // The row is looked up by order id when the reply arrives, since an
                        // earlier removal may have shifted it; the removal is skipped when it is
                        // no longer listed.
                        val position = data.indexOfFirst { "${it.id}" == order_id }
                        if (position < 0) return
                        data.removeAt(position)
                        notifyItemRemoved(position)
                        notifyDataSetChanged()
                        ToastUtils.showToast(mContext.getString(R.string.withdraw_order_success))
                    }

                    override fun onHandleError(msg: String?) {
                        super.onHandleError(msg)
                        ToastUtils.showToast(msg)
                    }
                })
    }

}
