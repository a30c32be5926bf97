package com.selvolio.chainup.bean

/** The cash-flow filter's scenes: key ("" = all, "otc_transfer", "deposit_transfer", "deposit", ...) and its label. */
data class CashFlowTypeBean(val cenceList: ArrayList<CenceList>? = null) {
    data class CenceList(val key: String = "", val key_text: String = "")
}
