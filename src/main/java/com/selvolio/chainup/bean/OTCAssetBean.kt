/*
 * Gson-mapped asset response holding a list of per-coin entries, a total balance, and the symbol
 * that total is given in. Amounts stay as the strings received. Every outer parameter has a
 * default, so Kotlin generates a no-argument constructor and fields absent from the JSON keep
 * those defaults.
 */
package com.selvolio.chainup.bean

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * @get:Description: 币法币资产接口实体类
 */
data class OTCAssetBean(@SerializedName(value = "allCoinMap")
                        val allCoinMap: ArrayList<CoinMap> = arrayListOf(),
                        @SerializedName(value = "totalBalanceSymbol")
                        val totalBalanceSymbol: String = "",
                        @SerializedName(value = "totalBalance")
                        val totalBalance: String = "") {

    /**
     * Per-coin entry. Because checked has no default, CoinMap has no no-argument constructor, so
     * Gson creates it without calling a constructor, and absent fields stay at JVM zero values
     * rather than the declared defaults.
     */
    data class CoinMap(@SerializedName(value = "coinSymbol")
                       val coinSymbol: String = "",
                       @SerializedName(value = "normal")
                       val normal: String = "",
                       @SerializedName(value = "exNormal")
                       val exNormal: String = "",
                       @SerializedName(value = "lock")
                       val lock: String = "",
                       @SerializedName(value = "exLock")
                       val exLock: String = "",
                       @SerializedName(value = "total_balance")
                       val total_balance: String = "",
                       @SerializedName(value = "btcValuation")
                       val btcValuation: String = "",
                       @SerializedName(value = "exchangeNormal")
                       val exchangeNormal: Double = 0.0,
                       @SerializedName(value = "checked")
                       val checked: Boolean)
}
