/*
 * Binds home-page trade beans into the same item_market_detail_new row layout used for market
 * ticks, with home-page colours for the bottom line and coin name. convert skips null items and
 * empty names, then applies the two colours. Only when the name holds a slash does it fill coin,
 * market, volume, rose, close and converted price, then colour the row by the sign of rose.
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

open class NewHomepageMarketAdapter : BaseQuickAdapter<HomepageTradeBean?, BaseViewHolder> {
    constructor(data: ArrayList<HomepageTradeBean>) : super(R.layout.item_market_detail_new, data)


    override fun convert(helper: BaseViewHolder?, tick: HomepageTradeBean?) {
        tick ?: return
        val name = tick.name
        if (TextUtils.isEmpty(name)) return

        // These two colours are set before the slash check, so a name without "/" still gets them
        // while every other field is left as the view holder already had it.
        helper?.setBackgroundColor(R.id.item_view_market_line, ContextCompat.getColor(mContext, R.color.new_home_bottom_color))  //底部线条的颜色
        helper?.setTextColor(R.id.tv_coin_name, ContextCompat.getColor(mContext, R.color.otc_bottom_text))

        if (tick.name.contains("/")) {
            val splitS = tick.name.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            helper?.setText(R.id.tv_coin_name, splitS[0])
            helper?.setText(R.id.tv_market_name, "/" + splitS[1])
            if (TextUtils.isEmpty(tick.vol)) {
                helper?.setText(R.id.tv_volume, mContext.getString(R.string.vol_24h) + "--")
            } else {
                helper?.setText(R.id.tv_volume, mContext.getString(R.string.vol_24h) + BigDecimalUtils.formatNumber(tick.vol))
            }
            // rose is a Float here, compared against 0f below, and it is passed to
            // RateManager.getRoseText without any parsing.
            val rose = tick.rose
            helper?.setText(R.id.tv_rose, RateManager.getRoseText(rose))

            if (TextUtils.isEmpty(tick.close)) {
                helper?.setText(R.id.tv_close_price, "--")
            } else {
                helper?.setText(R.id.tv_close_price, BigDecimalUtils.showSNormal(tick.close))
            }
            // splitS[1] is the quote currency, e.g. "ETH" for "XRP/ETH", and it is used with the
            // close string to get the converted price text.
            val cnyByCoinName = RateManager.getCNYByCoinName(splitS[1], tick.close)
            helper?.setText(R.id.tv_close_price_rmb, cnyByCoinName)
            // The sign of rose picks the style: above zero is green, exactly 0f is gray with the
            // main font colour, and otherwise red. Each branch sets both the badge background and
            // the close price colour.
            if (rose > 0) {
                helper?.getView<View>(R.id.tv_rose)?.setBackgroundResource(R.drawable.bg_green_rose)
                helper?.getView<TextView>(R.id.tv_close_price)?.setTextColor(ContextCompat.getColor(mContext, R.color.new_green))
            } else if (rose == 0f) {
                helper?.getView<View>(R.id.tv_rose)?.setBackgroundResource(R.drawable.bg_new_home_gray_rose)
                helper?.getView<TextView>(R.id.tv_close_price)?.setTextColor(ContextCompat.getColor(mContext, R.color.main_font_color))
            } else {
                helper?.getView<View>(R.id.tv_rose)?.setBackgroundResource(R.drawable.bg_red_rose)
                helper?.getView<TextView>(R.id.tv_close_price)?.setTextColor(ContextCompat.getColor(mContext, R.color.new_red))
            }

        }
    }
}
