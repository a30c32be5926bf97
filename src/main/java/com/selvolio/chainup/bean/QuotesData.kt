package com.selvolio.chainup.bean

/** A market-socket ticker push: channel "market_<symbol>_ticker" and its tick. */
data class QuotesData(val channel: String = "", val tick: Tick = Tick()) {
    /** rose: 0.01 = 1 %; name "BASE/QUOTE" and symbol are set by the client. */
    data class Tick(
        var amount: String = "",
        var vol: String = "",
        var high: String = "",
        var low: String = "",
        var rose: Float = 0f,
        var close: String = "",
        var open: String = "",
        var name: String = "",
        var symbol: String = ""
    ) {
        /** Takes the market values of a newer tick; name and symbol stay. */
        fun updateTick(tick: Tick) {
            amount = tick.amount
            vol = tick.vol
            high = tick.high
            low = tick.low
            rose = tick.rose
            close = tick.close
            open = tick.open
        }
    }
}
