/*
 * Shows one deposit per row with a status line colored by status code. The amount and released
 * amount are formatted by BigDecimalUtils and set in a fixed light color through inline HTML. The
 * start and end times are formatted as yyyy-MM-dd HH:mm:ss.
 */
package com.selvolio.chainup.ui.adapter

import android.support.v4.content.ContextCompat
import android.text.Html
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositDetailBean
import com.selvolio.chainup.util.BigDecimalUtils

class DepositDetailAdapter(data: ArrayList<DepositDetailBean.DepositBean>) :
    BaseQuickAdapter<DepositDetailBean.DepositBean, BaseViewHolder>(
        R.layout.item_deposit_detail_adapter,
        data
    ) {

    override fun convert(helper: BaseViewHolder?, item: DepositDetailBean.DepositBean?) {
        // Status 0, 1 and 2 each pick a color; any other value keeps whatever color the recycled
        // row last had.
        when (item?.status) {
            0 -> helper?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.main_color))
            1 -> helper?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.new_green))
            2 -> helper?.setTextColor(R.id.tv_status, ContextCompat.getColor(mContext, R.color.white))
        }
        // A null item or statusText is concatenated as the text null after the label.
        helper?.setText(R.id.tv_status, mContext.getString(R.string.other_state) + ": " + item?.statusText)
        helper?.setText(
            R.id.tv_amount,
            Html.fromHtml(
                mContext.getString(R.string.deposit_detail_amount) + " <font color='#CBD3E4'>" + BigDecimalUtils.showDNormal(
                    item?.amount
                ).toString() + "</font>"
            )
        )
        helper?.setText(
            R.id.tv_release,
            Html.fromHtml(
                mContext.getString(R.string.deposit_detail_release) + " <font color='#CBD3E4'>" + BigDecimalUtils.showDNormal(
                    item?.unlocked_amount
                ).toString() + "</font>"
            )
        )
        // Both dates are forced non-null, so a null item, startDate or expireDate throws here.
        helper?.setText(R.id.tv_begin_time, mContext.getString(R.string.new_cash_flow_begin_time) + " " + DateUtils.longToString("yyyy-MM-dd HH:mm:ss", item?.startDate!!))
        helper?.setText(R.id.tv_end_time, mContext.getString(R.string.deposit_detail_end_time) + " " + DateUtils.longToString("yyyy-MM-dd HH:mm:ss", item?.expireDate!!))
    }
}
