/*
 * Holds one market's 24-hour ticker figures, which Gson fills from the JSON keys named in each
 * SerializedName annotation.
 */
package com.selvolio.chainup.bean.newhomepage

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and any key
 * missing from the JSON leaves its field at "--", an empty string or 0f. Note that close, name and
 * symbol default to empty rather than "--".
 */
data class HomepageTradeBean(
        @SerializedName("amount") //24小时成交量
        var amount: String = "--",
        @SerializedName("vol") //24小时成交额
        var vol: String = "--",
        @SerializedName("high") //24小时最高
        var high: String = "--",
        @SerializedName("low") //24小时最低
        var low: String = "--",
        @SerializedName("rose") //24小时涨跌比例  （0.31----31%)
        var rose: Float = 0f,
        @SerializedName("close") //最新成交价
        var close: String = "",
        @SerializedName("open") //开盘价
        var open: String = "--",
        @SerializedName("name") //非标准的SYMBOL
        var name: String = "",
        @SerializedName("symbol") // 标准SYMBOL
        var symbol: String = ""
)
