/*
 * Shows the order list for one trading pair in a refreshable list. loadData asks HttpClient for
 * the orders, and the response is appended to the base class's mList before setListAdapter is
 * called. Rows show the date, price and volume, with coin names in the labels. Tapping a row opens
 * EntrustDetailActivity with that order's id and the pair.
 */
package com.selvolio.chainup.ui.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListFragment
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.EntrustDetailActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TransactionEntrustFragment : BaseListFragment<Order>() {
    /**
     * Both the request and the detail screen's extra use this pair, so the list and the detail
     * always refer to the same symbol.
     */
    private var symbol = "ethbtc"

    override fun setLayoutId(): Int {
        return R.layout.fragment_transaction_entrust
    }

    override fun loadData() {
        getEntrust()
        enableRefresh(true)
    }


    private fun getEntrust() {
        // The network call runs on the io scheduler, and its result comes back on the main thread
        // so the list can be touched. bindToLifecycle ties the subscription to this fragment's
        // lifecycle.
        HttpClient.getInstance().getNewEntrust(symbol)
            .bindToLifecycle(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<EntrustBean>() {
                override fun onHandleSuccess(entrustBean: EntrustBean?) {
                    if (entrustBean != null) {
                        // If the response count is below mCount, paging stops. For example, a
                        // count of 10 against an mCount of 20 turns load-more off, while a count
                        // of 20 leaves it on.
                        if (entrustBean.count < mCount) {
                            enableLoadMore(false)
                        } else {
                            enableLoadMore(true)
                        }
                        // Orders are appended rather than replacing the list. setListAdapter still
                        // runs when the response is null, so the list is rebound either way.
                        mList.addAll(entrustBean.orderList)
                    }
                    setListAdapter()
                }
            })
    }


    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_transaction_record, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, i: Int) {
        val bean = mList[i]
        holder!!.itemView.findViewById<TextView>(R.id.tv_date).text = bean.createdAt
        holder.itemView.findViewById<TextView>(R.id.tv_price_name).text =
            "价格(" + bean.baseCoin + ")"
        holder.itemView.findViewById<TextView>(R.id.tv_price).text = bean.price
        holder.itemView.findViewById<TextView>(R.id.tv_trust_quantity_name).text =
            "数量(" + bean.countCoin + ")"
        holder.itemView.findViewById<TextView>(R.id.tv_trust_quantity).text = bean.volume
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        val intent = Intent(context, EntrustDetailActivity::class.java)
        // EntrustDetailActivity reads the extras under the keys "id" and "symbol".
        intent.putExtra("id", mList[position].id)
        intent.putExtra("symbol", symbol)
        jumpToActivity(intent)
    }

    override fun enableLazyLoad(): Boolean {
        return false
    }

}
