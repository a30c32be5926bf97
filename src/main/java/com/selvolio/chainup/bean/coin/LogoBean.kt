package com.selvolio.chainup.bean.coin

/** Addresses of the logos the app shows. */
data class LogoBean(val userCenterLogo: String? = null, val loginLogo: String? = null, val marketLogo: String? = null)
