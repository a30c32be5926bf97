package com.selvolio.chainup.bean

import java.math.BigDecimal

/** The old asset list (getAssets): per coin the free and locked amounts and the total value. */
data class AssetsData(
    val list: MutableList<Assets> = arrayListOf(),
    val total_asset: String = "",
    val evaluate_asset: Amount = Amount()
) {
    data class Amount(val amount: String = "", val title: String = "")

    data class Assets(
        val coin: String = "",
        val normal: Amount = Amount(),
        val locked: Amount = Amount(),
        val totalMoney: BigDecimal = BigDecimal.ZERO
    )

    /** A coin's row in the local Assets table: status 1 = shown. */
    data class AssetsStatus(val name: String, var status: Int, val money: String)
}
