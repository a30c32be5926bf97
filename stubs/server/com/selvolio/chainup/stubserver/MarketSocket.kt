/*
 * Stand-in for the exchange backend (test scope): the market websocket of the replacement exchange server
 * (Java-WebSocket server). Clients send text frames `{"event":"sub"|"unsub"|"req","params":{"channel","cb_id"}}`
 * and `{"pong":ms}`; the server answers with gzip binary frames: `{"ping":ms}` every few seconds, and tickers,
 * depth, trades and k-lines computed from the exchange's own orders and trades, pushed on subscribe and on change.
 */
package com.selvolio.chainup.stubserver

import com.google.gson.Gson
import com.google.gson.JsonParser
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream

class MarketSocket(private val ex: Exchange, private val lock: Any) : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    private val gson = com.google.gson.GsonBuilder().disableHtmlEscaping().create()
    private val subs = ConcurrentHashMap<WebSocket, MutableSet<String>>()
    private val started = CountDownLatch(1)
    private val pinger = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stub-ws-ping").apply { isDaemon = true } }
    @Volatile private var failure: Exception? = null

    init { isReuseAddr = true; connectionLostTimeout = 0 }

    fun startAndWait(): MarketSocket {
        start()
        if (!started.await(10, TimeUnit.SECONDS)) throw IllegalStateException("market socket did not start", failure)
        failure?.let { throw it }
        pinger.scheduleAtFixedRate({ broadcastPing() }, 5, 5, TimeUnit.SECONDS)
        return this
    }

    fun shutdown() { pinger.shutdownNow(); try { stop(1000) } catch (_: InterruptedException) { } }

    val boundPort: Int get() = port

    override fun onStart() { started.countDown() }
    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) { subs[conn] = ConcurrentHashMap.newKeySet() }
    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) { subs.remove(conn) }
    override fun onError(conn: WebSocket?, ex: Exception) { if (conn == null) { failure = ex; started.countDown() } }

    override fun onMessage(conn: WebSocket, message: String) {
        val obj = try { JsonParser.parseString(message).asJsonObject } catch (e: Exception) { return }
        if (obj.has("pong") || obj.has("ping")) return
        val event = obj.get("event")?.asString ?: return
        val params = obj.getAsJsonObject("params") ?: return
        val channel = params.get("channel")?.asString ?: return
        val cbId = params.get("cb_id")?.let { if (it.isJsonNull) null else it.asString } ?: ""
        when (event) {
            "sub" -> {
                subs[conn]?.add(channel)
                snapshot(channel)?.let { send(conn, it) }
            }
            "unsub" -> subs[conn]?.remove(channel)
            "req" -> reply(channel, cbId)?.let { send(conn, it) }
        }
    }

    override fun onMessage(conn: WebSocket, message: ByteBuffer) { onMessage(conn, String(message.array(), Charsets.UTF_8)) }

    private fun broadcastPing() {
        val text = "{\"ping\":${System.currentTimeMillis()}}"
        subs.keys.forEach { send(it, text) }
    }

    private fun send(conn: WebSocket, text: String) {
        if (!conn.isOpen) return
        val bytes = ByteArrayOutputStream().also { b -> GZIPOutputStream(b).use { it.write(text.toByteArray(Charsets.UTF_8)) } }.toByteArray()
        try { conn.send(bytes) } catch (_: Exception) { }
    }

    /** Called (outside the exchange lock is not required) after a market changed: pushes to its subscribers. */
    fun marketChanged(symbol: String) {
        val wanted = subs.values.flatten().filter { it.startsWith("market_${symbol}_") }.toSet()
        for (ch in wanted) {
            val msg = snapshot(ch) ?: continue
            subs.forEach { (conn, set) -> if (ch in set) send(conn, msg) }
        }
    }

    private class Parsed(val market: Market, val kind: String, val arg: String)

    private fun parse(channel: String): Parsed? {
        val parts = channel.split("_")
        if (parts.size < 3 || parts[0] != "market") return null
        val m = ex.markets[parts[1]] ?: return null
        return when (parts[2]) {
            "ticker" -> Parsed(m, "ticker", "")
            "depth" -> Parsed(m, "depth", parts.getOrElse(3) { "step0" })
            "trade" -> if (parts.getOrNull(3) == "ticker") Parsed(m, "trade", "") else null
            "kline" -> parts.getOrNull(3)?.let { Parsed(m, "kline", it) }
            else -> null
        }
    }

    private fun bar(b: Exchange.Bar) = linkedMapOf("id" to b.id, "open" to b.open, "close" to b.close, "high" to b.high, "low" to b.low, "vol" to b.vol, "amount" to b.amount)

    private fun tradeRows(m: Market, n: Int) = ex.trades[m.symbol].orEmpty().takeLast(n).reversed().map { t ->
        linkedMapOf("id" to t.id, "side" to t.side, "price" to t.price, "vol" to t.volume, "amount" to t.price * t.volume, "ds" to Exchange.dateTime(t.time), "ts" to t.time)
    }

    /** The push message of a channel, from the current state. */
    fun snapshot(channel: String): String? = synchronized(lock) {
        val p = parse(channel) ?: return null
        val tick: Any = when (p.kind) {
            "ticker" -> ex.ticker(p.market).let { t ->
                linkedMapOf("amount" to t.amount.scaled(p.market.pricePrecision), "vol" to t.vol.scaled(p.market.volumePrecision), "high" to t.high.plain(),
                    "low" to t.low.plain(), "rose" to t.rose, "close" to t.close.plain(), "open" to t.open.plain())
            }
            "depth" -> mapOf("buys" to ex.depth(p.market, "BUY").map { listOf(it.first, it.second) }, "asks" to ex.depth(p.market, "SELL").map { listOf(it.first, it.second) })
            "trade" -> mapOf("data" to tradeRows(p.market, 20))
            else -> ex.klines(p.market, p.arg).lastOrNull()?.let { bar(it) } ?: return null
        }
        gson.toJson(linkedMapOf("channel" to channel, "ts" to ex.now(), "tick" to tick))
    }

    /** The answer to a `req`. */
    fun reply(channel: String, cbId: String): String? = synchronized(lock) {
        val p = parse(channel) ?: return null
        val data: Any = when (p.kind) {
            "kline" -> try { ex.klines(p.market, p.arg).map { bar(it) } } catch (e: ApiError) { return null }
            "trade" -> tradeRows(p.market, 50)
            else -> return snapshot(channel)
        }
        gson.toJson(linkedMapOf("event_rep" to "rep", "channel" to channel, "cb_id" to cbId, "ts" to ex.now(), "status" to "ok", "data" to data))
    }
}
