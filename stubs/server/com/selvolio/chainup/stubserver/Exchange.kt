/*
 * Stand-in for the exchange backend (test scope): the in-memory state of the replacement exchange server
 * and the work done on it — users and sessions, verification codes, coins / markets / symbols, balances per
 * wallet, the spot order book with matching, trades and k-lines, deposits / withdrawals / cash flow,
 * transfers, OTC adverts / orders / complaints / payment methods, notices. Every answer is computed from it.
 */
package com.selvolio.chainup.stubserver

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicLong

/** A failed operation: [code] is the numeric envelope code, [msg] a readable text. */
class ApiError(val code: String, val msg: String) : RuntimeException(msg)

object Codes {
    const val PARAM = "10001"
    const val SESSION = "10002"
    const val PASSWORD = "10003"
    const val VERIFY_CODE = "10004"
    const val BALANCE = "10005"
    const val NOT_FOUND = "10006"
    const val STATE = "10007"
    const val EXISTS = "10008"
    const val LIMIT = "10009"
    const val REG_EXPIRED = "10089"
    const val RESET_EXPIRED = "10090"
}

fun fail(code: String, msg: String): Nothing = throw ApiError(code, msg)

fun dec(s: String?, what: String): BigDecimal =
    s?.trim()?.takeIf { it.isNotEmpty() }?.toBigDecimalOrNull() ?: fail(Codes.PARAM, "$what is not a number")

fun BigDecimal.plain(): String = if (signum() == 0) "0" else stripTrailingZeros().toPlainString()

fun BigDecimal.scaled(p: Int): String = setScale(p, RoundingMode.DOWN).toPlainString()

class Coin(
    val name: String, val showPrecision: Int, val sort: Int, val withdrawMin: BigDecimal, val feeMin: BigDecimal,
    val feeMax: BigDecimal, val defaultFee: BigDecimal, val otcOpen: Int, val depositOpen: Int = 1, val withdrawOpen: Int = 1,
    val tagType: Int = 0, val tokenBase: String = "", val cny: BigDecimal, val usd: BigDecimal,
)

class Market(val base: String, val quote: String, val pricePrecision: Int, val volumePrecision: Int, val sort: Int) {
    val symbol = (base + quote).lowercase(Locale.ROOT)
    val name = "$base/$quote"
    val minVolume: BigDecimal = BigDecimal.ONE.movePointLeft(volumePrecision)
    val minPrice: BigDecimal = BigDecimal.ONE.movePointLeft(pricePrecision)
}

class Balance { var normal: BigDecimal = BigDecimal.ZERO; var lock: BigDecimal = BigDecimal.ZERO; val total get() = normal + lock }

class PaymentMethod(
    val id: Int, val payment: String, var userName: String, var account: String, var bankName: String = "",
    var bankOfDeposit: String = "", var qrcodeImg: String = "", var isOpen: Int = 1,
)

class User(val uid: Int) {
    var country = ""
    var mobile = ""
    var email = ""
    var password = ""
    var nickName = ""
    var capitalPwd = ""
    var googleStatus = 0
    var openMobileCheck = 0
    var authLevel = 3
    var inviteCode = ""
    var invitedBy = 0
    var ctime = 0L
    var lastLoginTime = 0L
    var lastLoginIp = ""
    var gesturePwd = ""
    var authType = 0 // identity papers sent: 1 passport, 2 ID card
    var idNumber = "" // the ID number on verified papers, asked for in a password reset; papers the app sends carry none
    var notPassReason = ""
    val payments = mutableListOf<PaymentMethod>()
    val contacts = linkedSetOf<Int>()
    val blacklist = linkedSetOf<Int>()
    val userAccount get() = if (mobile.isNotEmpty()) mobile else email
    val wallets = mapOf("exchange" to LinkedHashMap<String, Balance>(), "otc" to LinkedHashMap(), "deposit" to LinkedHashMap())
    fun bal(wallet: String, coin: String): Balance = wallets.getValue(wallet).getOrPut(coin) { Balance() }
}

class Session(val token: String, val uid: Int, var confirmed: Boolean, val loginType: Int = 0)

class Fill(val tradeId: Long, val price: BigDecimal, val volume: BigDecimal, val fee: BigDecimal, val feeCoin: String, val time: Long)

