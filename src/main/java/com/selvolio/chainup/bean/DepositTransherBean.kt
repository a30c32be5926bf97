package com.selvolio.chainup.bean

/** Balances after a spot -> deposit transfer. */
data class DepositTransherBean(val exchangeBalance: String? = null, val depositBalance: String? = null)
