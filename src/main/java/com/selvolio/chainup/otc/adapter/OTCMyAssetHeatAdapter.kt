/*
 * Renders one summary card per asset account. The card colour comes from matching the title
 * against the localized names of the fiat and coin accounts. The card then shows the total
 * balance, a label naming its symbol, and the fiat value from RateManager.
 */
package com.selvolio.chainup.otc.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.otc.bean.OTCMyAssetBean
import com.selvolio.chainup.util.BigDecimalUtils

class OTCMyAssetHeatAdapter(data: ArrayList<OTCMyAssetBean>) : BaseQuickAdapter<OTCMyAssetBean, BaseViewHolder>(R.layout.item_otc_my_asset_heat, data) {
    override fun convert(helper: BaseViewHolder?, item: OTCMyAssetBean?) {
        val cardView = helper?.getView<View>(R.id.activity_my_asset_total_asset_layout) as CardView
        // Titles are compared with strings in the current locale, so a title in another language
        // falls through to the last colour.
        if (item?.title == mContext.getString(R.string.otc_fabi_account)) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.otc_asset_4))
        } else if (item?.title == mContext.getString(R.string.otc_bibi_account)) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.otc_asset))
        } else {
            cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.item_4_bibao_bg))
        }

        helper?.setText(R.id.activity_my_asset_total_asset_title, item?.title)
        helper?.setText(R.id.activity_my_asset, if(item?.totalBalance.isNullOrEmpty()) "0" else BigDecimalUtils.showSNormal(item?.totalBalance?.toDouble()))
        // The literal "BTC" in the string is swapped for the balance symbol. A null symbol throws
        // on this line and the next; a null balance has no fiat value, shown as "--".
        helper?.setText(R.id.activity_my_asset_total_asset_content, mContext.getString(R.string.otc_all_money_num).replace("BTC", item?.totalBalanceSymbol!!))
        helper?.setText(R.id.activity_my_asset_tv_assets_rmb, RateManager.getCNYByCoinName(item?.totalBalanceSymbol!!, item?.totalBalance))


    }
}
