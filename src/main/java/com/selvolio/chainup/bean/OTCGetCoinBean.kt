package com.selvolio.chainup.bean

/** One coin's available balance in the OTC account (otcNormal) and the spot account (exNormal). */
data class OTCGetCoinBean(val otcNormal: String? = null, val exNormal: String? = null, val coinSymbol: String? = null)
