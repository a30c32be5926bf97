package com.selvolio.chainup.otc.bean

/** A payment method: title, method key (account) and icon address. */
data class TempPayBean(val title: String, val account: String, val icon: String)