class Order(
    val id: Long, val uid: Int, val market: Market, val side: String, val type: Int /* 1 limit, 2 market */,
    val price: BigDecimal, val volume: BigDecimal, val time: Long,
) {
    var dealVolume: BigDecimal = BigDecimal.ZERO
    var dealMoney: BigDecimal = BigDecimal.ZERO
    var frozen: BigDecimal = BigDecimal.ZERO // what is still locked for this order (quote for buys, base for sells)
    var status = 0 // 0 new, 1 unfinished, 2 complete, 3 partial, 4 cancelled
    val fills = mutableListOf<Fill>()
    val remain get() = volume - dealVolume
    val open get() = status == 0 || status == 1 || status == 3
    val avgPrice: BigDecimal get() = if (dealVolume.signum() == 0) BigDecimal.ZERO else dealMoney.divide(dealVolume, market.pricePrecision, RoundingMode.HALF_UP)
}

class Trade(val id: Long, val market: Market, val price: BigDecimal, val volume: BigDecimal, val side: String, val time: Long)

class Finance(
    val id: Long, val uid: Int, val kind: String /* deposit, withdraw, other */, val scene: String, val coin: String,
    val amount: BigDecimal, var status: Int, val time: Long, val typeText: String, val fee: BigDecimal = BigDecimal.ZERO,
    val address: String = "",
)

class WithdrawAddress(val id: Int, val uid: Int, val symbol: String, val address: String, val label: String, val ctime: Long)

class Advert(
    val id: Int, val uid: Int, val side: String /* advertiser's side */, val coin: String, val payCoin: String,
    val price: BigDecimal, val volume: BigDecimal, val minTrade: BigDecimal, val maxTrade: BigDecimal,
    val payments: List<String>, val description: String, val isBlockTrade: String = "0",
) {
    var volumeBalance: BigDecimal = volume
    var status = 1
}

class OtcOrder(
    val sequence: String, val advert: Advert, val buyer: Int, val seller: Int, val price: BigDecimal,
    val volume: BigDecimal, val totalPrice: BigDecimal, val ctime: Long, val payment: PaymentMethod, val buyerPayment: String,
) {
    var status = 1
    var payTime = 0L
    var statusBeforeComplaint = 2
    var complainId = 0
    var complainUid = 0
    var complainCommand = ""
}

class Complaint(val id: Int, val uid: Int, val describe: String, val type: String, val unreleased: String, val unpaid: String, val image: String)

class Notice(val id: Int, val title: String, val content: String, val time: Long)

/** The whole exchange. Every public member is called with the monitor of this object held (see [ExchangeServer]). */
class Exchange(private val clock: () -> Long = System::currentTimeMillis) {
    val ids = AtomicLong(1000)
    val coins = LinkedHashMap<String, Coin>()
    val markets = LinkedHashMap<String, Market>()      // by symbol
    val marketSort = mutableListOf<String>()
    val users = LinkedHashMap<Int, User>()
    val sessions = HashMap<String, Session>()
    val codes = HashMap<String, String>()               // phone / e-mail / token -> last code
    val registrations = HashMap<String, Boolean>()       // account -> code verified
    val resetTokens = HashMap<String, Pair<Int, Boolean>>() // token -> (uid, verified)
    val resetChecksDue = HashSet<String>() // reset tokens whose code is verified, their ID number / Google code not yet
    val orders = LinkedHashMap<Long, Order>()
    val trades = LinkedHashMap<String, MutableList<Trade>>() // symbol -> trades, oldest first
    val finances = mutableListOf<Finance>()
    val depositAddresses = HashMap<String, String>()     // "uid:coin" -> address
    val withdrawAddresses = mutableListOf<WithdrawAddress>()
    val adverts = LinkedHashMap<Int, Advert>()
    val otcOrders = LinkedHashMap<String, OtcOrder>()
    val complaints = HashMap<Int, Complaint>()
    val notices = mutableListOf<Notice>()
    /** The help centre's pages, by the id the app opens each topic with (help_1 for its first topic, ...): title to text. */
    val helpPages = mapOf(
        "help_1" to ("Registration and login" to "Register with a phone number or e-mail and the code sent to it; log in with the password and a second code."),
        "help_2" to ("Deposit and withdrawal" to "Deposit to the address shown for each coin; withdraw to a saved address with the funds password and a code."),
        "help_3" to ("Trading" to "Place limit or market orders on a pair; open orders can be cancelled, filled ones are kept in the history."),
        "help_4" to ("OTC trading" to "Buy from or sell to an advert; the buyer pays and marks the order paid, then the seller releases the coins."))
    val images = HashMap<String, ByteArray>()
    var appBuild = 1
    var appContent = "Stand-in server build"
    var appForce = 0
    var servicePhone = "400-000-0000"
    var verificationType = "0" // "2": logging in takes a captcha challenge from gt3test
    val captchas = HashSet<String>()
    var nextUid = 10001
    val feeRate = BigDecimal("0.001")
    /** Called with a symbol whenever its book, trades or ticker changed. */
    var onMarketChange: (String) -> Unit = {}
    private val random = java.util.Random(7)

