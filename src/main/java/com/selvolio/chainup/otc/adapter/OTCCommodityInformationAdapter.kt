package com.selvolio.chainup.otc.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.otc.OTCCommdityBean
import com.selvolio.chainup.util.GlideUtils

/**
 * One advert of the OTC hall for the coin [marketName]: advertiser, price, amount left, limits, payment
 * icons, and the buy / sell button (a child click, answered by OTCCommodityInformationFragment).
 */
class OTCCommodityInformationAdapter(
    data: ArrayList<OTCCommdityBean.AdvertListBean>,
    private val marketName: String
) : BaseQuickAdapter<OTCCommdityBean.AdvertListBean, BaseViewHolder>(R.layout.item_otc_commodity_information, data) {

    override fun convert(helper: BaseViewHolder?, item: OTCCommdityBean.AdvertListBean?) {
        helper ?: return
        item ?: return
        GlideUtils.loadImage4OTC(mContext, item.imageUrl, helper.getView(R.id.iv_advert_user))
        helper.setText(R.id.tv_advert_nickname, item.otcNickName)
        helper.setText(R.id.tv_advert_orders, "${item.completeOrders}")
        helper.setText(R.id.tv_advert_price, "${item.price} ${item.payCoin}")
        helper.setText(R.id.tv_advert_volume, "${item.volumeBalance} $marketName")
        helper.setText(R.id.tv_advert_limit, "${item.minTrade}-${item.maxTrade} ${item.payCoin}")
        // The advertiser's side: a SELL advert is bought from, a BUY advert is sold into.
        helper.setText(
            R.id.btn_advert_trade,
            mContext.getString(if (item.side == "BUY") R.string.otc_sell else R.string.otc_advert_buy)
        )
        val icons = helper.getView<RecyclerView>(R.id.rv_advert_payments)
        icons.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        icons.adapter = OTCPayIconAdapter(ArrayList<OTCCommdityBean.AdvertListBean.PaymentsList?>(item.payments))
        helper.addOnClickListener(R.id.btn_advert_trade)
    }
}
