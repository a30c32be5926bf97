/*
 * Keeps server-supplied public settings (coin list, markets and their order, kline scales,
 * language, logos and feature switches) on disk and gives typed, read-only views of them.
 * getPublicInfo requests the data asynchronously and storeData writes each part as JSON or a raw
 * value, mostly into the MMKV store "public_info" but the coin list into SymbolManager's shared
 * preferences. Every getter re-reads and re-parses its key on each call, so it reflects the last
 * storeData and falls back to an empty or default value when nothing is stored yet. The instance
 * methods build pair lookups and market searches on top of these companion readers.
 */
package com.selvolio.chainup.manager

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import com.selvolio.chainup.bean.AppLanguageBean
import com.selvolio.chainup.bean.PublicInfoBean
import com.selvolio.chainup.bean.coin.CoinBean
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.coin.LogoBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 用于存储：用户相关的单状态的数据及服务器相关参数
 */
class PublicInfoManager private constructor() {
    /**
     * Log tag only; storeData, in the companion, has no instance and logs with the package's TAG
     * ("manager") instead.
     */
    val TAG = PublicInfoManager::class.java.simpleName

    /**
     * The first access to instance starts a network fetch, but the reply is stored later on the
     * main thread, so reads made right after construction still see old or empty data.
     */
    init {
        getPublicInfo()
    }

