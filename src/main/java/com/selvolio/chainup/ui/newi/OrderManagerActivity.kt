/*
 * Shows the open orders of one trading pair and lets the user switch pairs or jump to that pair's
 * order history. onCreate wires both click listeners first. It takes the symbol from the intent,
 * or falls back to the first pair of the first market, and draws the header from the cached coin
 * map. Only when that map exists and its name contains "/" does it request the open orders and
 * install the adapter. Each success replaces list and rebuilds the adapter, and a picker result
 * updates selectedCoinMap and selectedSymbol before fetching again.
 */
package com.selvolio.chainup.ui.newi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.bean.trade.Order
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.CurAdapter
import com.selvolio.chainup.ui.newi.main1.SelectCoinMapActivity
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_manager.*

class OrderManagerActivity : NewBaseActivity() {

    lateinit var context: Context
    lateinit var selectedCoinMap: CoinMapBean

    lateinit var selectedSymbol: String

    var TAG: String = OrderManagerActivity::class.java.simpleName

    // The capacity of 10 only presizes the backing array, and the list starts empty.
    var list: ArrayList<Order> = ArrayList(10)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_order_manager)

        // Listeners are set before any early return below, so the title and pair buttons respond
        // even when the header cannot be drawn.
        initClickListener()

        // This is fetched even when the intent carries a symbol, but it is used only as the
        // fallback below.
        var symbol = PublicInfoManager.getCoinMapSymbol4FirstMarketFirst()
        // A missing intent or extra becomes "", which the empty check then replaces with the
        // default pair.
        selectedSymbol = intent?.getStringExtra("symbol") ?: ""
        if (TextUtils.isEmpty(selectedSymbol)) {//为空设置默认币种
            selectedSymbol = symbol
        }

        val coinMap = PublicInfoManager.getInstance().getCoinMapBySymbol(selectedSymbol)

        if (coinMap != null) {
            // selectedCoinMap is lateinit and is set only here and in onActivityResult. The else
            // branch returns and leaves it unset.
            selectedCoinMap = coinMap!!
            if (!selectedCoinMap.name.contains("/")) return
            // For "ABC/XYZ" this gives ["ABC", "XYZ"], so the header shows "ABC" and "/XYZ".
            val coinAndMarket = selectedCoinMap.name.split("/")
            if (coinAndMarket.size < 2) return
            tv_coin_name_selected.text = coinAndMarket[0]
            tv_coin_market_selected.text = "/" + coinAndMarket[1]
            GlideUtils.loadCoinIcon(context, coinAndMarket[0], iv_coin)
        } else {
            return
        }

        // The request completes after initView below has run, so the empty view shows until the
        // orders arrive.
        getCurrentEntrust()

        initView()
    }

    fun initView() {
        // A fresh adapter is created on every call over whatever list holds at that moment.
        val adapter = CurAdapter(list)
        rv_cur_entrust.layoutManager = LinearLayoutManager(context)
        adapter.bindToRecyclerView(rv_cur_entrust)
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        rv_cur_entrust.adapter = adapter
    }

    private fun initClickListener() {
        v_title.findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            val intent = Intent(this, OrderHistoryActivity::class.java)
            // The history screen reads this "symbol" extra in its onCreate, so it opens on the
            // same pair.
            intent.putExtra("symbol", selectedSymbol)
            startActivity(intent)
        }

        rl_select_coin.setOnClickListener {
            val intent = Intent(context, SelectCoinMapActivity::class.java)
            intent.putExtra("curSymbol", selectedSymbol)
            // The picker receives the current symbol under "curSymbol".
            startActivityForResult(intent, SelectCoinMapActivity.CODE_CHOOSE_SYMBOL)
        }

    }

    private fun getCurrentEntrust() {

        HttpClient.getInstance().getNewEntrust(selectedSymbol)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<EntrustBean>() {
                override fun onHandleSuccess(t: EntrustBean?) {

                    // Copies the response orders into a new list, and initView then builds a new
                    // adapter over it, because the previous adapter keeps the old list.
                    list = ArrayList<Order>(t?.orderList ?: emptyList())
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
            // Unlike the history screen, this keeps the whole coin map and not just its symbol.
            selectedCoinMap = data?.getSerializableExtra("symbol") as CoinMapBean
            // The symbol is updated before the name check, so later requests use it even if the
            // header is left unchanged.
            selectedSymbol = selectedCoinMap.symbol

            if (!selectedCoinMap.name.contains("/")) return
            val coinAndMarket = selectedCoinMap.name.split("/")
            tv_coin_name_selected.text = coinAndMarket[0]
            tv_coin_market_selected.text = "/" + coinAndMarket[1]
            GlideUtils.loadCoinIcon(context, coinAndMarket[0], iv_coin)

            Log.d(TAG, "=====return symbole:====" + selectedCoinMap.toString())

            // Fetches the open orders for the newly chosen pair.
            getCurrentEntrust()
        }
    }
}
