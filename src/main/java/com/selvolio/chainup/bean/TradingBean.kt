package com.selvolio.chainup.bean

/** EventBus event asking the main screen to show a tab (position) for a reason (tag). */
data class TradingBean(val position: Int, val tag: String)
