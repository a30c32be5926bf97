package com.selvolio.chainup.bean

/** Deposit ("bibao") records. */
class DepositDetailBean {
    /** startDate / expireDate in ms. */
    data class DepositBean(
        val status: Int? = null,
        val statusText: String? = null,
        val amount: String? = null,
        val unlocked_amount: String? = null,
        val startDate: Long? = null,
        val expireDate: Long? = null
    )
}
