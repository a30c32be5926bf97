package com.selvolio.chainup.bean

/** Spot orders as the old order-record screen lists them. */
class EntrustData {
    data class Amount(val title: String = "", val amount: String = "")
    data class Label(val title: String = "")

    /** side "BUY" or other; created_at in ms. */
    data class Entrust(
        val id: Int = 0,
        val side: String = "",
        val side_msg: String = "",
        val label: Label = Label(),
        val created_at: Long = 0,
        val price: Amount = Amount(),
        val volume: Amount = Amount(),
        val deal_volume: Amount = Amount(),
        val age_price: Amount = Amount(),
        val status: Int = 0
    )
}
