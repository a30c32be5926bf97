package com.selvolio.chainup.bean.trade

import java.io.Serializable

/**
 * A spot order. side "BUY" or other; status 0/1 unfinished, 2 complete, 3 partly filled, 4 cancelled,
 * 5 cancelling, 6 error; type 2 = market order; timeLong in ms.
 */
data class Order(
    val id: Int = 0,
    val side: String = "",
    val createdAt: String = "",
    val timeLong: Long = 0,
    val status: Int = 0,
    val statusText: String = "",
    val baseCoin: String = "",
    val countCoin: String = "",
    val price: String = "",
    val volume: String = "",
    val dealVolume: String = "",
    val remainVolume: String = "",
    val avgPrice: String = "",
    val totalPrice: String = "",
    val type: Int = 0
) : Serializable
