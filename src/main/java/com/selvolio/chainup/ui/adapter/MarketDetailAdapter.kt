/*
 * Binds market tick rows for a RecyclerView. convert splits each tick's "BASE/QUOTE" name into
 * coin and market labels, then fills volume, rose, close price and a converted price from
 * RateManager. It then colours the rose badge and the price by the sign of rose. A tick whose name
 * is empty or has no slash leaves the row unbound.
 */
package com.selvolio.chainup.ui.adapter

import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.util.BigDecimalUtils

/**
 * Top-level, so the whole file can use it; it holds the simple class name and serves as the log
 * tag in convert.
 */
val TAG = MarketDetailAdapter::class.java.simpleName

class MarketDetailAdapter : BaseQuickAdapter<QuotesData.Tick,BaseViewHolder>{

    /**
     * Every row inflates item_market_detail_new, and the list passed in becomes the adapter's
     * backing data.
     */
    constructor(data:ArrayList<QuotesData.Tick>):super(R.layout.item_market_detail_new,data){

    }



    override fun convert(helper: BaseViewHolder?, tick: QuotesData.Tick?) {
        Log.d(TAG,"======Tick======${tick?.toString()}")
        val name = tick?.name
        if (TextUtils.isEmpty(name)) return
        if (tick?.name?.contains("/")!!) {
            // "BTC/USDT" gives ["BTC", "USDT"]; dropLastWhile only trims trailing empty pieces, so
            // "BTC/USDT/" also ends as two parts.
            val splitS = name!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            helper?.setText(R.id.tv_coin_name, splitS[0])
            helper?.setText(R.id.tv_market_name, "/" + splitS[1])
            helper?.setBackgroundColor(R.id.item_view_market_line,
                    ContextCompat.getColor(mContext, R.color.market_bottom_color))
            if (TextUtils.isEmpty(tick?.vol)) {
                helper?.setText(R.id.tv_volume, mContext.getString(R.string.vol_24h) + "--")
            } else {
                helper?.setText(R.id.tv_volume, mContext.getString(R.string.vol_24h) + BigDecimalUtils.formatNumber(tick?.vol))
            }
            // Parsed once and reused both for the badge text and for choosing the colour branch
            // below.
            val rose = tick?.rose!!.toDouble()
            helper?.setText(R.id.tv_rose, RateManager.getRoseText(rose))

            if (TextUtils.isEmpty(tick?.close)) {
                helper?.setText(R.id.tv_close_price, "--")
            } else {
                helper?.setText(R.id.tv_close_price, BigDecimalUtils.showSNormal(tick?.close))
            }
            // The quote part (splitS[1], e.g. "USDT") and the raw close string go to RateManager,
            // and its result fills the converted-price field as returned.
            val cnyByCoinName = RateManager.getCNYByCoinName(splitS[1], tick?.close)

            helper?.setText(R.id.tv_close_price_rmb, cnyByCoinName)
            // Positive rose gives a green badge and price; exactly 0.0 gives gray with the main
            // font colour; anything else gives red. Each branch sets both views, so a reused row
            // takes the new colours.
            if (rose > 0) {
                helper?.getView<View>(R.id.tv_rose)?.setBackgroundResource(R.drawable.bg_green_rose)
                helper?.getView<TextView>(R.id.tv_close_price)?.setTextColor(ContextCompat.getColor(mContext, R.color.new_green))
            } else if (rose == 0.0) {
                helper?.getView<View>(R.id.tv_rose)?.setBackgroundResource(R.drawable.bg_new_home_gray_rose)
                helper?.getView<TextView>(R.id.tv_close_price)?.setTextColor(ContextCompat.getColor(mContext, R.color.main_font_color))
            } else {
                helper?.getView<View>(R.id.tv_rose)?.setBackgroundResource(R.drawable.bg_red_rose)
                helper?.getView<TextView>(R.id.tv_close_price)?.setTextColor(ContextCompat.getColor(mContext, R.color.new_red))
            }

        }
    }
}
