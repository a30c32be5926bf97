/*
 * Stand-in for the exchange backend (test scope): the replacement exchange server. HTTP (JDK HttpServer) on a
 * free loopback port answers `POST /api/<HttpClient method>` with form fields named as the method's parameters,
 * the session token in the `token` header, and the envelope {"code":"0","msg":"...","data":...}; it also serves
 * placeholder images (/img/) and plain H5 pages (/h5/). The market websocket runs on a second loopback port.
 * State lives in memory ([Exchange]) and every answer is computed from it.
 */
package com.selvolio.chainup.stubserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class ExchangeServer private constructor() {
    private val lock = Any()
    private val ex = Exchange()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val changed = LinkedHashSet<String>()
    private lateinit var http: HttpServer
    private lateinit var socket: MarketSocket

    lateinit var baseUrl: String
        private set
    lateinit var socketUrl: String
        private set

    companion object {
        /** Starts a seeded exchange on free loopback ports. */
        @JvmStatic
        fun start(): ExchangeServer = ExchangeServer().apply { boot() }
    }

    private fun boot() {
        ex.onMarketChange = { changed += it }
        synchronized(lock) { ex.seed(); changed.clear() }
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        http.createContext("/api/") { handleApi(it) }
        http.createContext("/img/") { handleImage(it) }
        http.createContext("/h5/") { handlePage(it) }
        http.start()
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        socket = MarketSocket(ex, lock).startAndWait()
        socketUrl = "ws://127.0.0.1:${socket.boundPort}"
        println("[stub exchange] HTTP $baseUrl  websocket $socketUrl")
    }

    fun stop() {
        http.stop(0)
        (http.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
        socket.shutdown()
    }

    /** The last verification code made for a phone number, an e-mail address or a password-reset token. */
    fun lastCode(account: String): String? = synchronized(lock) { ex.codes[account.trim()] ?: ex.codes[account.trim().lowercase(Locale.ROOT)] }

    /** A ready user (real-name verified, with a nickname and Alipay / bank payment methods; no funds password). Returns its uid. */
    fun createUser(account: String, password: String): String = synchronized(lock) {
        val u = ex.newUser(account, password)
        u.authLevel = 1
        u.nickName = "user${u.uid}"
        u.payments += PaymentMethod(ex.newId().toInt(), "otc.payment.alipay", u.nickName, account)
        u.payments += PaymentMethod(ex.newId().toInt(), "otc.payment.domestic.bank.transfer", u.nickName, "62220000${u.uid}", "Stub Bank", "Stub Bank Main Branch")
        u.uid.toString()
    }

    /** Adds [amount] of [coin] to the user's "exchange", "otc" or "deposit" wallet (an exchange credit is recorded as a deposit). */
    fun credit(account: String, wallet: String, coin: String, amount: String) = synchronized(lock) {
        val u = ex.findUser(account) ?: throw IllegalArgumentException("no user $account")
        ex.credit(u, wallet, coin.uppercase(Locale.ROOT), BigDecimal(amount))
    }

    /** Takes an OTC advert for the user as the (absent) buy screen would: buys [volume] coin from a SELL advert. Returns the order sequence. */
    fun otcBuy(account: String, advertId: Int, volume: String): String = synchronized(lock) {
        val u = ex.findUser(account) ?: throw IllegalArgumentException("no user $account")
        val ad = ex.adverts[advertId] ?: throw IllegalArgumentException("no advert $advertId")
        val v = BigDecimal(volume)
        ex.takeAdvert(u, ad, v, (v * ad.price).setScale(2, java.math.RoundingMode.DOWN), null).sequence
    }

    /** Ids of the seeded adverts where the market maker sells (user buys) / buys (user sells) [coin]. */
    fun advertIds(coin: String, makerSide: String): List<Int> = synchronized(lock) {
        ex.adverts.values.filter { it.coin == coin.uppercase(Locale.ROOT) && it.side == makerSide.uppercase(Locale.ROOT) }.map { it.id }
    }

    /** The counterparty's next step on an OTC order: pays when it is the buyer (status 1), releases when it is the seller (status 2). */
    fun otcCounterpartyStep(sequence: String) = synchronized(lock) {
        val o = ex.otcOrders[sequence] ?: throw IllegalArgumentException("no order $sequence")
        val maker = o.advert.uid
        if (o.buyer == maker) ex.payOtc(ex.user(maker), o) else ex.releaseOtc(ex.user(maker), o)
    }

    /** Access to the state for checks (under the server's lock); market changes made in [read] are pushed afterwards. */
    fun <T> state(read: (Exchange) -> T): T = synchronized(lock) { read(ex) }.also { flushChanges() }

    private fun flushChanges() {
        val symbols = synchronized(lock) { changed.toList().also { changed.clear() } }
        symbols.forEach { socket.marketChanged(it) }
    }

    private fun handleApi(x: HttpExchange) {
        val name = x.requestURI.path.removePrefix("/api/").trim('/')
        val fields = LinkedHashMap<String, String>()
        parseForm(x.requestURI.rawQuery, fields)
        val body = x.requestBody.readBytes().toString(Charsets.UTF_8)
        if (x.requestHeaders.getFirst("Content-Type")?.contains("json") == true && body.isNotBlank()) {
            com.google.gson.JsonParser.parseString(body).asJsonObject.entrySet().forEach { (k, v) -> fields[k] = if (v.isJsonPrimitive) v.asString else v.toString() }
        } else parseForm(body, fields)
        val token = x.requestHeaders.getFirst("token")
        val envelope: Map<String, Any?> = try {
            val h = Api.find(name) ?: throw ApiError(Codes.NOT_FOUND, "Unknown operation $name")
            val data = synchronized(lock) { h(Call(ex, fields, token, baseUrl)) }
            mapOf("code" to "0", "msg" to "success", "data" to data)
        } catch (e: ApiError) {
            mapOf("code" to e.code, "msg" to e.msg, "data" to null)
        } catch (e: Exception) {
            e.printStackTrace()
            mapOf("code" to "10000", "msg" to "Server error: ${e.message}", "data" to null)
        }
        flushChanges()
        respond(x, 200, "application/json; charset=utf-8", gson.toJson(envelope).toByteArray(Charsets.UTF_8))
    }

    private fun parseForm(s: String?, into: MutableMap<String, String>) {
        if (s.isNullOrEmpty()) return
        for (pair in s.split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
            into[k] = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        }
    }

    private val placeholders = HashMap<String, ByteArray>()

    private fun handleImage(x: HttpExchange) {
        val name = x.requestURI.path.removePrefix("/img/")
        val bytes = synchronized(lock) {
            ex.images[name] ?: placeholders.getOrPut(name) {
                // a plain one-colour square per name
                val img = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
                val g = img.createGraphics(); g.color = Color(name.hashCode() or 0x404040); g.fillRect(0, 0, 16, 16); g.dispose()
                ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
            }
        }
        respond(x, 200, "image/png", bytes)
    }

    private fun handlePage(x: HttpExchange) {
        val page = x.requestURI.path.removePrefix("/h5/")
        val q = LinkedHashMap<String, String>().also { parseForm(x.requestURI.rawQuery, it) }
        val (title, text) = synchronized(lock) {
            when (page) {
                "noticeDetail" -> ex.notices.firstOrNull { it.id.toString() == q["id"] }?.let { it.title to it.content } ?: ex.helpPages[q["id"]] ?: ("Notice" to "No such notice")
                "agreement" -> "User agreement" to "The terms of this stand-in exchange."
                else -> page to ""
            }
        }
        respond(x, 200, "text/html; charset=utf-8", "<html><head><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>".toByteArray())
    }

    private fun respond(x: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        x.responseHeaders.add("Content-Type", type)
        x.sendResponseHeaders(status, bytes.size.toLong())
        x.responseBody.use { it.write(bytes) }
    }
}
