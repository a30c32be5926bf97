/*
 * Describes the JSON shape of an OTC advert listing for Gson: a total under the key count plus a
 * list of adverts, each with its price, trade limits, trader details and payment methods. Gson
 * fills each field by matching its @SerializedName key.
 */
package com.selvolio.chainup.bean.otc

import com.google.gson.annotations.SerializedName

/**
 * The JSON key count lands in the property named volume. Because volume has no default, Kotlin
 * emits no no-argument constructor, so Gson builds instances without running the advertList
 * default.
 */
data class OTCCommdityBean (
        @SerializedName("count")
        val volume: Int,
        @SerializedName("advertList")
        val advertList: ArrayList<AdvertListBean> = arrayListOf()
) {

    /**
     * Every parameter has a default, so Kotlin emits a no-argument constructor and any key missing
     * from the JSON keeps its default.
     */
    data class AdvertListBean (
            @SerializedName("volume")
            val volume: Double = 0.0,
            @SerializedName("volumeBalance")
            val volumeBalance: Double = 0.0,
            @SerializedName("side")
            val side: String = "",
            @SerializedName("otcNickName")
            val otcNickName: String = "",
            @SerializedName("isBlockTrade")
            val isBlockTrade: String = "",
            @SerializedName("price")
            val price: Double = 0.0,
            @SerializedName("payCoin")
            val payCoin: String = "",
            @SerializedName("imageUrl")
            val imageUrl: String = "",
            @SerializedName("creditGrade")
            val creditGrade: Double = 0.0,
            @SerializedName("maxTrade")
            val maxTrade: Double = 0.0,
            @SerializedName("payments")
            val payments: ArrayList<PaymentsList> = arrayListOf(),
            @SerializedName("minTrade")
            val minTrade: Double = 0.0,
            @SerializedName("userId")
            val userId: Int = 0,
            @SerializedName("advertId")
            val advertId: Int = 0,
            @SerializedName("completeOrders")
            val completeOrders: Int = 0,
            @SerializedName("loginStatus")
            val loginStatus: Int = 0,
            @SerializedName("sideText")
            val sideText: String = "") {
        /**
         * used and open lack defaults, so this class has no no-argument constructor for Gson.
         */
        data class PaymentsList(
                @SerializedName("key")
                val key: String = "",
                @SerializedName("title")
                val title: String = "",
                @SerializedName("account")
                val account: String = "",
                @SerializedName("numberCode")
                val numberCode: String = "",
                @SerializedName("icon")
                val icon: String = "",
                @SerializedName("used")
                val used: Boolean ,
                @SerializedName("open")
                val open: Boolean
        )
    }
}
