/*
 * Runs the trade tab for one pair at a time, and setSymbol is the hub. setSymbol takes the pair's
 * precisions, clears the inputs and book, fetches the balance through loadBalance and reopens the
 * market socket through connect; handleMessage turns that socket's gzip frames into the last price
 * and two five-row depth lists. Tab and price-type choices only change views plus transactionType
 * and priceType, which showBalance and placeOrder read later. The pair comes from a field set
 * before the view exists, from SymbolManager's saved choice, or from a TradingBean event that is
 * read once the posting handler has returned.
 */
package com.selvolio.chainup.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.rabtman.wsmanager.WsManager
import com.rabtman.wsmanager.listener.WsStatusListener
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.bean.TradingBean
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.trade.EntrustBean
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.OrderManagerActivity
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_transaction.*
import okhttp3.OkHttpClient
import okhttp3.Response
import okio.ByteString
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal

/**
 * The trade tab: buy or sell the current pair at a limit price or at market, with hold-to-step
 * +/- buttons (Price/Volume Add/Sub TouchListener), the fiat value of the price, the depth and
 * ticker of the pair from the market socket, and the available balance.
 * transactionType: 0 buy, 1 sell; priceType: 0 limit, 1 market.
 */
class TransactionFragment : BaseFragment() {
    val TAG: String = TransactionFragment::class.java.simpleName

    /**
     * These hold state for the hold-to-step buttons. They are volatile because the repeat threads
     * read them while the main thread changes them.
     */
    @Volatile var isPriceLongClick = false
    @Volatile var isStartPricePlusClick = false
    @Volatile var isStartPriceSubClick = false
    @Volatile var isVolumeLongClick = false
    @Volatile var isStartVolPlusClick = false
    @Volatile var isStartVolSubClick = false
    var delayTime: Long = 150
    /**
     * This mirrors the price field and is never empty: a blank field is stored as "0". Threads can
     * therefore read it without touching the EditText.
     */
    @Volatile var inputPrice = "0"
    @Volatile var inputQuantity = "0"
    var transactionType = 0
    var priceType = 0
    var moneyUnit = ""
    var volumeUnit = ""
    /**
     * An empty bean until setSymbol finds a pair, so symbol and name start out empty. loadBalance
     * and showBalance check for that.
     */
    var coinMapBean = CoinMapBean()
    /**
     * The socket currently in use. onMessage compares it with its own socket, so frames from a
     * replaced or stopped socket are dropped.
     */
    var wsManager: WsManager? = null
    /**
     * The balances of the current pair. Null shows "--"; it is cleared on every pair change so one
     * pair's balance is never shown under another.
     */
    private var entrust: EntrustBean? = null

