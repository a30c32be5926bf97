/*
 * Holds the detail of one OTC advertisement as Gson reads it from JSON, with its accepted payment
 * methods as a nested list. Some parameters in both classes have no default, so neither class gets
 * a no-argument constructor; Gson then builds instances without running the constructor, and the
 * declared defaults apply only when Kotlin code constructs them.
 */
package com.selvolio.chainup.otc.bean

import com.google.gson.annotations.SerializedName

/**
 * Each property is bound to its JSON key by SerializedName; only statusText differs from its key,
 * status_text.
 */
data class OTCADDetailBean(
    @SerializedName("currentUserBanlance")
    val currentUserBanlance: Double = 0.0,
    @SerializedName("side")
    val side: String = "",
    @SerializedName("otcNickName")
    val otcNickName: String = "",
    @SerializedName("creditGrade")
    val creditGrade: Double = 0.0,
    @SerializedName("payments")
    val payments: List<Payment> = listOf(),
    @SerializedName("description")
    val description: String = "",
    @SerializedName("minTrade")
    val minTrade: Double = 0.0,
    @SerializedName("loginStatus")
    val loginStatus: Int,
    @SerializedName("payCoin")
    val payCoin: String = "",
    @SerializedName("volumeBalance")
    val volumeBalance: Double = 0.0,
    @SerializedName("limitTime")
    val limitTime: Int,
    @SerializedName("dealVolume")
    val dealVolume: Int,
    @SerializedName("price")
    val price: Double = 0.0,
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    @SerializedName("maxTrade")
    val maxTrade: Double = 0.0,
    @SerializedName("tip")
    val tip: String = "",
    @SerializedName("status_text")
    val statusText: String = "",
    @SerializedName("completeOrders")
    val completeOrders: Int,
    @SerializedName("turnover")
    val turnover: Double = 0.0,
    @SerializedName("coin")
    val coin: String = "",
    @SerializedName("status")
    val status: Int
) {
    /**
     * numberCode is typed Any, so Gson keeps whatever JSON type arrives, for example a number as
     * Double or text as String.
     */
    data class Payment(
        @SerializedName("key")
        val key: String = "",
        @SerializedName("title")
        val title: String = "",
        @SerializedName("icon")
        val icon: String = "",
        @SerializedName("account")
        val account: String = "",
        @SerializedName("used")
        val used: Boolean,
        @SerializedName("numberCode")
        val numberCode: Any,
        @SerializedName("open")
        val open: Boolean
    )
}