    fun now() = clock()
    fun newId() = ids.incrementAndGet()

    // ---------- users, sessions, codes ----------

    fun findUser(account: String): User? {
        val a = account.trim()
        if (a.isEmpty()) return null
        return users.values.firstOrNull { it.mobile == a || it.email.equals(a, ignoreCase = true) }
    }

    fun user(uid: Int): User = users[uid] ?: fail(Codes.NOT_FOUND, "No such user")

    fun newUser(account: String, password: String, country: String = "+86"): User {
        if (findUser(account) != null) fail(Codes.EXISTS, "The account is already registered")
        val u = User(nextUid++)
        if (account.contains("@")) u.email = account.trim() else { u.mobile = account.trim(); u.country = country; u.openMobileCheck = 1 }
        u.password = password
        u.ctime = now()
        u.inviteCode = "INV" + u.uid
        users[u.uid] = u
        return u
    }

    fun makeCode(vararg keys: String): String {
        // Codes are only printed to standard output here, not sent by SMS or e-mail, and they come
        // from a Random seeded with 7, so each freshly started server hands out the same sequence
        // of codes.
        val code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000))
        keys.filter { it.isNotEmpty() }.forEach { codes[it] = code }
        println("[stub exchange] verification code for ${keys.filter { it.isNotEmpty() }.joinToString(" / ")}: $code")
        return code
    }

    fun codeOk(key: String, code: String?): Boolean = key.isNotEmpty() && !code.isNullOrEmpty() && codes[key] == code.trim()

    /** A code sent to the user's phone or e-mail (whichever the code was made for). */
    fun userCodeOk(u: User, code: String?): Boolean = codeOk(u.mobile, code) || codeOk(u.email.lowercase(Locale.ROOT), code)

    fun requireUserCode(u: User, code: String?) { if (!userCodeOk(u, code)) fail(Codes.VERIFY_CODE, "Wrong verification code") }

    /** The stand-in authenticator: with Google verification on, the code is the one made by the server for "google:<uid>". */
    fun requireGoogle(u: User, code: String?) {
        if (u.googleStatus == 1 && !codeOk("google:${u.uid}", code)) fail(Codes.VERIFY_CODE, "Wrong Google code")
    }

    fun newToken(uid: Int, confirmed: Boolean, type: Int = 0): Session {
        val t = java.util.UUID.randomUUID().toString().replace("-", "")
        val s = Session(t, uid, confirmed, type)
        sessions[t] = s
        return s
    }

    // ---------- balances and valuation ----------

    fun credit(u: User, wallet: String, coin: String, amount: BigDecimal, record: Boolean = true) {
        if (!u.wallets.containsKey(wallet)) fail(Codes.PARAM, "Unknown wallet $wallet")
        if (!coins.containsKey(coin)) fail(Codes.PARAM, "Unknown coin $coin")
        u.bal(wallet, coin).normal += amount
        if (record && wallet == "exchange") finances += Finance(newId(), u.uid, "deposit", "deposit", coin, amount, 1, now(), "Deposit", address = depositAddress(u, coin))
    }

    fun depositAddress(u: User, coin: String): String = depositAddresses.getOrPut("${u.uid}:$coin") {
        val hex = java.lang.Long.toHexString((u.uid.toLong() * 1_000_003L + coin.hashCode()) and 0xffffffffffL)
        when (coin) { "BTC" -> "1Stub" + hex.padStart(28, 'a'); else -> "0x" + hex.padStart(40, '0') }
    }

    fun lastPrice(m: Market): BigDecimal = trades[m.symbol]?.lastOrNull()?.price ?: BigDecimal.ZERO

    /** Value of one [coin] in [target] through the markets (direct, inverse, or via USDT). */
    fun rate(coin: String, target: String): BigDecimal {
        if (coin == target) return BigDecimal.ONE
        markets.values.firstOrNull { it.base == coin && it.quote == target }?.let { return lastPrice(it) }
        markets.values.firstOrNull { it.base == target && it.quote == coin }?.let {
            val p = lastPrice(it); return if (p.signum() == 0) p else BigDecimal.ONE.divide(p, 12, RoundingMode.HALF_UP)
        }
        if (coin != "USDT" && target != "USDT") return rate(coin, "USDT") * rate("USDT", target)
        return BigDecimal.ZERO
    }

    fun valuation(u: User, wallet: String, target: String = "BTC"): BigDecimal =
        u.wallets.getValue(wallet).entries.fold(BigDecimal.ZERO) { acc, e -> acc + e.value.total * rate(e.key, target) }

    // ---------- spot orders and matching ----------

    fun market(symbol: String?): Market = markets[symbol?.trim()?.lowercase(Locale.ROOT) ?: ""] ?: fail(Codes.PARAM, "Unknown symbol $symbol")

    fun placeOrder(u: User, m: Market, side: String, type: Int, price: BigDecimal, volume: BigDecimal, time: Long = now()): Order {
        val buy = side.equals("BUY", ignoreCase = true)
        if (volume < m.minVolume) fail(Codes.PARAM, "The amount is below the minimum ${m.minVolume.plain()}")
        if (type == 1 && price < m.minPrice) fail(Codes.PARAM, "The price is below the minimum ${m.minPrice.plain()}")
        val o = Order(newId(), u.uid, m, if (buy) "BUY" else "SELL", type, if (type == 1) price.setScale(m.pricePrecision, RoundingMode.DOWN) else BigDecimal.ZERO,
            volume.setScale(m.volumePrecision, RoundingMode.DOWN), time)
        if (type == 1) {
            val need = if (buy) o.price * o.volume else o.volume
            val b = u.bal("exchange", if (buy) m.quote else m.base)
            if (b.normal < need) fail(Codes.BALANCE, "Insufficient balance")
            b.normal -= need; b.lock += need; o.frozen = need
        } else if (!buy) {
            val b = u.bal("exchange", m.base)
            if (b.normal < o.volume) fail(Codes.BALANCE, "Insufficient balance")
            b.normal -= o.volume; b.lock += o.volume; o.frozen = o.volume
        } else if (book(m, "SELL").isEmpty()) fail(Codes.STATE, "No sell orders to buy from")
        orders[o.id] = o
        match(o)
        if (o.type == 2 && o.open) finish(o, if (o.dealVolume.signum() == 0) 4 else 2)
        else if (o.open) o.status = if (o.dealVolume.signum() == 0) 1 else 3
        onMarketChange(m.symbol)
        return o
    }

    /** Open orders of one side, best first (price, then time). */
    fun book(m: Market, side: String): List<Order> {
        val list = orders.values.filter { it.market === m && it.side == side && it.open && it.type == 1 }
        return if (side == "BUY") list.sortedWith(compareByDescending<Order> { it.price }.thenBy { it.id })
        else list.sortedWith(compareBy<Order> { it.price }.thenBy { it.id })
    }

    private fun match(taker: Order) {
        val m = taker.market
        val buy = taker.side == "BUY"
        for (maker in book(m, if (buy) "SELL" else "BUY")) {
            if (taker.remain.signum() <= 0) break
            if (taker.type == 1 && (if (buy) maker.price > taker.price else maker.price < taker.price)) break
            var vol = taker.remain.min(maker.remain)
            if (taker.type == 2 && buy) { // market buy: limited by the taker's free quote balance
                val free = user(taker.uid).bal("exchange", m.quote).normal
                val afford = free.divide(maker.price, m.volumePrecision, RoundingMode.DOWN)
                vol = vol.min(afford)
                if (vol.signum() <= 0) break
            }
            fill(if (buy) taker else maker, if (buy) maker else taker, maker.price, vol, taker.side, taker.time)
        }
    }

    private fun fill(buyOrder: Order, sellOrder: Order, price: BigDecimal, vol: BigDecimal, side: String, time: Long) {
        val m = buyOrder.market
        val money = (price * vol).setScale(m.pricePrecision + m.volumePrecision, RoundingMode.DOWN)
        val buyer = user(buyOrder.uid)
        val seller = user(sellOrder.uid)
        // buyer pays quote, gets base less fee
        val bq = buyer.bal("exchange", m.quote)
        if (buyOrder.type == 1) { bq.lock -= money; buyOrder.frozen -= money } else bq.normal -= money
        val buyFee = (vol * feeRate).setScale(m.volumePrecision + 2, RoundingMode.UP)
        buyer.bal("exchange", m.base).normal += vol - buyFee
        // seller gives base, gets quote less fee
        seller.bal("exchange", m.base).lock -= vol; sellOrder.frozen -= vol
        val sellFee = (money * feeRate).setScale(m.pricePrecision + m.volumePrecision, RoundingMode.UP)
        seller.bal("exchange", m.quote).normal += money - sellFee
        val t = Trade(newId(), m, price, vol, side, time)
        trades.getOrPut(m.symbol) { mutableListOf() } += t
        buyOrder.fills += Fill(t.id, price, vol, buyFee, m.base, time)
        sellOrder.fills += Fill(t.id, price, vol, sellFee, m.quote, time)
        for (o in listOf(buyOrder, sellOrder)) {
            o.dealVolume += vol; o.dealMoney += money
            if (o.remain.signum() <= 0) finish(o, 2) else o.status = 3
        }
    }

    /** Closes an order with [status] and returns whatever it still had locked. */
    private fun finish(o: Order, status: Int) {
        o.status = status
        if (o.frozen.signum() > 0) {
            val b = user(o.uid).bal("exchange", if (o.side == "BUY") o.market.quote else o.market.base)
            b.lock -= o.frozen; b.normal += o.frozen; o.frozen = BigDecimal.ZERO
        }
    }

    fun cancelOrder(u: User, id: Long): Order {
        val o = orders[id]?.takeIf { it.uid == u.uid } ?: fail(Codes.NOT_FOUND, "No such order")
        if (!o.open) fail(Codes.STATE, "The order is already closed")
        finish(o, 4)
        onMarketChange(o.market.symbol)
        return o
    }

    // ---------- market data ----------

    class Ticker(val open: BigDecimal, val close: BigDecimal, val high: BigDecimal, val low: BigDecimal, val vol: BigDecimal, val amount: BigDecimal) {
        val rose: Double get() = if (open.signum() == 0) 0.0 else (close - open).divide(open, 6, RoundingMode.HALF_UP).toDouble()
    }

    fun ticker(m: Market): Ticker {
        val all = trades[m.symbol].orEmpty()
        val since = now() - 24 * 3600_000L
        val day = all.filter { it.time >= since }
        val before = all.lastOrNull { it.time < since }
        val close = all.lastOrNull()?.price ?: BigDecimal.ZERO
        val open = before?.price ?: day.firstOrNull()?.price ?: close
        return Ticker(open, close, day.maxOfOrNull { it.price } ?: close, day.minOfOrNull { it.price } ?: close,
            day.fold(BigDecimal.ZERO) { a, t -> a + t.volume }, day.fold(BigDecimal.ZERO) { a, t -> a + t.price * t.volume })
    }

    class Bar(val id: Long, var open: BigDecimal, var close: BigDecimal, var high: BigDecimal, var low: BigDecimal, var vol: BigDecimal, var amount: BigDecimal)

    fun barStart(scale: String, ms: Long): Long {
        val s = ms / 1000
        val n = scale.takeWhile { it.isDigit() }.toLongOrNull() ?: 1
        return when {
            scale.endsWith("min") -> s - s % (60 * n)
            scale.endsWith("hour") -> s - s % (3600 * n)
            scale.endsWith("day") -> s - s % (86400 * n)
            scale.endsWith("week") -> { val d = s / 86400; (d - (d + 3) % 7) * 86400 } // weeks start on Monday
            scale.endsWith("month") -> Instant.ofEpochSecond(s).atZone(ZoneOffset.UTC).toLocalDate().withDayOfMonth(1).atStartOfDay(ZoneOffset.UTC).toEpochSecond()
            else -> fail(Codes.PARAM, "Unknown k-line scale $scale")
        }
    }

    fun klines(m: Market, scale: String, limit: Int = 300): List<Bar> {
        val bars = LinkedHashMap<Long, Bar>()
        for (t in trades[m.symbol].orEmpty()) {
            val id = barStart(scale, t.time)
            val b = bars.getOrPut(id) { Bar(id, t.price, t.price, t.price, t.price, BigDecimal.ZERO, BigDecimal.ZERO) }
            b.close = t.price; b.high = b.high.max(t.price); b.low = b.low.min(t.price)
            b.vol += t.volume; b.amount += t.price * t.volume
        }
        return bars.values.toList().takeLast(limit)
    }

    /** Aggregated depth: price level -> open volume, best first. */
    fun depth(m: Market, side: String, levels: Int = 50): List<Pair<BigDecimal, BigDecimal>> {
        val agg = LinkedHashMap<BigDecimal, BigDecimal>()
        for (o in book(m, side)) agg[o.price] = (agg[o.price] ?: BigDecimal.ZERO) + o.remain
        return agg.entries.take(levels).map { it.key to it.value }
    }

    // ---------- cash flow, withdrawals, transfers ----------

    fun transfer(u: User, from: String, to: String, coin: String, amount: BigDecimal, scene: String, text: String) {
        if (amount.signum() <= 0) fail(Codes.PARAM, "The amount must be above zero")
        if (!coins.containsKey(coin)) fail(Codes.PARAM, "Unknown coin $coin")
        val a = u.bal(from, coin)
        if (a.normal < amount) fail(Codes.BALANCE, "Insufficient balance")
        a.normal -= amount
        u.bal(to, coin).normal += amount
        finances += Finance(newId(), u.uid, "other", scene, coin, amount, 1, now(), text)
    }

    fun withdraw(u: User, addressId: Int, fee: BigDecimal, amount: BigDecimal, coinName: String): Finance {
        val coin = coins[coinName] ?: fail(Codes.PARAM, "Unknown coin $coinName")
        if (coin.withdrawOpen != 1) fail(Codes.STATE, "Withdrawals of $coinName are closed")
        val addr = withdrawAddresses.firstOrNull { it.id == addressId && it.uid == u.uid && it.symbol == coinName } ?: fail(Codes.NOT_FOUND, "No such withdraw address")
        if (amount < coin.withdrawMin || amount.signum() <= 0) fail(Codes.LIMIT, "The minimum withdrawal is ${coin.withdrawMin.plain()} $coinName")
        if (fee < coin.feeMin || fee > coin.feeMax) fail(Codes.LIMIT, "The fee must be between ${coin.feeMin.plain()} and ${coin.feeMax.plain()}")
        val b = u.bal("exchange", coinName)
        if (b.normal < amount + fee) fail(Codes.BALANCE, "Insufficient balance")
        b.normal -= amount + fee
        val f = Finance(newId(), u.uid, "withdraw", "withdraw", coinName, amount, 0, now(), "Withdraw", fee, addr.address)
        finances += f
        return f
    }

    // ---------- OTC ----------

    fun otcSequence(): String = now().toString() + String.format(Locale.ROOT, "%04d", newId() % 10000)

    fun sellerPaymentFor(seller: User, keys: List<String>, chosen: String?): PaymentMethod {
        val usable = seller.payments.filter { it.isOpen == 1 && it.payment in keys }
        return (if (chosen.isNullOrEmpty()) usable.firstOrNull() else usable.firstOrNull { it.payment == chosen })
            ?: fail(Codes.PARAM, "No matching payment method")
    }

    /** The user takes an advert: [taker] sells into a BUY advert or buys from a SELL advert. */
    fun takeAdvert(taker: User, ad: Advert, volume: BigDecimal, totalPrice: BigDecimal, payment: String?): OtcOrder {
        if (ad.status != 1) fail(Codes.STATE, "The advert is closed")
        if (ad.uid == taker.uid) fail(Codes.STATE, "This is your own advert")
        if (volume.signum() <= 0) fail(Codes.PARAM, "The amount must be above zero")
        if (totalPrice < ad.minTrade) fail(Codes.LIMIT, "The minimum is ${ad.minTrade.plain()} ${ad.payCoin}")
        if (totalPrice > ad.maxTrade) fail(Codes.LIMIT, "The maximum is ${ad.maxTrade.plain()} ${ad.payCoin}")
        if (volume > ad.volumeBalance) fail(Codes.LIMIT, "The advert has only ${ad.volumeBalance.plain()} ${ad.coin} left")
        val takerSells = ad.side == "BUY"
        val seller = if (takerSells) taker else user(ad.uid)
        val buyer = if (takerSells) user(ad.uid) else taker
        val pay = sellerPaymentFor(seller, ad.payments, payment)
        val b = seller.bal("otc", ad.coin)
        if (b.normal < volume) fail(Codes.BALANCE, "Insufficient OTC balance")
        b.normal -= volume; b.lock += volume
        ad.volumeBalance -= volume
        val o = OtcOrder(otcSequence(), ad, buyer.uid, seller.uid, ad.price, volume, totalPrice, now(), pay, pay.payment)
        otcOrders[o.sequence] = o
        return o
    }

    fun otcOrder(u: User, sequence: String?): OtcOrder {
        val o = otcOrders[sequence ?: ""] ?: fail(Codes.NOT_FOUND, "No such order")
        if (o.buyer != u.uid && o.seller != u.uid) fail(Codes.NOT_FOUND, "No such order")
        expire(o)
        return o
    }

    val otcLimitMs = 15 * 60_000L

    fun expire(o: OtcOrder) { if (o.status == 1 && now() > o.ctime + otcLimitMs) closeOtc(o, 9) }

    fun closeOtc(o: OtcOrder, status: Int) {
        val b = user(o.seller).bal("otc", o.advert.coin)
        b.lock -= o.volume; b.normal += o.volume
        o.advert.volumeBalance += o.volume
        o.status = status
    }

    fun payOtc(u: User, o: OtcOrder) {
        if (o.buyer != u.uid) fail(Codes.STATE, "Only the buyer marks the order paid")
        if (o.status != 1) fail(Codes.STATE, "The order is not waiting for payment")
        o.status = 2; o.payTime = now()
    }

    fun releaseOtc(u: User, o: OtcOrder) {
        if (o.seller != u.uid) fail(Codes.STATE, "Only the seller releases the coin")
        if (o.status !in listOf(1, 2, 5)) fail(Codes.STATE, "The order can't be released now")
        val s = u.bal("otc", o.advert.coin)
        s.lock -= o.volume
        user(o.buyer).bal("otc", o.advert.coin).normal += o.volume
        o.status = 3
    }

    // ---------- seed ----------

    fun seed() {
        fun coin(n: String, sp: Int, sort: Int, wmin: String, fmin: String, fmax: String, otc: Int, cny: String, usd: String) {
            coins[n] = Coin(n, sp, sort, BigDecimal(wmin), BigDecimal(fmin), BigDecimal(fmax), BigDecimal(fmin), otc, cny = BigDecimal(cny), usd = BigDecimal(usd))
        }
        coin("BTC", 6, 1, "0.001", "0.0005", "0.001", 1, "280000", "40000")
        coin("ETH", 4, 2, "0.01", "0.005", "0.01", 1, "17500", "2500")
        coin("USDT", 2, 3, "10", "1", "5", 1, "7", "1")
        coin("LTC", 4, 4, "0.1", "0.01", "0.05", 0, "490", "70")
        marketSort += listOf("USDT", "BTC")
        fun mk(b: String, q: String, pp: Int, vp: Int, s: Int) { val m = Market(b, q, pp, vp, s); markets[m.symbol] = m }
        mk("BTC", "USDT", 2, 4, 1); mk("ETH", "USDT", 2, 4, 2); mk("LTC", "USDT", 2, 3, 3)
        mk("ETH", "BTC", 6, 3, 1); mk("LTC", "BTC", 6, 2, 2)

        val maker = newUser("maker@stub.local", "maker123")
        maker.nickName = "StubMaker"; maker.authLevel = 1; maker.capitalPwd = "111111"
        val taker = newUser("taker@stub.local", "taker123")
        taker.nickName = "StubTaker"; taker.authLevel = 1
        for (u in listOf(maker, taker)) {
            credit(u, "exchange", "BTC", BigDecimal("1000"), false); credit(u, "exchange", "ETH", BigDecimal("20000"), false)
            credit(u, "exchange", "USDT", BigDecimal("100000000"), false); credit(u, "exchange", "LTC", BigDecimal("100000"), false)
        }
        // history: the taker crosses the maker's orders once an hour for the last 60 hours (a seeded random walk)
        val start = mapOf("btcusdt" to "40000", "ethusdt" to "2500", "ltcusdt" to "70", "ethbtc" to "0.0625", "ltcbtc" to "0.00175")
        val rnd = java.util.Random(42)
        val t0 = now() - 60 * 3600_000L
        for (m in markets.values) {
            var p = BigDecimal(start.getValue(m.symbol))
            val unit = m.minVolume
            for (h in 0 until 60) {
                val step = BigDecimal(rnd.nextGaussian() * 0.012 + (if (m.base == "LTC") -0.002 else 0.0015))
                p = (p * (BigDecimal.ONE + step)).setScale(m.pricePrecision, RoundingMode.HALF_UP)
                val vol = unit * BigDecimal(100 + rnd.nextInt(900))
                val at = t0 + h * 3600_000L + rnd.nextInt(3000_000)
                val buyFirst = rnd.nextBoolean()
                placeOrder(if (buyFirst) maker else taker, m, "BUY", 1, p, vol, at)
                placeOrder(if (buyFirst) taker else maker, m, "SELL", 1, p, vol, at + 1000)
            }
            // the maker's resting book around the last price
            for (i in 1..6) {
                val d = BigDecimal("0.002") * BigDecimal(i)
                val vol = unit * BigDecimal(200 + rnd.nextInt(800))
                placeOrder(maker, m, "BUY", 1, (p * (BigDecimal.ONE - d)).setScale(m.pricePrecision, RoundingMode.DOWN), vol, now() - 60_000)
                placeOrder(maker, m, "SELL", 1, (p * (BigDecimal.ONE + d)).setScale(m.pricePrecision, RoundingMode.UP), vol, now() - 60_000)
            }
        }
        // OTC: the maker's adverts and payment methods
        maker.payments += PaymentMethod(newId().toInt(), "otc.payment.alipay", "StubMaker", "maker@alipay.stub")
        maker.payments += PaymentMethod(newId().toInt(), "otc.payment.wxpay", "StubMaker", "maker_wx")
        maker.payments += PaymentMethod(newId().toInt(), "otc.payment.domestic.bank.transfer", "StubMaker", "6222000011112222", "Stub Bank", "Stub Bank Main Branch")
        credit(maker, "otc", "USDT", BigDecimal("500000"), false); credit(maker, "otc", "BTC", BigDecimal("50"), false); credit(maker, "otc", "ETH", BigDecimal("500"), false)
        val all = listOf("otc.payment.alipay", "otc.payment.wxpay", "otc.payment.domestic.bank.transfer")
        fun ad(side: String, coin: String, price: String, vol: String, min: String, max: String) {
            val a = Advert(newId().toInt(), maker.uid, side, coin, "CNY", BigDecimal(price), BigDecimal(vol), BigDecimal(min), BigDecimal(max), all, "Pay within 15 minutes, please.")
            adverts[a.id] = a
        }
        ad("SELL", "USDT", "7.05", "100000", "100", "50000"); ad("BUY", "USDT", "6.95", "100000", "100", "50000")
        ad("SELL", "BTC", "282000", "10", "1000", "200000"); ad("BUY", "BTC", "278000", "10", "1000", "200000")
        ad("SELL", "ETH", "17600", "100", "500", "100000"); ad("BUY", "ETH", "17400", "100", "500", "100000")
        notices += Notice(1, "Welcome to the stand-in exchange", "All markets here are served by the local stand-in server.", now() - 86400_000L)
        notices += Notice(2, "New market: LTC/BTC", "LTC can now be traded against BTC.", now() - 3600_000L)
    }

    companion object {
        fun dateTime(ms: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).apply { timeZone = TimeZone.getDefault() }.format(Date(ms))
        fun date(ms: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(ms))
    }
}
