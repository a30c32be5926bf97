package com.selvolio.chainup.bean

/** Names of the coins that can be deposited. */
data class RechargeWithoutCoinData(val deposit_coin: ArrayList<String> = arrayListOf())
