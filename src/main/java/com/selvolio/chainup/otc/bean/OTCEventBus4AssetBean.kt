package com.selvolio.chainup.otc.bean

/** EventBus event: show the coin on the OTC desk, buying (true) or selling. */
data class OTCEventBus4AssetBean(val coin: String, val buyorsell: Boolean)
