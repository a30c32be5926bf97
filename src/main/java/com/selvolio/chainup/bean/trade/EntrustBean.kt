/*
 * Holds one entrust (order) response parsed by Gson, with each property bound to a JSON key of the
 * same name. Prices, volumes and balances stay as strings, precisions and count are ints, and
 * orderList carries the individual Order entries.
 */
package com.selvolio.chainup.bean.trade

import com.google.gson.annotations.SerializedName

/**
 * Only pricePrecision, count and volumePrecision must be given when the constructor is called
 * directly. The string fields default to empty and orderList to an empty list.
 */
data class EntrustBean(

    /**
     * 价格精度
     */
    @SerializedName("pricePrecision")
    val pricePrecision: Int,
    /**
     * 价格
     */
    @SerializedName("price")
    val price: String = "",
    /**
     * 数量币种额度
     */
    @SerializedName("countCoinBalance")
    val countCoinBalance: String = "",
    /**
     * 最小成交量
     */
    @SerializedName("minVolume")
    val minVolume: String = "",

    /**
     * 最小成交价
     */
    @SerializedName("minPrice")
    val minPrice: String = "",



    /**
     * 数量
     */
    @SerializedName("count")
    val count: Int,
    /**
     * 订单集合
     */
    @SerializedName("orderList")
    val orderList: List<Order> = emptyList(),
    /**
     * 基础币种额度
     */
    @SerializedName("baseCoinBalance")
    val baseCoinBalance: String = "",
    /**
     * 数量精度
     */
    @SerializedName("volumePrecision")
    val volumePrecision: Int

)
