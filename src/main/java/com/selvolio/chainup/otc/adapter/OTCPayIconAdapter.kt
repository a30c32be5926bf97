/*
 * Shows one payment method icon per row, loading each item's icon into the row's image view; a
 * null item passes a null icon to GlideUtils.loadImage.
 */
package com.selvolio.chainup.otc.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.otc.OTCCommdityBean
import com.selvolio.chainup.util.GlideUtils

/**
 *explain: 支付图标adapter
 */
class OTCPayIconAdapter(data: ArrayList<OTCCommdityBean.AdvertListBean.PaymentsList?>?)
    : BaseQuickAdapter<OTCCommdityBean.AdvertListBean.PaymentsList?, BaseViewHolder>(R.layout.item_otc_pay_icon_adapter, data) {
    override fun convert(helper: BaseViewHolder?, item: OTCCommdityBean.AdvertListBean.PaymentsList?) {
        GlideUtils.loadImage(mContext,item?.icon,helper?.getView<ImageView>(R.id.item_otc_icon))
    }
}
