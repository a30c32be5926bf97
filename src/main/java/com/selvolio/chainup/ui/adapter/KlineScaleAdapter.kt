/*
 * Turns kline interval codes into display labels for the scale picker rows.
 */
package com.selvolio.chainup.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.util.StringUtils

class KlineScaleAdapter(data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_kline_scale, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        var text: String? = ""
        // Four codes get localized labels, for example "4h" becomes "4" plus the hour string. Any
        // other code, such as "15min", is shown unchanged.
        text = when (item) {
            "4h" -> "4" + StringUtils.getString(R.string.hour)
            "1day" -> StringUtils.getString(R.string.day)
            "1week" -> StringUtils.getString(R.string.week)
            "1month" -> StringUtils.getString(R.string.month)
            else -> item
        }
        helper?.setText(R.id.tv_scale, text)
    }
}
