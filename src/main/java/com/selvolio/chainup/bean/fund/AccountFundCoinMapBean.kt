package com.selvolio.chainup.bean.fund

/** A coin of the spot account (key = coin name) with its balances. */
data class AccountFundCoinMapBean(val key: String, val fundCoinMapBean: FundCoinInfoBean)
