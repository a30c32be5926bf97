package com.selvolio.chainup.bean

/** The user's OTC orders (byStatus4OTC). */
data class OTCOrderBean(val orderList: ArrayList<Order> = arrayListOf()) {
    /** side "BUY" or other; online 1 = the other party is online; createTime in ms. */
    data class Order(
        val sequence: String = "",
        val side: String = "",
        val status: Int = 0,
        val type: String? = null,
        val statusText: String? = null,
        val otcNickName: String? = null,
        val imageUrl: String? = null,
        private val online: Int = 0,
        val createTime: Long? = null,
        val totalPrice: String? = null,
        val coinSymbol: String? = null
    ) {
        fun isOnline(): Int = online
    }
}
