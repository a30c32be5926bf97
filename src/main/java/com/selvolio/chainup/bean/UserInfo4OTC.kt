package com.selvolio.chainup.bean

/** An OTC dealer's profile (getUserIdInfo4OTC). identity: 1 followed, 2 not followed; times in ms. */
data class UserInfo4OTC(
    val identity: Int = 0,
    val otcNickName: String? = null,
    val registerTime: Long = 0,
    val complainNum: Int = 0,
    val completeOrders: Int = 0,
    val sucComplainNum: Int = 0,
    val otcOrderAvePaidTime: Long = 0,
    val trustScore: Double = 0.0,
    val mobileAuthStatus: Int = 0,
    val authLevel: Int = 0
)
