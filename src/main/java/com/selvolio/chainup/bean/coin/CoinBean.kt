package com.selvolio.chainup.bean.coin

/**
 * A coin of the public info's coinList. otcOpen 1 = traded on the OTC desk, depositOpen "1" = deposits
 * on; tagType 1 / 2 = withdrawals take an optional / required tag; tokenBase = the chain it runs on.
 */
data class CoinBean(
    val name: String = "",
    val sort: Int = 0,
    val showPrecision: Int = 2,
    val otcOpen: Int = 0,
    val depositOpen: String = "",
    val tokenBase: String = "",
    val tagType: Int = 0
)