    companion object {
        /**
         * Created lazily by the instance getter on first access and kept afterwards.
         */
        private var mInstance: PublicInfoManager? = null
        /**
         * The JVM name is changed because the property getter and getInstance() would otherwise
         * both compile to getInstance().
         */
        @get:JvmName("instanceProperty")
        val instance: PublicInfoManager
            get() {
                if (mInstance == null) {
                    mInstance = PublicInfoManager()
                }
                return mInstance!!
            }
        fun getInstance() = instance
        /**
         * Used both as the MMKV store id and as the key prefix namespace for all values below
         * except COIN_LIST.
         */
        private const val PUBLIC_INFO = "public_info"
        private const val MARKET_SORT = "marketSort"
        private const val MARKET = "market"
        /**
         * This key lives in SymbolManager's shared preferences, not in mmkv; coinList and
         * storeData must agree on that.
         */
        private const val COIN_LIST = "coinList"
        private const val KLINE_SCALE = "klineScale"
        private const val LANGUAGE = "lan"
        private const val LOGO_LIST = "app_logo_list"
        private const val IS_OTC_OPEN = "otcOpen"
        private const val IS_DEPOSIT_OPEN = "depositOpen"
        private const val BANK_NAME_EQUAL_AUTH = "bank_name_equal_auth"
        private const val VERIFY_TYPE = "verificationType"
        // 全局使用mmkv
        private val mmkv: MMKV = MMKV.mmkvWithID(PUBLIC_INFO)

        /**
         * 获取market的排序
         */
        @get:JvmName("sortedMarketsProperty")
        val sortedMarkets: ArrayList<String>
            get() {
                // An absent key yields "", which is treated as no stored order and gives an empty
                // list.
                val json = mmkv.decodeString(MARKET_SORT, "")
                var markets = ArrayList<String>()
                if (TextUtils.isEmpty(json)) {
                    return markets
                }
                // Parsed with the raw ArrayList class; storeData writes it from info.marketSort.
                markets = Gson().fromJson(json, ArrayList::class.java) as ArrayList<String>
                return markets
            }
        fun getSortedMarkets() = sortedMarkets

        val coinList: HashMap<String, CoinBean>
            get() {
                var coinMap: HashMap<String, CoinBean> = HashMap()
                //  获取coinList
                var json = SymbolManager.getInstance().sp.getString(COIN_LIST, "")
                if (TextUtils.isEmpty(json)) {
                    return coinMap
                }
                // The TypeToken keeps the full generic type so the map values are built as
                // CoinBean objects rather than generic maps.
                val type = object : TypeToken<HashMap<String, CoinBean>>() {

                }.type
                coinMap = Gson().fromJson<Any>(json, type) as HashMap<String, CoinBean>

                return coinMap
            }
        /**
         * 获取所有可做OTC交易的币，按sort字段排序
         */
        @get:JvmName("otcMarketsProperty")
        val otcMarkets: ArrayList<String>
            get() {
                val markets = ArrayList<String>()
                //  获取coinList
                val coins = ArrayList<CoinBean>(coinList.values)
                // Orders coins by their sort field before filtering, so the result follows that
                // order; e.g. A(sort 2, otcOpen 1), B(sort 1, otcOpen 0), C(sort 3, otcOpen 1)
                // gives ["A", "C"].
                if (coins.size > 1) {
                    coins.sortBy { x -> x.sort }
                }
                val count = coins.size
                for (index in 0 until count) {
                    val coinBean = coins[index]
                    // Only an otcOpen value of exactly 1 counts.
                    if (coinBean.otcOpen == 1) {
                        markets.add(coinBean.name)
                    }
                }
                return markets
            }
        fun getOTCMarkets() = otcMarkets

        /**
         * 获取所有交易区域的币对信息
         */
        val marketWithCoinMap: HashMap<String, HashMap<String, CoinMapBean>>
            get() {
                // Outer keys are market names; inner keys are pair names of the form
                // "BASE/COUNTER" (see judgeCoinInMarket), mapped to their CoinMapBean.
                var marketCoins: HashMap<String, HashMap<String, CoinMapBean>> = HashMap()
                val json = mmkv.decodeString(MARKET, "")
                if (TextUtils.isEmpty(json)) {
                    return marketCoins
                }
                val type = object : TypeToken<HashMap<String, HashMap<String, CoinMapBean>>>() {

                }.type
                marketCoins = Gson().fromJson<Any>(json, type) as HashMap<String, HashMap<String, CoinMapBean>>

                return marketCoins
            }

        /**
         * 根据某个交易区域的range获取满足条件的币对信息列表
         */
        fun getCoinMapListByMarket(market: String?): ArrayList<CoinMapBean> {
            val resultData = ArrayList<CoinMapBean>()
            val json = mmkv.decodeString(MARKET, "")
            // Returns early when no market JSON is stored; otherwise marketWithCoinMap reads and
            // parses the same key again.
            if (TextUtils.isEmpty(json)) {
                return resultData
            }
            val maps = marketWithCoinMap
            if (!maps.isEmpty()) {
                // A null or unknown market gives an empty map and thus an empty result.
                val marketPairs = maps[market] ?: HashMap()
                if (!marketPairs.isNullOrEmpty()) {
                    for ((key, value) in marketPairs) {
                        resultData.add(value)
                    }
                    if (resultData.size > 1) {
                        // Pairs of the market are ordered by their sort field; HashMap iteration
                        // order would otherwise be unspecified.
                        resultData.sortBy { coinMapBean -> coinMapBean.sort }
                    }
                }
            }
            return resultData
        }

        /**
         * 根据币种名字获取币种对象
         */
        fun getCoinByName(coinName: String): CoinBean? {
            var coinBean: CoinBean? = null
            val coinMap = coinList
            if (!coinMap.isEmpty()) {
                // Map keys are unique, so at most one entry matches; the result equals a direct
                // lookup and is null when the name is absent.
                for ((key, value) in coinMap) {
                    if (key == coinName) {
                        coinBean = value
                    }
                }
            }
            return coinBean
        }

        val language: AppLanguageBean?
            get() {
                var languageBean: AppLanguageBean? = null
                val json = mmkv.decodeString(LANGUAGE, "")

                // Returns null when no language has been stored.
                if (json == null || TextUtils.isEmpty(json)) {
                    return null
                }
                languageBean = Gson().fromJson(json, AppLanguageBean::class.java)
                return languageBean
            }

        private val coinMap4FirstMarketFirst: CoinMapBean
            get() {
                // Takes the first market in the stored order and the lowest-sort pair in it; e.g.
                // order ["USDT", "BTC"] with USDT pairs of sort 3 and 1 gives the sort-1 pair,
                // while no markets or no pairs give an empty CoinMapBean.
                val coinMapBean = if (sortedMarkets.isEmpty()) CoinMapBean() else {
                    val coinMapList = getCoinMapListByMarket(sortedMarkets.get(0))
                    if (!coinMapList.isNullOrEmpty()) {
                        coinMapList[0]
                    } else {
                        CoinMapBean()
                    }
                }
                return coinMapBean
            }

        /**
         * 无论哪个情况，该方法回去最新的一个交易市场的排序后第一个交易币
         */
        @get:JvmName("coinMapSymbol4FirstMarketFirstProperty")
        val coinMapSymbol4FirstMarketFirst: String
            get() {
                val coinMapBean = coinMap4FirstMarketFirst
                return coinMapBean.symbol
            }
        fun getCoinMapSymbol4FirstMarketFirst() = coinMapSymbol4FirstMarketFirst

        /**
         * 按交易市场的排序获取所有交易币对
         */
        val allCoinMap: ArrayList<CoinMapBean>
            get() {
                val coinMaps = ArrayList<CoinMapBean>()
                val marketSorts = sortedMarkets
                if (marketSorts.isEmpty()) {
                    return coinMaps
                }
                // Concatenates each market's sorted list in market order; markets missing from the
                // stored order are left out.
                for (i in marketSorts.indices) {
                    coinMaps.addAll(getCoinMapListByMarket(marketSorts.get(i)))
                }
                return coinMaps
            }

        /**
         * APP 内的各种logo地址配置
         */
        @get:JvmName("appLogosProperty")
        val appLogos: LogoBean
            get() {
                var logoBean: LogoBean? = null
                val json = mmkv.decodeString(LOGO_LIST, "")

                // storeData writes "" when the server sends no logos, which lands here and gives a
                // default LogoBean.
                if (json == null || TextUtils.isEmpty(json)) {
                    return LogoBean()
                }
                logoBean = Gson().fromJson(json, LogoBean::class.java)
                return logoBean
            }
        fun getAppLogos() = appLogos

        @get:JvmName("isOTCOpenProperty")
        val isOTCOpen: Boolean
            get() {
                // 是否打开OTC
                val isOTCOpenStr = mmkv.decodeString(IS_OTC_OPEN)
                // Only the exact string "1" means open; a missing key gives null and therefore
                // false.
                return isOTCOpenStr == "1"
            }
        fun isOTCOpen() = isOTCOpen

        @get:JvmName("isDepositOpenProperty")
        val isDepositOpen: Boolean
            get() {
                // 是否打开充值提币
                val isDepositOpenStr = mmkv.decodeString(IS_DEPOSIT_OPEN)
                // Same rule as isOTCOpen: only "1" is true.
                return isDepositOpenStr == "1"
            }
        fun isDepositOpen() = isDepositOpen

        val klineScale: ArrayList<String>
            get() {
                // These eight scales are the fallback used when nothing has been stored.
                var klineScaleList = ArrayList<String>()
                klineScaleList.add("1min")
                klineScaleList.add("5min")
                klineScaleList.add("15min")
                klineScaleList.add("30min")
                klineScaleList.add("60min")
                klineScaleList.add("1day")
                klineScaleList.add("1week")
                klineScaleList.add("1month")
                val json = mmkv.decodeString(KLINE_SCALE, "")

                if (!json.isNullOrEmpty()) {
                    // A stored server list replaces the defaults entirely rather than being merged
                    // with them.
                    klineScaleList = Gson().fromJson(json, ArrayList::class.java) as ArrayList<String>
                }

                return klineScaleList
            }

        /**
         * 获取公共参数信息
         */
        fun getPublicInfo() {
            // The request runs on an io thread and its result is handled on the main thread, so
            // storeData runs there.
            HttpClient.instance.getPublicInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : NetObserver<PublicInfoBean>() {

                        override fun onHandleSuccess(info: PublicInfoBean) {
                            storeData(info)
                        }

                        // On failure nothing is written, so the values from the previous
                        // successful fetch stay in place.
                        override fun onHandleError(code: Int, msg: String?) {
                            super.onHandleError(code, msg)
                        }
                    })
        }

