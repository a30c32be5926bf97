package com.selvolio.chainup.manager

import com.google.gson.JsonObject
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Fiat values: the server's rates (getRates: fiat -> coin -> price of one coin in that fiat; the fiat
 * shown is getLangCoin()), loaded by RatesService, and the percentage text of a price change.
 */
object RateManager {
    private var rates = HashMap<String, BigDecimal>()

    @JvmStatic
    fun loadRates() {
        HttpClient.getInstance().getRates()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(data: JsonObject?) {
                    val loaded = HashMap<String, BigDecimal>()
                    data?.getAsJsonObject(getLangCoin())?.entrySet()?.forEach { loaded[it.key.toUpperCase()] = it.value.asBigDecimal }
                    rates = loaded
                }
            })
    }

    /** The fiat the app shows values in. */
    @JvmStatic
    fun getLangCoin(): String = "CNY"

    /** Decimal places of fiat amounts. */
    @JvmStatic
    fun getCoinPrecision(): Int = 2

    /** "≈<value> <fiat>" for amount of coinName; "--" when the rate or amount is unknown. */
    @JvmStatic
    fun getCNYByCoinName(coinName: String, amount: String?): String {
        val rate = rates[coinName.toUpperCase()]
        val value = amount?.toBigDecimalOrNull()
        if (rate == null || value == null) return "--"
        return "≈" + rate.multiply(value).setScale(getCoinPrecision(), RoundingMode.DOWN).toPlainString() + " " + getLangCoin()
    }

    /** Fiat value of price, a price in the pair's quote coin. */
    @JvmStatic
    fun getCNYByCoinMap(coinMap: CoinMapBean, price: String): CharSequence =
        getCNYByCoinName(coinMap.name.substringAfter("/"), price)

    /** A change ratio as percent text: 0.0123 -> "+1.23%". */
    @JvmStatic
    fun getRoseText(rose: Number?): String {
        val percent = BigDecimal((rose ?: 0).toString()).movePointRight(2).setScale(2, RoundingMode.HALF_UP)
        return (if (percent.signum() > 0) "+" else "") + percent.toPlainString() + "%"
    }
}
