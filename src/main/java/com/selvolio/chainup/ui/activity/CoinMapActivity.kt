/*
 * Lists every pair from PublicInfoManager, marks each one's favourite state from LikesManager and
 * narrows the list as the user types. enter2 starts the screen with a "type" extra. On each edit
 * the adapter's filter runs and passes its result to the listener, which replaces the adapter's
 * data. In search mode, tapping a row opens QuotesDetailActivity with the pair's symbol and name.
 */
package com.selvolio.chainup.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.ui.adapter.CoinMapAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity

import kotlinx.android.synthetic.main.activity_coin_map.*

/**
 * Every pair of every market, filterable by symbol. "add_coin_map" shows an add / remove favourite
 * button on each row; "search_coin_map" hides it, and tapping a row opens the pair's quote detail.
 */
class CoinMapActivity : NewBaseActivity() {

    companion object {
        fun enter2(context: Context, type: String) {
            val intent = Intent(context, CoinMapActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    lateinit var adapter: CoinMapAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin_map)
        // Only the exact value "search_coin_map" turns search mode on; any other or missing type
        // keeps the add / remove button.
        val isSearch = intent.getStringExtra("type") == "search_coin_map"

        val likes = LikesManager.getLikes()
        val coinMaps: ArrayList<CoinMapBean> = PublicInfoManager.allCoinMap
        // A pair counts as a favourite when its symbol is a key of the likes map.
        coinMaps.forEach { it.isAdd = likes.containsKey(it.symbol) }

        adapter = CoinMapAdapter(coinMaps)
        adapter.setSearch(isSearch)
        rv_coin_map.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rv_coin_map)
        // Shown whenever the list or a filter result is empty.
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        // Filter results arrive here and replace the rows shown.
        adapter.setListener { list -> adapter.setNewData(list) }
        if (isSearch) {
            adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
                val coinMap = baseQuickAdapter.data[position] as CoinMapBean
                val intent = Intent(this, QuotesDetailActivity::class.java)
                // QuotesDetailActivity reads these same "symbol" and "name" extras.
                intent.putExtra("symbol", coinMap.symbol)
                intent.putExtra("name", coinMap.name)
                startActivity(intent)
            }
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Every edit runs the filter again, so the rows follow the current text.
                adapter.filter.filter(s)
            }
        })
        tv_cancel.setOnClickListener { finish() }
    }
}
