package com.selvolio.chainup.util

import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.manager.PublicInfoManager
import java.util.ArrayList

object NewHomePageUtils {

    /** The display name of a pair ("btcusdt" -> "BTC/USDT"); an unknown pair gives its symbol in upper case. */
    @JvmStatic
    fun getSymbols(symbol: String): String {
        return PublicInfoManager.getInstance().getCoinMapBySymbol(symbol)?.name ?: symbol.toUpperCase()
    }

    /** The rows whose pair the exchange lists (known to PublicInfoManager), in their order. */
    @JvmStatic
    fun getSymbols(list: ArrayList<HomepageTradeBean>): ArrayList<HomepageTradeBean> {
        val manager = PublicInfoManager.getInstance()
        return list.filterTo(ArrayList()) { manager.getCoinMapBySymbol(it.symbol) != null }
    }
}