    /** what 2: the stepped price, what 3: the stepped quantity, from the repeat threads. */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // The handler runs on the main looper, so the repeat threads can set text through it. The
        // safe calls skip the update once the view is gone.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> et_price?.setText(msg.obj as String)
                3 -> et_quantity?.setText(msg.obj as String)
            }
        }
    }

    override fun setLayoutId() = R.layout.fragment_transaction

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The guard is needed because EventBus throws when an already registered subscriber
        // registers again, which would otherwise happen when the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        tv_buy_tab.setOnClickListener { selectTab(0) }
        tv_sell_tab.setOnClickListener { selectTab(1) }
        tv_limit.setOnClickListener { selectPriceType(0) }
        tv_market.setOnClickListener { selectPriceType(1) }
        iv_price_add.setOnTouchListener(PriceAddTouchListener(this))
        iv_price_sub.setOnTouchListener(PriceSubTouchListener(this))
        iv_volume_add.setOnTouchListener(VolumeAddTouchListener(this))
        iv_volume_sub.setOnTouchListener(VolumeSubTouchListener(this))
        et_price.addTextChangedListener(watcher { s ->
            inputPrice = if (s.isEmpty()) "0" else s
            // Each edit refreshes the fiat value of the typed price. A blank field is valued as
            // "0".
            tv_limit_price_rmb.text = RateManager.getCNYByCoinMap(coinMapBean, inputPrice)
        })
        et_quantity.addTextChangedListener(watcher { s -> inputQuantity = if (s.isEmpty()) "0" else s })
        btn_confirm.setOnClickListener { placeOrder() }
        tv_order_manager.setOnClickListener {
            if (LoginManager.checkLogin(this, true)) {
                startActivity(Intent(context, OrderManagerActivity::class.java).putExtra("symbol", coinMapBean.symbol))
            }
        }
        // a symbol set before the view (MainActivity.startTransaction), else the saved one, else the first pair
        val saved = SymbolManager.getInstance().getTradeSymbol()
        // The saved side is restored only when no pair was preset. For example, with an empty
        // preset and a saved pair, transactionType becomes the saved side; with a preset pair, the
        // side set alongside it is kept.
        if (coinMapBean.symbol.isEmpty() && saved.isNotEmpty()) transactionType = SymbolManager.getInstance().getTradeType()
        setSymbol(coinMapBean.symbol.ifEmpty { saved.ifEmpty { PublicInfoManager.getCoinMapSymbol4FirstMarketFirst() } })
        // These run after setSymbol, so showBalance inside selectTab already sees the chosen pair.
        selectTab(transactionType)
        selectPriceType(priceType)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Stopping the socket and clearing the field makes any frame still in flight fail the
        // onMessage check.
        wsManager?.stopConnect()
        wsManager = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Shown again after hide: the balance is refetched, since orders or transfers elsewhere
        // may have changed it.
        if (!hidden) loadBalance()
    }

    /**
     * Switching to this tab: the pair and side may have been chosen elsewhere. They are read once the poster's
     * handler is done, since some (OTCAssetfragment) save them after posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TradingBean) {
        handler.post {
            val saved = SymbolManager.getInstance().getTradeSymbol()
            if (view != null && saved.isNotEmpty()) {
                // Reconnecting only when the pair differs avoids dropping and reopening the socket
                // for a mere side change.
                if (saved != coinMapBean.symbol) setSymbol(saved)
                selectTab(SymbolManager.getInstance().getTradeType())
            }
        }
    }

    /** 0 buy, 1 sell. */
    fun selectTab(index: Int) {
        transactionType = index
        // The side is stored even without a view, so onViewCreated later applies it through
        // selectTab(transactionType).
        if (view == null) return
        val buy = index == 0
        tv_buy_tab.setTextColor(ContextCompat.getColor(context!!, if (buy) R.color.green else R.color.gray))
        tv_sell_tab.setTextColor(ContextCompat.getColor(context!!, if (buy) R.color.gray else R.color.red))
        btn_confirm.text = getString(if (buy) R.string.buy else R.string.sell)
        btn_confirm.setBackgroundColor(ContextCompat.getColor(context!!, if (buy) R.color.green else R.color.red))
        et_price.hint = getString(if (buy) R.string.buy_price else R.string.sell_price)
        et_quantity.hint = getString(if (buy) R.string.buy_quantity else R.string.sell_quantity)
        // The balance line depends on the side (quote coin when buying, base coin when selling),
        // so it is redrawn here.
        showBalance()
    }

    /** 0 limit, 1 market (at the best prices of the book; no price to enter). */
    private fun selectPriceType(type: Int) {
        priceType = type
        tv_limit.setTextColor(ContextCompat.getColor(context!!, if (type == 0) R.color.main_color else R.color.gray))
        tv_market.setTextColor(ContextCompat.getColor(context!!, if (type == 1) R.color.main_color else R.color.gray))
        // Market orders hide the price input; placeOrder then skips the price check and sends no
        // price.
        ll_price.visibility = if (type == 0) View.VISIBLE else View.GONE
        tv_market_price.visibility = if (type == 1) View.VISIBLE else View.GONE
    }

    /** Shows the pair of that symbol: units from its precisions, balance, depth and ticker. */
    fun setSymbol(symbol: String) {
        // An unknown symbol leaves the current pair untouched.
        val bean = PublicInfoManager.getInstance().getCoinMapBySymbol(symbol) ?: return
        // The bean is stored before the view check, so a pair set before the view exists is picked
        // up by onViewCreated.
        coinMapBean = bean
        if (view == null) return
        // The step is one unit of the last decimal place. For example, pricePrecision 4 gives
        // "0.0001", and 0 gives "1".
        moneyUnit = BigDecimal.ONE.movePointLeft(bean.pricePrecision).toPlainString()
        volumeUnit = BigDecimal.ONE.movePointLeft(bean.volumePrecision).toPlainString()
        tv_symbol.text = bean.name
        et_price.setText("")
        et_quantity.setText("")
        tv_close_price.text = "--"
        ll_sell_price.removeAllViews()
        ll_buy_price.removeAllViews()
        // The old pair's balance is dropped before loadBalance refetches, so "--" shows until the
        // new one arrives.
        entrust = null
        loadBalance()
        connect()
    }

    private fun loadBalance() {
        // Without a view, a pair or a login there is nothing to fetch; showBalance still runs, so
        // the line shows whatever entrust holds.
        if (view == null || coinMapBean.symbol.isEmpty() || !LoginManager.getInstance().isLogined) {
            showBalance()
            return
        }
        HttpClient.getInstance().getNewEntrust(coinMapBean.symbol)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<EntrustBean>() {
                override fun onHandleSuccess(t: EntrustBean?) {
                    entrust = t
                    showBalance()
                }
            })
    }

    private fun showBalance() {
        // The name must be "BASE/QUOTE". For example, "ETH/BTC" gives coins[0] = ETH and coins[1]
        // = BTC.
        if (view == null || !coinMapBean.name.contains("/")) return
        val coins = coinMapBean.name.split("/")
        val e = entrust
        tv_available.text = getString(R.string.trade_available) + " " + if (e == null) "--" else
            if (transactionType == 0) "${e.countCoinBalance} ${coins[1]}" else "${e.baseCoinBalance} ${coins[0]}"
    }

    private fun placeOrder() {
        if (!LoginManager.checkLogin(this, true)) return
        val volume = et_quantity.text.toString()
        val price = et_price.text.toString()
        // A market order needs only a volume; a limit order needs a price as well.
        if (volume.isEmpty() || (priceType == 0 && price.isEmpty())) {
            ToastUtils.showToast(getString(R.string.trade_input_empty))
            return
        }
        // Limit orders are sent as type 1 with a price, market orders as type 2 with a null price.
        HttpClient.getInstance().createOrder(if (transactionType == 0) "BUY" else "SELL", if (priceType == 0) 1 else 2,
            volume, if (priceType == 0) price else null, coinMapBean.symbol)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    ToastUtils.showToast(getString(R.string.trade_order_placed))
                    // Only the quantity is cleared, so the same price can be reused for the next
                    // order.
                    et_quantity?.setText("")
                    loadBalance()
                }

                override fun onHandleError(msg: String?) {
                    super.onHandleError(msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    /** Opens the market socket and subscribes the pair's depth and ticker. */
    private fun connect() {
        // The previous pair's socket is stopped before the new one replaces it in wsManager.
        wsManager?.stopConnect()
        val symbol = coinMapBean.symbol
        val ws = WsManager.Builder(context).wsUrl(ApiConstants.SOCKET_ADDRESS).client(OkHttpClient()).build()
        wsManager = ws
        ws.setWsStatusListener(object : WsStatusListener() {
            override fun onOpen(response: Response?) {
                // Both subscriptions go out on every open, including reopens, each with the symbol
                // as its cb_id.
                for (ch in listOf("market_${symbol}_depth_step0", "market_${symbol}_ticker")) {
                    ws.sendMessage("{\"event\":\"sub\",\"params\":{\"channel\":\"$ch\",\"cb_id\":\"$symbol\"}}")
                }
            }

            override fun onMessage(bytes: ByteString?) {
                if (bytes == null || wsManager !== ws) return
                // Frames arrive gzip-compressed and are inflated to JSON text before parsing.
                handleMessage(GZIPUtils.uncompressToString(bytes.toByteArray()))
            }
        })
        ws.startConnect()
    }

    private fun handleMessage(text: String) {
        val json = JsonParser().parse(text).asJsonObject
        if (json.has("ping")) {
            // A ping is answered with a pong carrying the same number, which keeps the connection
            // alive.
            wsManager?.sendMessage("{\"pong\":${json.get("ping").asLong}}")
            return
        }
        // Frames without a tick, such as subscription replies, are ignored, as are all frames once
        // the view is gone.
        if (view == null || !json.has("tick")) return
        val channel = json.get("channel").asString
        val tick = json.getAsJsonObject("tick")
        if (channel.endsWith("_ticker")) {
            val close = tick.get("close").asString
            tv_close_price.text = close
            tv_close_price_rmb.text = RateManager.getCNYByCoinMap(coinMapBean, close)
        } else if (channel.endsWith("_depth_step0")) {
            // asks highest first so the best ask sits next to the best bid
            showDepth(ll_sell_price, tick.getAsJsonArray("asks").take(5).sortedWith(AskDescendingComparator()), R.color.red)
            // The first five rows are taken as sent and then sorted highest first, so the best bid
            // sits at the top, next to the asks.
            showDepth(ll_buy_price, tick.getAsJsonArray("buys").take(5).sortedWith(BidDescendingComparator()), R.color.green)
        }
    }

    private fun showDepth(list: LinearLayout, rows: List<Any>, color: Int) {
        list.removeAllViews()
        for (row in rows) {
            val r = row as JsonArray
            val item = layoutInflater.inflate(R.layout.item_transaction_detail, list, false)
            // The price is cut, not rounded, to the pair's precision. For example, 0.123456 with
            // precision 4 shows 0.1234.
            val price = r[0].asBigDecimal.setScale(coinMapBean.pricePrecision, BigDecimal.ROUND_DOWN).toPlainString()
            item.findViewById<TextView>(R.id.tv_depth_price).apply {
                text = price
                setTextColor(ContextCompat.getColor(context, color))
            }
            // Volume keeps only its significant digits; for example, 1.500 shows as 1.5.
            item.findViewById<TextView>(R.id.tv_depth_volume).text = r[1].asBigDecimal.stripTrailingZeros().toPlainString()
            // a tap takes that price
            item.setOnClickListener { et_price.setText(price) }
            list.addView(item)
        }
    }

    private fun watcher(after: (String) -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // A null Editable reaches the callback as an empty string.
        override fun afterTextChanged(s: Editable?) = after(s?.toString() ?: "")
    }
}
