/*
 * Holds an account's asset overview as read by Gson: a map of per-coin information plus the total
 * balance and its currency symbol, with empty defaults for each.
 */
package com.selvolio.chainup.bean.fund

import com.google.gson.annotations.SerializedName

/**
 * 资产总览
 */
data class AccountInfo(
    /**账户所有币种信息*/
    @SerializedName("allCoinMap")
    val allCoinMap: LinkedHashMap<String, FundCoinInfoBean> = linkedMapOf(),
    /**账户总资产折合货币符号*/
    @SerializedName("totalBalanceSymbol")
    val totalBalanceSymbol: String = "",
    /**账户总资产折合*/
    @SerializedName("totalBalance")
    val totalBalance: String = ""
) {
    /**
     * The map prints through LinkedHashMap's own toString, so coins appear in insertion order, and
     * both strings are wrapped in single quotes.
     */
    override fun toString(): String {
        return "AccountInfo(allCoinMap=$allCoinMap, totalBalanceSymbol='$totalBalanceSymbol', totalBalance='$totalBalance')"
    }
}
