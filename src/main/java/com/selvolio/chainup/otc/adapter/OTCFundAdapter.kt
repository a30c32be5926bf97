/*
 * Shows the funds of each coin in the OTC asset list and lets the list be searched by coin key.
 * getFilter builds a MyFilter once, holding a copy of the rows shown at that moment.
 * performFiltering picks matching rows, and publishResults stores them in data, hands them to the
 * FilterListener and asks the list to redraw. setListener discards the filter, so the next search
 * copies the rows shown then. convert shows one block of the shared row layout and sets up buttons
 * that each check a coin flag before opening a screen.
 */
package com.selvolio.chainup.otc.adapter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.ui.newi.NewReChargeActivity
import com.selvolio.chainup.ui.newi.main1.WithdrawActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ToastUtils

/**
 *explain: otc中显示的fund列表adapter
 */
class OTCFundAdapter(data: ArrayList<AccountFundCoinMapBean>) :
    BaseQuickAdapter<AccountFundCoinMapBean, BaseViewHolder>(R.layout.item_asset_otc, data), Filterable {

    /**
     * Holds the latest filter result, replaced on every publishResults; before any search it is
     * the list given to the constructor.
     */
    var data = ArrayList<AccountFundCoinMapBean>()
    private var filter: MyFilter? = null
    private var listener: FilterListener? = null

    init {
        data.let {
            this.data = data
        }
    }

    /** Also drops the built filter, so the next search copies the rows shown then. */
    fun setListener(listener: FilterListener) {
        this.listener = listener
        filter = null
    }


    interface FilterListener {
        fun getFilterData(list: List<AccountFundCoinMapBean>)
    }

    /**
     * When built, the filter copies the rows shown then as its source. Later filter results never
     * become the source, so each search runs over the full list.
     */
    override fun getFilter(): Filter {
        if (filter == null) {
            // Copying mData means later changes to the shown rows do not reach this filter until
            // setListener clears it.
            filter = MyFilter(ArrayList(mData))
        }
        return filter?:MyFilter(data)
    }

    /**
     * Android's Filter runs performFiltering off the main thread and publishResults on it, so only
     * publishResults touches adapter state.
     */
    inner class MyFilter(originalData: ArrayList<AccountFundCoinMapBean>) : Filter() {

        private var originalData = ArrayList<AccountFundCoinMapBean>()

        init {
            originalData.let {
                this.originalData = originalData
            }
        }

        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            // Blank input returns the source list itself, not a copy, so the listener receives the
            // very list the filter keeps.
            if (TextUtils.isEmpty(constraint)) {
                results.values = originalData
                results.count = originalData.size
            } else {
                val filteredArr = arrayListOf<AccountFundCoinMapBean>()
                originalData.forEach {
                    // The match ignores case and looks for the text anywhere in the key; spaces
                    // and control characters are trimmed first, so " Bt " becomes "bt" and keeps a
                    // row keyed "BTC".
                    if (it.key.toLowerCase().contains(
                            constraint.toString().trim { it <= ' ' }.toLowerCase())
                    ) {
                        filteredArr.add(it)
                    }
                }
                results.values = filteredArr
                results.count = filteredArr.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            data = results.values as ArrayList<AccountFundCoinMapBean>
            if (listener != null) {
                listener?.getFilterData(data)
            }
            notifyDataSetChanged()
            notifyItemRangeChanged(0, data.size)
        }
    }


    override fun convert(helper: BaseViewHolder?, item: AccountFundCoinMapBean?) {
        // In setGone true shows a view and false hides it, so of the three blocks in the row only
        // the bb block stays visible.
        helper?.setGone(R.id.item_asset_4_bb, true)
        helper?.setGone(R.id.item_asset_4_otc, false)
        helper?.setGone(R.id.item_asset_4_bibao, false)
        if (!PublicInfoManager.isOTCOpen()) {
            helper?.setGone(R.id.im_convert_4_bb_layout, false)
        }
        GlideUtils.loadCoinIcon(mContext, item?.fundCoinMapBean?.coinName, helper?.getView<ImageView>(com.chainup.exchange.MCOIN.R.id.iv_coin))
        helper?.setText(com.chainup.exchange.MCOIN.R.id.tv_coin_name, item?.fundCoinMapBean?.coinName)
        helper?.setText(R.id.tv_normal_balance, BigDecimalUtils.showSNormal(item?.fundCoinMapBean?.normalBalance))
        helper?.setText(R.id.tv_lock_balance, BigDecimalUtils.showSNormal(item?.fundCoinMapBean?.lockBalance))
        // The trade button is only registered here, so its tap goes to the adapter's child-click
        // listener.
        helper?.addOnClickListener(R.id.btn_trade)
        // Listeners are set on every bind, so each tap acts on the item bound last. Transfer opens
        // only when the coin looked up by name has otcOpen == 1; an unknown coin or a null item
        // shows the toast.
        helper?.getView<View>(R.id.btn_convert)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (PublicInfoManager.getCoinByName(item?.fundCoinMapBean?.coinName?:"")?.otcOpen == 1) {
                    OTCTransferActivity.newIntent(mContext, item?.fundCoinMapBean?.coinName?:"", false)
                } else {
                    ToastUtils.showToast(mContext.getString(R.string.otc_not_open_transfer))
                }

            }
        })
        // Recharge and withdraw follow the same rule: only a flag of exactly 1 opens the screen.
        // Recharge passes just the coin name, while withdraw passes the whole coin bean under
        // "bean".
        helper?.getView<View>(R.id.tv_recharge)?.setOnClickListener {
            if (item?.fundCoinMapBean?.depositOpen == 1){
                val intent = Intent(mContext, NewReChargeActivity::class.java)
                intent.putExtra("coinName", item?.fundCoinMapBean?.coinName)
                mContext.startActivity(intent)
            } else {
                ToastUtils.showToast(mContext.getString(R.string.warn_no_support_recharge))
            }
        }
        helper?.getView<View>(R.id.tv_withdraw)?.setOnClickListener {
            if (item?.fundCoinMapBean?.withdrawOpen == 1) {
                val intent = Intent(mContext, WithdrawActivity::class.java)
                intent.putExtra("bean", item?.fundCoinMapBean)
                mContext.startActivity(intent)
            }else{
                ToastUtils.showToast(mContext.getString(R.string.warn_no_support_withdraw))
            }
        }
    }
}
