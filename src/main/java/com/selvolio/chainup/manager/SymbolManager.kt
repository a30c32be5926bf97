package com.selvolio.chainup.manager

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.bean.SymbolData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.bean.fund.FundCoinInfoBean
import com.selvolio.chainup.local.SQLManager

/**
 * Local trading state in the "symbols" preferences: the coin list (written by PublicInfoManager),
 * the spot account's coins, the pair chosen for trading, the hide-small-assets switch and the
 * dismissed update build.
 */
class SymbolManager private constructor() {
    val sp: SharedPreferences = ChainUpApp.appContext.getSharedPreferences("symbols", Context.MODE_PRIVATE)

    companion object {
        private var mInstance: SymbolManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): SymbolManager {
            if (mInstance == null) {
                mInstance = SymbolManager()
            }
            return mInstance!!
        }

        @get:JvmName("instance")
        val instance: SymbolManager
            get() = getInstance()

        private const val FUND_COINS = "fundCoins"
        private const val TRADE_SYMBOL = "tradeSymbol"
        private const val TRADE_TYPE = "tradeType"
        private const val ASSET_STATE = "assetState"
        private const val FORCE_UPDATE = "forceUpdate"
    }

    /** Market names in display order. */
    fun getMarketNames(): List<String> = PublicInfoManager.sortedMarkets

    @get:JvmName("marketNames")
    val marketNames: List<String>
        get() = getMarketNames()

    /** Every market's pairs into the local Symbol table (a pair already there keeps its row and show / hide choice). */
    fun saveSymbols(markets: Map<String, Map<String, CoinMapBean>>) {
        for ((market, pairs) in markets) {
            SQLManager.INSTANCE().updateSymbolDataFromJson(ArrayList(pairs.values.sortedBy { it.sort }.map {
                SymbolData.Symbol(it.name, it.symbol, it.depth ?: arrayListOf(), it.pricePrecision, it.volumePrecision, 1)
            }), market)
        }
    }

    fun saveFundCoins(accountInfo: AccountInfo) {
        sp.edit().putString(FUND_COINS, Gson().toJson(accountInfo)).apply()
    }

    fun getFundCoinByName(coinName: String): FundCoinInfoBean {
        val accountInfo = Gson().fromJson(sp.getString(FUND_COINS, "{}"), AccountInfo::class.java)
        return accountInfo?.allCoinMap?.get(coinName) ?: FundCoinInfoBean(sort = 0, withdrawAddressMap = emptyList())
    }

    fun saveTradeSymbol(symbol: String, type: Int = 0) {
        sp.edit().putString(TRADE_SYMBOL, symbol).putInt(TRADE_TYPE, type).apply()
    }

    /** The pair last chosen for trading; "" when none. */
    fun getTradeSymbol(): String = sp.getString(TRADE_SYMBOL, "") ?: ""

    /** The side it was chosen for: 0 buy, 1 sell. */
    fun getTradeType(): Int = sp.getInt(TRADE_TYPE, 0)

    fun saveAssetState(hide: Boolean) {
        sp.edit().putBoolean(ASSET_STATE, hide).apply()
    }

    fun getAssetState(): Boolean = sp.getBoolean(ASSET_STATE, false)

    @get:JvmName("assetState")
    val assetState: Boolean
        get() = getAssetState()

    fun saveForceUpdate(build: Int) {
        sp.edit().putInt(FORCE_UPDATE, build).apply()
    }

    fun getForceUpdate(): Int = sp.getInt(FORCE_UPDATE, 0)
}
