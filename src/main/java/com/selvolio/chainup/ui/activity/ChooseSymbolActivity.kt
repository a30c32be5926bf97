/*
 * Shows the trading symbols of one market at a time and returns the one picked to the calling
 * activity. One tab is built per market name from SymbolManager. The first market's symbols fill
 * the shared mList during tab setup, and tapping a tab reloads mList from SQLManager for that
 * market. Tapping a row puts that symbol in the result intent and finishes.
 */
package com.selvolio.chainup.ui.activity

import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.SymbolData
import com.selvolio.chainup.local.SQLManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.wedegit.NarrowItemDecoration
import kotlinx.android.synthetic.main.activity_choose_symbol.*
import kotlinx.android.synthetic.main.item_list_choose_symbol.view.*
import kotlinx.android.synthetic.main.item_symbol_tab_title.view.*

class ChooseSymbolActivity : BaseListActivity<SymbolData.Symbol>() {
    // Holds the last market query result; its contents are copied into mList, which backs the
    // list.
    var symbols: MutableList<SymbolData.Symbol> = mutableListOf()
    // Every tab inflated so far, in market order; tab clicks use it to reset all highlights.
    var tabViewList: MutableList<View> = mutableListOf()
    companion object {
        // Request code, exposed so callers can start this screen for a result.
        val CODE_CHOOSE_SYMBOL = 1000
    }

    override fun afterCreateView() {
        super.afterCreateView()
        setTitle(getString(R.string.title_choose_symbol))
        recycler_view.addItemDecoration(NarrowItemDecoration(this))
        initTabView()
    }

    fun initTabView() {

        ll_market_tab.removeAllViews()
        for (market in SymbolManager.instance.getMarketNames()) {
            val tab = layoutInflater.inflate(R.layout.item_symbol_tab_title, ll_market_tab, false)
            ll_market_tab.addView(tab)

            // The list is still empty only for the first market, because the tab is added to it
            // afterwards, so the initial list load runs once.
            if (tabViewList.isEmpty()) {
                symbols = SQLManager.INSTANCE().searchSymbolsByMarket(market)
                mList.addAll(symbols)
                setListAdapter()
            }

            tabViewList.add(tab)
            tab.tv_tab.text = market.toUpperCase()
            tab.tv_tab.setOnClickListener {
                // All tabs are reset to the normal style before the tapped one is highlighted, so
                // only one appears selected.
                for (view in tabViewList) {
                    view.tv_tab.background = null
                    view.tv_tab.setTextColor(ContextCompat.getColor(this@ChooseSymbolActivity, R.color.colorTabNormal))
                }
                tab.tv_tab.background = activity.getDrawable(R.drawable.bg_tab_top_s)
                tab.tv_tab.setTextColor(Color.WHITE)

                symbols = SQLManager.INSTANCE().searchSymbolsByMarket(market)
                mList.clear()
                mList.addAll(symbols)
                setListAdapter()
            }
        }

        // Highlights the first tab to match the first market's symbols already loaded; with no
        // markets nothing is styled.
        if (tabViewList.isNotEmpty()) {
            tabViewList[0].tv_tab.background = activity.getDrawable(R.drawable.bg_tab_top_s)
            tabViewList[0].tv_tab.setTextColor(Color.WHITE)
        }
    }

    override fun loadData() {
        // Data comes from tab setup and tab clicks, so pull-to-refresh is turned off here.
        enableRefresh(false)

    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_choose_symbol, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        holder?.itemView?.tv_name?.text = mList[position].name
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        val intent = Intent()
        // The chosen SymbolData.Symbol is returned under the "symbol" extra with RESULT_OK.
        intent.putExtra("symbol", mList[position])
        setResult(RESULT_OK, intent)
        finish()
    }

    // The passed layout id is ignored, so this screen always uses activity_choose_symbol.
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_choose_symbol)
    }

}
