/*
 * Describes one spot order and the trades that filled it. Every amount is a title/amount pair of
 * strings, and each field has an empty or zero default, so a missing field still yields an object.
 */
package com.selvolio.chainup.bean

/** One spot order and its trades (getEntrustOrderDetail); times in ms. */
data class EntrustDetailData(val order_info: OrderInfo = OrderInfo(), val trade_list: List<Trade> = arrayListOf()) {
    data class Amount(val title: String = "", val amount: String = "")

    data class OrderInfo(
        val created_at: Long = 0,
        val status: Int = 0,
        val side: String = "",
        val side_msg: String = "",
        val price: Amount = Amount(),
        val volume: Amount = Amount(),
        val deal_volume: Amount = Amount(),
        val age_price: Amount = Amount(),
        val total_price: Amount = Amount()
    )

    /**
     * The fee's coin comes separately as fee_coin, beside deal_fee.
     */
    data class Trade(
        val created_at: Long = 0,
        val price: Amount = Amount(),
        val volume: Amount = Amount(),
        val deal_fee: Amount = Amount(),
        val fee_coin: String = "",
        val status: Int = 0
    )
}
