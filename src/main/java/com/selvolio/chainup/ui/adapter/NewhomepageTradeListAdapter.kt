/*
 * Binds home-page trade beans into item_new_home_page_trade rows. The "BASE/QUOTE" name becomes a
 * symbol label and a "/QUOTE" market label. The close price and its RateManager conversion fill
 * the asset and value fields, and rose fills a gains badge. The sign of rose then picks the badge
 * background and the text colours of both the price and the badge.
 */
package com.selvolio.chainup.ui.adapter

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.util.BigDecimalUtils

open class NewhomepageTradeListAdapter : BaseQuickAdapter<HomepageTradeBean?,BaseViewHolder> {
    constructor(data: ArrayList<HomepageTradeBean>) : super(R.layout.item_new_home_page_trade, data)

    override fun convert(helper: BaseViewHolder?, item: HomepageTradeBean?) {
        // "ADA/BTC" yields ["ADA", "BTC"], shown as "ADA" and "/BTC"; trailing empty pieces are
        // dropped before indexing.
        var split = item?.name!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        helper?.setText(R.id.item_new_home_page_trade_symbol, split[0])
        helper?.setText(R.id.item_new_home_page_trade_market, "/${split[1]}")
        // An empty or null close shows "--" in the price field, but the raw close is still passed
        // to RateManager below in either case.
        if (TextUtils.isEmpty(item?.close)) {
            helper?.setText(R.id.item_new_home_page_trade_assets, "--")
        } else {
            helper?.setText(R.id.item_new_home_page_trade_assets, BigDecimalUtils.showSNormal(item?.close))
        }
        val cnyByCoinName = RateManager.getCNYByCoinName(split[1], item?.close)
        helper?.setText(R.id.item_new_home_page_trade_value, cnyByCoinName)

        // Each branch below sets the same gains text from getRoseText and differs only in
        // backgrounds and colours.
        val floatValue = item?.rose
        // Above zero: green home-page badge, with green price and gains text.
        if (floatValue!!>0){
            helper?.setText(R.id.item_new_home_page_trade_gains, RateManager.getRoseText(floatValue))
            helper?.getView<View>(R.id.item_new_home_page_trade_gains)?.setBackgroundResource(R.drawable.bg_new_home_green_rose)
            helper?.getView<TextView>(R.id.item_new_home_page_trade_assets)
                    ?.setTextColor(ContextCompat.getColor(mContext, R.color.new_green))
            helper?.getView<TextView>(R.id.item_new_home_page_trade_gains)
                    ?.setTextColor(ContextCompat.getColor(mContext, R.color.new_green))
        }else if (floatValue==0f){
            helper?.setText(R.id.item_new_home_page_trade_gains, RateManager.getRoseText(floatValue))
            helper?.getView<View>(R.id.item_new_home_page_trade_gains)?.setBackgroundResource(R.drawable.bg_new_home_gray_rose)
            helper?.getView<TextView>(R.id.item_new_home_page_trade_assets)
                    ?.setTextColor(ContextCompat.getColor(mContext, R.color.gray))
            helper?.getView<TextView>(R.id.item_new_home_page_trade_gains)
                    ?.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        }else{
            helper?.setText(R.id.item_new_home_page_trade_gains, RateManager.getRoseText(floatValue))
            helper?.getView<View>(R.id.item_new_home_page_trade_gains)?.setBackgroundResource(R.drawable.bg_new_home_red_rose)
            helper?.getView<TextView>(R.id.item_new_home_page_trade_assets)
                    ?.setTextColor(ContextCompat.getColor(mContext, R.color.new_red))
            helper?.getView<TextView>(R.id.item_new_home_page_trade_gains)
                    ?.setTextColor(ContextCompat.getColor(mContext, R.color.new_red))
        }

    }

}
