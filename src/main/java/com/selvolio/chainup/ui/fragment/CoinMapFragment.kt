/*
 * Lists the coins of one market, or of the favorites, with the current coin marked, and hands the
 * tapped coin back to the hosting activity as its result. newInstance packs the market name and
 * coin into the arguments, onCreate reads them back, and initViews builds the list once the view
 * exists. A tap saves the symbol through SymbolManager, sets the result and finishes the activity.
 */
package com.selvolio.chainup.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.ui.adapter.ChangeCoinMapAdapter
import kotlinx.android.synthetic.main.fragment_coin_map.*
import java.io.Serializable

class CoinMapFragment : Fragment() {

    val TAG = CoinMapFragment::class.java.simpleName
    private var curMarketName: String? = null
    private var curCoin: String? = null

    companion object {
        @JvmStatic
        fun newInstance(curMarketName: String, curCoin: String) =
            CoinMapFragment().apply {
                arguments = Bundle().apply {
                    putString("cur_market_name", curMarketName)
                    putString("cur_coin", curCoin)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments both fields stay null, and the non-favorite branch below then fails on
        // curMarketName!!.
        arguments?.let {
            curMarketName = it.getString("cur_market_name")
            curCoin = it.getString("cur_coin")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_coin_map, container, false)
    }

    /**
     * initViews reaches rv_coinmap through the inflated layout, so it must run after onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    private fun initViews() {
        var coinMapList = ArrayList<CoinMapBean>()
        // The favorites tab is recognised only by matching the localized title string; any other
        // name is looked up as a market.
        if (curMarketName != getString(R.string.title_favorite)) {
            Log.d(TAG, "=======当前选中币种：====$curMarketName=====$curCoin")
            val coins = PublicInfoManager.getCoinMapListByMarket(curMarketName!!)
            if (coins.isNotEmpty()) {
                for (coin in coins) {
                    // A coin whose symbol equals curCoin is flagged; matching none leaves nothing
                    // selected.
                    if (coin.symbol == curCoin) {
                        coin.isSelected = true
                    }
                    coinMapList.add(coin)
                }
            }
        } else {
            // The favorites list copies the likes map's values, so its order is the map's
            // iteration order.
            coinMapList = ArrayList(LikesManager.getLikes().values)
            for (coin in coinMapList) {
                if (coin.symbol == curCoin) {
                    coin.isSelected = true
                }
            }
        }
        rv_coinmap.layoutManager = (LinearLayoutManager(context))
        val adapter = ChangeCoinMapAdapter(coinMapList)
        adapter.bindToRecyclerView(rv_coinmap)
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        rv_coinmap.adapter = adapter
        // position indexes coinMapList directly, which works only because the adapter was built on
        // that same list.
        adapter.setOnItemClickListener { _, view, position ->
            val intent = Intent()
            Log.d(TAG, "======test:=====${coinMapList[position]}")
            intent.putExtra("symbol", coinMapList[position] as Serializable)
            SymbolManager.getInstance().saveTradeSymbol(coinMapList[position].symbol, 0)
            // The caller reads the chosen coin from the "symbol" extra.
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }
}
