/*
 * Lists coin deposit balances in a shared asset row layout and lets the list be searched by coin
 * symbol. Each row shows an icon, the coin name, and the normal and locked balances. Its trade
 * button opens DepositActivity, and its convert button is reported through the adapter's child
 * click callback. A search goes through getFilter: MyFilter matches symbols against the query on
 * Filter's worker thread. publishResults then stores the matches in data, passes them to the
 * registered FilterListener and refreshes the rows.
 */
package com.selvolio.chainup.ui.adapter

import android.text.TextUtils
import android.view.View
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositAssetBean
import com.selvolio.chainup.ui.newi.DepositActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils

/**
 * 币包
 */
class AssetBibaoAdapter(data: ArrayList<DepositAssetBean.DepositCoinMap>) :
    BaseQuickAdapter<DepositAssetBean.DepositCoinMap, BaseViewHolder>(R.layout.item_asset_otc, data),
    Filterable {

    /**
     * Built lazily by getFilter and reused for later searches until setListener clears it.
     */
    private var filter: MyFilter? = null

    /**
     * Starts as the constructor list and is replaced by each published filter result.
     */
    var data = data

    /**
     * The filter is built from a copy of the rows shown when it is built. Later searches run
     * over that list, never over the filtered result now held in data.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = MyFilter(ArrayList(mData))
        }
        return filter ?: MyFilter(data)
    }

    private var listener: FilterListener? = null

    /** Also drops the built filter, so the next search copies the rows shown then. */
    fun setListener(listener: FilterListener) {
        this.listener = listener
        filter = null
    }

    override fun convert(helper: BaseViewHolder?, item: DepositAssetBean.DepositCoinMap?) {
        // The layout holds sections for several asset kinds, and only the bibao section is made
        // visible.
        helper?.setGone(R.id.item_asset_4_bb, false)
        helper?.setGone(R.id.item_asset_4_otc, false)
        helper?.setGone(R.id.item_asset_4_bibao, true)
        GlideUtils.loadCoinIcon(
            mContext,
            item?.coinSymbol,
            helper?.getView<ImageView>(R.id.iv_coin)
        )
        helper?.setText(R.id.tv_coin_name, item?.coinSymbol)

        // The trade button shows whenever depositBalance is not exactly 0.0, including when it is
        // null; a balance of 0.0 hides it.
        helper?.setGone(R.id.im_trade_4_bibao_layout, item?.depositBalance != 0.0)
        helper?.setText(R.id.tv_normal_balance, BigDecimalUtils.showSNormal(item?.depositBalance))
        helper?.setText(R.id.tv_lock_balance, BigDecimalUtils.showSNormal(item?.lockBalance))

        helper?.addOnClickListener(R.id.im_convert_4_bibao_layout)

        helper?.getView<View>(R.id.im_trade_4_bibao_layout)?.setOnClickListener {
            // Both item and coinSymbol are forced non-null, so a row without a symbol throws when
            // tapped.
            DepositActivity.newIntent(mContext, item!!.coinSymbol!!)
        }
    }

    interface FilterListener {
        fun getFilterData(list: ArrayList<DepositAssetBean.DepositCoinMap>)
    }

    inner class MyFilter(private var originalData: ArrayList<DepositAssetBean.DepositCoinMap>) : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {

            val filterResults = FilterResults()
            // An empty query returns the whole copied list, which undoes any earlier narrowing.
            if (TextUtils.isEmpty(constraint)) {
                filterResults.values = originalData
                filterResults.count = originalData.size
                return filterResults
            } else {
                val filterDataList = ArrayList<DepositAssetBean.DepositCoinMap>()
                originalData.let { data ->
                    for (list in data) {
                        // The match is a case-insensitive substring test on the trimmed query: "
                        // bt " keeps BTC and WBTC but not ETH. A null coinSymbol throws.
                        if (list.coinSymbol!!.toLowerCase().contains(constraint.toString().trim { it <= ' ' }.toLowerCase())) {
                            filterDataList.add(list)
                        }
                    }

                    filterResults.values = filterDataList
                    filterResults.count = filterDataList.size
                }
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            data = results.values as ArrayList<DepositAssetBean.DepositCoinMap>
            listener?.getFilterData(data)
            notifyDataSetChanged()
            notifyItemRangeChanged(0, data.size)
        }
    }

}
