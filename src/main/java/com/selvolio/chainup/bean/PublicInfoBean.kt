package com.selvolio.chainup.bean

import com.selvolio.chainup.bean.coin.CoinBean
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.coin.LogoBean

/**
 * The public configuration (getPublicInfo): coins, markets in display order, pairs per market
 * (market -> "BASE/QUOTE" -> pair), k-line scales, language, logos, and the switches "1" on / else off;
 * verificationType "2" = slider captcha.
 */
data class PublicInfoBean(
    val coinList: HashMap<String, CoinBean> = HashMap(),
    val marketSort: ArrayList<String> = arrayListOf(),
    val market: HashMap<String, HashMap<String, CoinMapBean>> = HashMap(),
    val klineScale: ArrayList<String> = arrayListOf(),
    val lan: AppLanguageBean = AppLanguageBean(),
    val appLogo: LogoBean? = null,
    val otcOpen: String = "",
    val depositOpen: String = "",
    val bankNameEqualAuth: String = "",
    val verificationType: String = ""
)
