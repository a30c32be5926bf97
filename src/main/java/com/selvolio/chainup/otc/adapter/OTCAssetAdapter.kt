/*
 * Binds each OTC coin account to the shared asset row layout and filters the rows by coin symbol.
 * The filter searches a snapshot of `data` taken when it is first built, so later changes to
 * `data` are not seen until setListener discards it. Results never replace the adapter's rows
 * directly: publishResults gives the listener a copy and then calls notifyDataSetChanged. The host
 * must therefore put that copy into the adapter itself. If no listener is set, the matches are
 * computed and then discarded.
 */
package com.selvolio.chainup.otc.adapter

import android.text.TextUtils
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.OTCAssetBean
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils

/**
 * OTC account rows of the asset screen, filterable by coinSymbol; the trade entry is a child click
 * the host handles (it returns the coin to the OTC tab).
 */
class OTCAssetAdapter(data: ArrayList<OTCAssetBean.CoinMap>) :
    BaseQuickAdapter<OTCAssetBean.CoinMap, BaseViewHolder>(R.layout.item_asset_otc, data), Filterable {

    var data = data
    private var filter: MyFilter? = null
    private var listener: FilterListener? = null

    /** Also drops the built filter, so the next search copies the rows shown then. */
    fun setListener(listener: FilterListener) {
        this.listener = listener
        filter = null
    }

    interface FilterListener {
        fun getFilterData(list: ArrayList<OTCAssetBean.CoinMap>)
    }

    override fun getFilter(): Filter {
        if (filter == null) {
            filter = MyFilter(ArrayList(data))
        }
        return filter ?: MyFilter(data)
    }

    override fun convert(helper: BaseViewHolder?, item: OTCAssetBean.CoinMap?) {
        // The row layout holds three sections, and only the OTC one is shown here.
        helper?.setGone(R.id.item_asset_4_bb, false)
        helper?.setGone(R.id.item_asset_4_otc, true)
        helper?.setGone(R.id.item_asset_4_bibao, false)
        GlideUtils.loadCoinIcon(mContext, item?.coinSymbol, helper?.getView<ImageView>(R.id.iv_coin))
        helper?.setText(R.id.tv_coin_name, item?.coinSymbol)
        helper?.setText(R.id.tv_normal_balance, BigDecimalUtils.showSNormal(item?.normal))
        helper?.setText(R.id.tv_lock_balance, BigDecimalUtils.showSNormal(item?.lock))
        helper?.addOnClickListener(R.id.tv_otc_trade)
    }

    inner class MyFilter(private val originalData: ArrayList<OTCAssetBean.CoinMap>) : Filter() {
        /**
         * This runs on the Filter's worker thread and reads only the snapshot, never the live
         * `data`.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // The key is trimmed and lower-cased, so " BtC " becomes "btc" and matches both BTC
            // and WBTC.
            val key = constraint?.toString()?.trim()?.toLowerCase() ?: ""
            // An empty key returns the whole snapshot. A row whose coinSymbol is null never
            // matches a non-empty key.
            val list = if (TextUtils.isEmpty(key)) originalData
            else ArrayList(originalData.filter { it.coinSymbol?.toLowerCase()?.contains(key) == true })
            results.values = list
            results.count = list.size
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            @Suppress("UNCHECKED_CAST")
            listener?.getFilterData(ArrayList(results.values as ArrayList<OTCAssetBean.CoinMap>))
            notifyDataSetChanged()
        }
    }
}
