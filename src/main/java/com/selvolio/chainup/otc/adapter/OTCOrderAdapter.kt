/*
 * Binds one OTC order per row: the counterparty's avatar, online mark and nickname, a direction
 * label coloured by side, and the creation time, status, total price and coin symbol.
 */
package com.selvolio.chainup.otc.adapter

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.OTCOrderBean
import com.selvolio.chainup.util.GlideUtils

class OTCOrderAdapter(data: ArrayList<OTCOrderBean.Order>) : BaseQuickAdapter<OTCOrderBean.Order, BaseViewHolder>(R.layout.item_order_otc, data) {
    override fun convert(helper: BaseViewHolder?, item: OTCOrderBean.Order?) {
        GlideUtils.loadImage4OTC(mContext, item?.imageUrl, helper?.getView(R.id.iv_user))
        helper?.setGone(R.id.iv_user_onlive, item?.isOnline() == 1)
        helper?.setText(com.chainup.exchange.MCOIN.R.id.tv_nickname, item?.otcNickName)
        // Only side "BUY" turns the label green; any other value, null included, gives red. The
        // label text comes from type, not side.
        if (item?.side == "BUY") {
            helper?.setTextColor(com.chainup.exchange.MCOIN.R.id.tv_orientation, ContextCompat.getColor(mContext, R.color.green))
        }else {
            helper?.setTextColor(com.chainup.exchange.MCOIN.R.id.tv_orientation, ContextCompat.getColor(mContext, R.color.red))
        }
        helper?.setText(com.chainup.exchange.MCOIN.R.id.tv_orientation, item?.type)
        // A null createTime throws here; otherwise it is formatted with the full date and seconds
        // pattern.
        helper?.setText(com.chainup.exchange.MCOIN.R.id.tv_time, DateUtils.longToString("yyyy-MM-dd HH:mm:ss", item?.createTime!!))
        helper?.setText(com.chainup.exchange.MCOIN.R.id.tv_status, item?.statusText)
        helper?.setText(com.chainup.exchange.MCOIN.R.id.tv_total_price, item?.totalPrice)
        helper?.setText(R.id.tv_coinSymbol, item?.coinSymbol)
    }
}
