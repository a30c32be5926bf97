package com.selvolio.chainup.bean.fund

/** Cash-flow records. */
data class CashFlowBean(val financeList: List<Finance>? = null) {
    /**
     * Deposit / withdraw rows carry createdAt and symbol, transfer rows createTime, coinSymbol and
     * transactionType_text; status as the tab defines it.
     */
    data class Finance(
        val createdAt: String = "",
        val symbol: String = "",
        val amount: String = "",
        val statusText: String = "",
        val status: Int = 0,
        val createTime: String = "",
        val coinSymbol: String = "",
        val transactionType_text: String = ""
    )
}