        fun storeData(info: PublicInfoBean) {
            // apply() writes to disk in the background, but the new value is visible in memory to
            // coinList at once.
            SymbolManager.getInstance().sp.edit()
                .putString(COIN_LIST, Gson().toJson(info.coinList, HashMap::class.java)).apply()
            mmkv.encode(MARKET_SORT, Gson().toJson(info.marketSort, ArrayList::class.java))
            mmkv.encode(MARKET, Gson().toJson(info.market, HashMap::class.java))
            // SymbolManager gets its own copy of the market data in addition to the JSON stored
            // under MARKET.
            SymbolManager.getInstance().saveSymbols(info.market)
            // A missing (null) or empty list stores "", so klineScale falls back to its defaults.
            if (info.klineScale.isNullOrEmpty()) {
                mmkv.encode(KLINE_SCALE, "")
            } else {
                mmkv.encode(KLINE_SCALE, Gson().toJson(info.klineScale, ArrayList::class.java))
            }
            mmkv.encode(LANGUAGE, Gson().toJson(info.lan, AppLanguageBean::class.java))
            Log.d(TAG, "===ADND===" + info.appLogo)
            if (info.appLogo != null) {
                mmkv.encode(LOGO_LIST, Gson().toJson(info.appLogo, LogoBean::class.java))
            } else {
                mmkv.encode(LOGO_LIST, "")
            }
            // These four values are read back by decodeString and compared with "1" or "2" in the
            // switches below.
            mmkv.encode(IS_OTC_OPEN, info.otcOpen)
            mmkv.encode(IS_DEPOSIT_OPEN, info.depositOpen)
            mmkv.encode(BANK_NAME_EQUAL_AUTH, info.bankNameEqualAuth)
            mmkv.encode(VERIFY_TYPE, info.verificationType)
        }
    }

    /**
     * 根据交易币对的symbol获取交易币对的信息
     */
    fun getCoinMapBySymbol(symbol: String): CoinMapBean? {
        // Scans every pair from allCoinMap; if a symbol occurs more than once the last match wins,
        // and none gives null.
        var coinMapBean: CoinMapBean? = null
        val maps = allCoinMap

        for (coinMap in maps) {
            if (symbol == coinMap.symbol) {
                coinMapBean = coinMap
            }
        }
        return coinMapBean
    }

    fun isBankNameEqualAuth(): Boolean {
        // Only "1" means true; a missing key reads as "" and gives false.
        val bankString = mmkv.decodeString(BANK_NAME_EQUAL_AUTH, "")
        return bankString == "1"
    }

    // 根据币种名字找精度
    fun getCoinShowPrecision(coinName: String): Int {
        // Coins not in the stored list fall back to a precision of 2.
        var showPrecision: Int = 2
        getCoinByName(coinName)?.let {
            showPrecision = it.showPrecision
        }
        return showPrecision
    }

    /**
     * Renamed on the JVM so the getter does not clash with getVerifyType().
     */
    @get:JvmName("verifyTypeProperty")
    val verifyType get() = getVerifyType()

    // 查询实名认证的方式
    fun getVerifyType(): Int {
        // "2" maps to 2 and every other value, including a missing key read as "0", maps to 0.
        val typeString = mmkv.decodeString(VERIFY_TYPE, "0")
        return if(typeString == "2"){
            2
        }else{
            0
        }
    }


    /**
     * 查询币是否存在交易区域
     * @param coinName 要查询的币
     * @return 币所在交易区域中的币对symbol，不存在时返回空
     */
    fun findMarketSymbol(coinName: String): String {
        // USDT is answered with a fixed symbol and never searched.
        if (coinName == "USDT") {
            return "btcusdt"
        }

        val marketMap = marketWithCoinMap
        var marketSymbol = ""

        if (!marketMap.isNullOrEmpty()) {
            // Markets are tried in the order USDT, BTC, ETH, then the rest; e.g. a coin listed in
            // both the USDT and BTC markets returns its USDT pair symbol.
            marketSymbol = judgeCoinInMarket(coinName, "USDT")
            if (TextUtils.isEmpty(marketSymbol)) {
                marketSymbol = judgeCoinInMarket(coinName, "BTC")
                if (TextUtils.isEmpty(marketSymbol)) {
                    marketSymbol = judgeCoinInMarket(coinName, "ETH")
                    if (TextUtils.isEmpty(marketSymbol)) {
                        // The remaining markets are visited in HashMap order, so which one wins
                        // when several hold the coin is not fixed.
                        val otherMarketMap = marketMap.filterKeys { it != "USDT" && it != "BTC" && it != "ETH" }
                        if (otherMarketMap.isNotEmpty()) {
                            val itr = otherMarketMap.entries.iterator()
                            while (itr.hasNext()) {
                                val item = itr.next()
                                val market = item.key
                                marketSymbol = judgeCoinInMarket(coinName, market)
                                if (!TextUtils.isEmpty(marketSymbol)) {
                                    return marketSymbol
                                }
                            }
                            return ""
                        } else {
                            return ""
                        }
                    } else {
                        return marketSymbol
                    }
                } else {
                    return marketSymbol
                }
            } else {
                return marketSymbol
            }
        } else {
            return ""
        }
    }

    fun judgeCoinInMarket(coinName: String, market: String): String {
        var marketSymbol = ""
        // Each call re-reads and re-parses the market JSON, so findMarketSymbol may parse it up to
        // once per market it tries.
        val marketMap = marketWithCoinMap
        if (marketMap.isNullOrEmpty()) {
            return marketSymbol
        }
        if (marketMap.keys.contains(market)) {
            val marketSortCoins = marketMap[market]
            if (!marketSortCoins.isNullOrEmpty()) {
                val marketCoins = marketSortCoins.keys
                for (key in marketCoins) {
                    // The pair key is split on "/" into base before the slash and counter after
                    // it.
                    val baseCoinName = key.split("/")[0]
                    val counterCoinName = key.split("/")[1]
                    // A match on either side counts and the loop keeps going, so the last matching
                    // pair in iteration order sets the result; e.g. "ETH" in the USDT market
                    // matches key "ETH/USDT".
                    if (coinName == baseCoinName) {
                        marketSymbol = marketSortCoins[key]?.symbol!!
                    } else if (coinName == counterCoinName) {
                        marketSymbol = marketSortCoins[key]?.symbol!!
                    }
                }
            }
        }
        return marketSymbol
    }
}
