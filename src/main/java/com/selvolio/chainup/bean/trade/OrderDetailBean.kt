package com.selvolio.chainup.bean.trade

/** The trades of a spot order. */
class OrderDetailBean(val tradeList: List<Trade> = emptyList()) {
    data class Trade(val ctime: String = "", val price: String = "", val volume: String = "", val dealPrice: String = "",
                     val fee: String = "")
}
