/*
 * Shows one trading pair's order history as a list, built on BaseListActivity's mList and adapter
 * hooks. The pair arrives as a serialized CoinMapBean under "symbol". loadData fetches the history
 * through HttpClient, rebuilds mList on the main thread and calls setListAdapter, after which
 * bindDataToView fills each row and splits the pair name at "/" for unit labels. Tapping the title
 * opens ChooseSymbolActivity, and a chosen pair replaces symbol before the list is refreshed.
 * Tapping a row opens EntrustDetailActivity with the order id and the pair.
 */
package com.selvolio.chainup.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.meldebex.news.util.DateUtils
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.EntrustData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TransactionRecordActivity : BaseListActivity<EntrustData.Entrust>() {
    /**
     * Assigned from the intent in afterCreateView and replaced in onActivityResult; getEntrust,
     * bindDataToView and onItemClick all read it.
     */
    lateinit var symbol: CoinMapBean

    override fun afterCreateView() {
        super.afterCreateView()
        // The cast throws if the extra is absent or of another type, so callers must pass a
        // CoinMapBean under "symbol".
        symbol = intent.getSerializableExtra("symbol") as CoinMapBean
        setTitle(symbol.name)

        findViewById<TextView>(R.id.title).setOnClickListener {
            var intent = Intent(this, ChooseSymbolActivity::class.java)
            startActivityForResult(intent, ChooseSymbolActivity.CODE_CHOOSE_SYMBOL)
        }
    }

    /**
     * The passed layout id is ignored, so this screen always uses activity_transaction_record
     * whatever the base class requests.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_transaction_record)
    }

    override fun loadData() {
        getEntrust()
        // Pull-to-refresh is switched on once the first request has been started.
        enableRefresh(true)
    }

    private fun getEntrust() {
        // bindToLifecycle ties the request to this activity's lifecycle, and observeOn keeps the
        // changes to mList and the adapter on the main thread.
        HttpClient.instance.getHistoryEntrust(symbol.symbol)
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<EntrustBean>() {
                    override fun onHandleSuccess(t: EntrustBean?) {
                        t?.let {
                            // Each reply holds the pair's whole order history, so its records
                            // replace the rows rather than being added after them.
                            mList.clear()
                            // Only a side of exactly "BUY" gets the buy label; every other value
                            // is shown as sell.
                            it.orderList.mapTo(mList) { o ->
                                EntrustData.Entrust(o.id, o.side, getString(if (o.side == "BUY") R.string.buy else R.string.sell),
                                        EntrustData.Label(o.statusText), o.timeLong,
                                        EntrustData.Amount(getString(R.string.price), o.price),
                                        EntrustData.Amount(getString(R.string.quantity), o.volume),
                                        EntrustData.Amount(getString(R.string.real_deal), o.dealVolume),
                                        EntrustData.Amount(getString(R.string.average_transaction_price), o.avgPrice), o.status)
                            }
                            // With an mCount of 10, a reply count of 7 disables load-more and a
                            // count of 10 keeps it on.
                            if (it.count < mCount) {
                                enableLoadMore(false)
                            } else {
                                enableLoadMore(true)
                            }
                        }
                        // This runs even when the reply is null, so the list is then redrawn with
                        // the rows mList already held.
                        setListAdapter()
                    }
                })
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_transaction_record, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        var data = mList[position]
        if (holder == null) return
        holder.itemView.findViewById<TextView>(R.id.tv_type).text = data.side_msg

        // The badge follows the same rule as the label: only "BUY" gets the buy drawable.
        if (mList[position].side == "BUY") {
            holder.itemView.findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.ic_transaction_buy)

        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.ic_transaction_sell)

        }
        holder.itemView.findViewById<TextView>(R.id.tv_status).text = data.label.title
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = DateUtils.longToString("yyyy-MM-dd HH:mm:ss",data.created_at)
        // The price is labelled with the part after "/", the quantities with the part before it
        holder.itemView.findViewById<TextView>(R.id.tv_price_name).text = "${data.price.title}(${symbol.name.substring(symbol.name.indexOf("/", 0, false) + 1)})"
        holder.itemView.findViewById<TextView>(R.id.tv_price).text = data.price.amount
        // For "BTC/USDT", indexOf gives 3, so this label ends in "(BTC)" and the price label ends
        // in "(USDT)". A name without "/" makes indexOf return -1, which makes substring(0, -1)
        // throw here.
        holder.itemView.findViewById<TextView>(R.id.tv_trust_quantity_name).text = "${data.volume.title}(${symbol.name.substring(0, symbol.name.indexOf("/"))})"
        holder.itemView.findViewById<TextView>(R.id.tv_trust_quantity).text = data.volume.amount.toString()
        holder.itemView.findViewById<TextView>(R.id.tv_deal_quantity_name).text = "${data.deal_volume.title}(${symbol.name.substring(0, symbol.name.indexOf("/"))})"
        holder.itemView.findViewById<TextView>(R.id.tv_deal_quantity).text = data.deal_volume.amount.toString()
        holder.itemView.findViewById<TextView>(R.id.tv_average_price).text = "${data.age_price.title}:${data.age_price.amount}"
        // The text that is finally shown comes from the numeric status and replaces the label
        // title set earlier.
        holder.itemView.findViewById<TextView>(R.id.tv_status).text = getOrderStatus(mList[position].status)

    }

    /**
     * Codes 0 and 1 both read as unfinished, and any code outside 0 to 6 gives an empty string.
     */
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

    /**
     * The detail screen receives the order id, the pair's symbol and its display name.
     */
    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        var intent = Intent(this, EntrustDetailActivity::class.java)
        intent.putExtra("id", mList[position].id)
        intent.putExtra("symbol", symbol.symbol)
        intent.putExtra("name", symbol.name)
        jumpToActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ChooseSymbolActivity.CODE_CHOOSE_SYMBOL && resultCode == Activity.RESULT_OK) {
            val bean = data?.getSerializableExtra("symbol") as CoinMapBean
            bean?.let {
                symbol = it
                setTitle(it.name)
                // symbol is replaced before onRefresh, so any reload that onRefresh starts reads
                // the new pair.
                onRefresh()
            }
        }
    }
}
