package com.selvolio.chainup.bean.coin

import java.io.Serializable

/** A trading pair: name "BASE/QUOTE", symbol lower-case "basequote", sort = display order. */
data class CoinMapBean(
    var symbol: String = "",
    var name: String = "",
    var sort: Int = 0,
    var isSelected: Boolean = false,
    var isAdd: Boolean = false
) : Serializable
