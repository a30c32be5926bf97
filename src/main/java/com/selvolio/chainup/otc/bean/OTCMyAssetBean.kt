package com.selvolio.chainup.otc.bean

/** A card of the my-assets pager: account title and its total in totalBalanceSymbol. */
data class OTCMyAssetBean(val title: String, var totalBalanceSymbol: String?, var totalBalance: String?)
