package com.selvolio.chainup.bean.coin

import java.io.Serializable

/** A trading pair: name "BASE/QUOTE", symbol lower-case "basequote", sort = display order; precisions and depth steps as the public info gives them. */
data class CoinMapBean(
    var symbol: String = "",
    var name: String = "",
    var sort: Int = 0,
    var isSelected: Boolean = false,
    var isAdd: Boolean = false,
    var pricePrecision: Int = 0,
    var volumePrecision: Int = 0,
    var depth: ArrayList<String>? = null
) : Serializable
