/*
 * Shows the past orders of one trading pair. onCreate reads the pair symbol from the launching
 * intent and fills the header from the pair's cached coin map. It then requests the history and
 * installs an adapter over orderList. Each successful response replaces orderList and calls
 * initView again, so the screen shows whichever list was held at the last initView call. Tapping
 * the pair header opens a picker, and a matching result stores the new symbol, redraws the header
 * and fetches again.
 */
package com.selvolio.chainup.ui.newi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.HistoryAdapter
import com.selvolio.chainup.ui.newi.main1.SelectCoinMapActivity
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_history.*

/**
 * 历史委托记录
 */
class OrderHistoryActivity : NewBaseActivity() {
    val TAG: String = OrderHistoryActivity::class.java.simpleName

    lateinit var context: Context

    lateinit var selectedSymbol: String
    // Starts empty, so the first initView shows the empty view until the request answers. Each
    // success reassigns it rather than adding to it.
    var orderList = arrayListOf<Order>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        context = this

        // OrderManagerActivity's title button passes its current symbol under this key.
        selectedSymbol = intent.getStringExtra("symbol")
        var coinMap = PublicInfoManager.getInstance().getCoinMapBySymbol(selectedSymbol)
        if (coinMap != null) {
            // A name without "/" ends onCreate here, so no click listener, request or adapter is
            // set up.
            if (!coinMap!!.name.contains("/")) return
            // For a name "ABC/XYZ" this gives ["ABC", "XYZ"], so the coin label reads "ABC" and
            // the market label reads "/XYZ".
            val coinAndMarket = coinMap.name.split("/")
            tv_coin_name_selected.text = coinAndMarket[0]
            tv_coin_market_selected.text = "/" + coinAndMarket[1]
            GlideUtils.loadCoinIcon(context, coinAndMarket[0],iv_coin)
        }

        initClickListener()

        // The request is asynchronous, so initView below runs first with the still empty list.
        getHistoryEntrust()

        initView()
    }

    fun initClickListener() {
        rl_select_coin.setOnClickListener {
            val intent = Intent(context, SelectCoinMapActivity::class.java)
            intent.putExtra("curSymbol", selectedSymbol)
            startActivityForResult(intent, SelectCoinMapActivity.CODE_CHOOSE_SYMBOL)
        }
    }

    fun initView() {
        // Every call builds a new adapter over the current orderList and replaces the adapter the
        // RecyclerView held before.
        val adapter = HistoryAdapter(orderList)
        rv_history.layoutManager = LinearLayoutManager(context)
        rv_history.adapter = adapter
        adapter.bindToRecyclerView(rv_history)
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
    }

    /**
     *  历史委托单
     */
    private fun getHistoryEntrust() {
        HttpClient.getInstance().getHistoryEntrust(selectedSymbol)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<EntrustBean>() {
                override fun onHandleSuccess(t: EntrustBean?) {
                    Log.d(TAG, "======获取历史订单：=====" + t)
                    // Copies the response orders into a fresh list. initView must run again
                    // because the old adapter still holds the previous list object.
                    orderList = ArrayList<Order>(t?.orderList ?: emptyList())
                    initView()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                    Log.d(TAG, "======error:==${code}:msg+${msg}")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SelectCoinMapActivity.CODE_CHOOSE_SYMBOL && resultCode == Activity.RESULT_OK) {
            val selectedCoinMap = data?.getSerializableExtra("symbol") as CoinMapBean
            // The symbol is stored before the name check, so a name without "/" still changes the
            // symbol for later requests while the header and list stay as they were.
            selectedSymbol = selectedCoinMap.symbol

            if (!selectedCoinMap!!.name.contains("/")) return
            val coinAndMarket = selectedCoinMap.name.split("/")
            tv_coin_name_selected.text = coinAndMarket[0]
            tv_coin_market_selected.text = "/" + coinAndMarket[1]
            GlideUtils.loadCoinIcon(context, coinAndMarket[0], iv_coin)

            Log.d(TAG, "=====return symbole:====" + selectedCoinMap.toString())

            // Fetches again for the new symbol, and the success handler rebuilds the list.
            getHistoryEntrust()
        }
    }
}
