/*
 * Shows live tickers for one market at a time, with data pushed over a WebSocket. Market tabs come
 * from SymbolManager; the selected tab sets marketName, and its pairs are read into symbols from
 * SQLManager. loadData builds the socket and connects it. The socket's onOpen, or a tab click
 * while the socket is open, calls subMessage, which unsubscribes the channels in subSymbols and
 * then subscribes the new pairs. Gzipped binary frames are unpacked and passed to handleData, then
 * to the main handler, which names each tick, merges it into mList by name and refreshes the list.
 * mSocketClient is only assigned in initSocket, so tab clicks, subMessage and onDestroy need
 * loadData to have run first.
 */
package com.selvolio.chainup.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListFragment
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.SymbolData
import com.selvolio.chainup.local.SQLManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.ui.activity.QuotesDetailActivity
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.SymbolInterceptUtils
import com.selvolio.chainup.wedegit.NarrowItemDecoration
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import java.math.BigDecimal
import java.net.URI
import java.nio.ByteBuffer

class QuotesFragment : BaseListFragment<QuotesData.Tick>() {


    private lateinit var mSocketClient: WebSocketClient

    /**
     * Also the lock that subMessage workers share; it keeps the last subscribed list so the next
     * call can unsubscribe it.
     */
    val subSymbols = mutableListOf<SymbolData.Symbol>() //在订阅列表中的所有币对

    /**
     * Pairs of the current marketName; onOpen subscribes them and the handler checks each tick
     * against them.
     */
    var symbols: List<SymbolData.Symbol> = mutableListOf()
    var selectPosition = -1

    /**
     * Empty until initTabView takes the first title; it is used to split a pair key into base and
     * quote.
     */
    var marketName = ""
    var usdtSymbolList: MutableList<SymbolData.Symbol> = mutableListOf()
    var btcSymbolList: MutableList<SymbolData.Symbol> = mutableListOf()
    var ethSymbolList: MutableList<SymbolData.Symbol> = mutableListOf()

    var tabViewList: MutableList<View> = mutableListOf()

    /**
     * Socket callbacks run off this thread, so handleData posts ticks here; what 0 is the only
     * case handled.
     */
    var handler: Handler = Handler(Handler.Callback { msg ->
        when (msg?.what) {
            0 -> {
                val json = msg.obj as String
                val tickBean = JsonUtils.jsonToBean(json, QuotesData::class.java)
                // Channels look like "market_" + key + "_ticker", so chars 7 to 9 are the first
                // three letters of the key; "market_btcusdt_ticker" gives "btc".
                val market = tickBean.channel.substring(7, 10)

                // These two steps keep the text between the first and second underscores:
                // "btcusdt".
                tickBean.tick.symbol = tickBean.channel.substringAfter("_")
                tickBean.tick.symbol = tickBean.tick.symbol.substringBefore("_")
                // With marketName "usdt", "btcusdt" gives index 3. -1 (another market) or 0 (no
                // base part, or an empty marketName) drops the tick and returns false.
                val marketIndex = tickBean.tick.symbol.indexOf(marketName)
                if (marketIndex <= 0) return@Callback false
                // For the example above this builds "BTC/USDT".
                tickBean.tick.name =
                        tickBean.tick.symbol.substring(0, marketIndex).toUpperCase() + "/" + marketName.toUpperCase()


                // Only shown pairs whose name starts with the three letters qualify. A tick
                // matching several pairs is added once and then merged into itself, because
                // addData matches by name.
                for (symbol in symbols) {
                    if (symbol.name.startsWith(market.toUpperCase()) && symbol.isShow == 1) {
                        addData(tickBean.tick)
                    }
                }
                setListAdapter()
            }
        }
        return@Callback true
    })

    override fun enableLazyLoad(): Boolean {
        return false
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_quotes
    }

    /**
     * Runs after base setup; adds row dividers, then builds the market tabs.
     */
    override fun afterCreateView() {
        Log.d("======","=====afterCreateView====")
        super.afterCreateView()

        view!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            NarrowItemDecoration(context!!)
        )
        initTabView()
    }

    fun initTabView() {
        Log.d("======","=====initTabView====")
        view!!.findViewById<LinearLayout>(R.id.ll_market_tab).removeAllViews()
        val titles: List<String> = SymbolManager.getInstance().marketNames
        for (s in titles) {
            println("====titles:====$s")
        }

        for (s in titles) {
            val tabView = layoutInflater.inflate(
                R.layout.item_symbol_tab_title,
                view!!.findViewById(R.id.ll_market_tab),
                false
                )
            view!!.findViewById<LinearLayout>(R.id.ll_market_tab).addView(tabView)
            // Only the first tab ever added sets the starting market.
            if (tabViewList.isEmpty()) {
                marketName = s
            }
            tabViewList.add(tabView)
            tabView.findViewById<TextView>(R.id.tv_tab).text = s.toUpperCase()
            tabView.findViewById<TextView>(R.id.tv_tab).setOnClickListener {
                // Resets every tab to normal style before highlighting the clicked one.
                for (tabView1 in tabViewList) {
                    tabView1.findViewById<TextView>(R.id.tv_tab)
                        .background = null
                    tabView1.findViewById<TextView>(R.id.tv_tab)
                        .setTextColor(ContextCompat.getColor(context!!, R.color.colorTabNormal))
                }

                tabView.findViewById<TextView>(R.id.tv_tab).background =
                    activity?.getDrawable(R.drawable.bg_tab_top_s)
                tabView.findViewById<TextView>(R.id.tv_tab).setTextColor(Color.WHITE)
                marketName = s
                // Reloading the pairs before subscribing makes both the handler filter and the
                // socket use the new market.
                symbols = SQLManager.INSTANCE().searchSymbolsByMarket(marketName)

                // The client exists once loadData has run; a closed socket is rebuilt, and its
                // onOpen, like that of one still connecting, sends the subscriptions for the new
                // market.
                if (mSocketClient.isOpen) {
                    subMessage(symbols)
                } else if (mSocketClient.isClosed) {
                    initSocket()
                }

            }
        }

        // Highlights the first tab at build time to match the marketName chosen above.
        if (tabViewList.isNotEmpty()) {
            tabViewList[0].findViewById<TextView>(R.id.tv_tab)
                .setBackgroundResource(R.drawable.bg_tab_top_s)
            tabViewList[0].findViewById<TextView>(R.id.tv_tab)
                .setTextColor(Color.WHITE)
        }


    }


    override fun onResume() {
        Log.d("======","=======onResume======")
        super.onResume()
        // Re-reads the pairs for the current market each time the fragment resumes.
        symbols = SQLManager.INSTANCE().searchSymbolsByMarket(marketName)
    }

    /**
     * Data arrives by push, so pull-to-refresh is turned off.
     */
    override fun loadData() {
        initSocket()
        enableRefresh(false)
    }

    /**
     * Each call builds a new client and replaces the field, then connects it through wsConnect.
     */
    internal fun initSocket() {
        Log.d("======","==initSocket===")

        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i("test", "onOpen")
                // Subscribes on connect only when pairs are already loaded; a later tab click
                // subscribes otherwise.
                if (!symbols.isNullOrEmpty()) subMessage(symbols)
            }

            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                // Frames arrive gzipped; the buffer's backing array is unpacked to text, and
                // handleData runs on the socket's thread.
                val unGZIPResult = GZIPUtils.uncompressToString(bytes?.array())
                handleData(unGZIPResult)
            }

            // Text frames are only logged; ticks come as binary.
            override fun onMessage(message: String?) {
                Log.i("test", "onMessage")
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i("test", "onClose" + reason)
            }

            override fun onError(ex: Exception?) {
                Log.i("test", "onError" + ex?.printStackTrace())
            }
        }
        wsConnect()
    }

    fun wsConnect() {
        // The connect call is made from a new thread, not the caller's.
        Thread { mSocketClient.connect() }.start()
    }

    /**
     * Returns with no effect for an empty list or a socket that isn't open. Otherwise it clears
     * the rows at once, so old market rows vanish before new ticks arrive.
     */
    fun subMessage(symbolList: List<SymbolData.Symbol>?) {
        if (symbolList.isNullOrEmpty() || !mSocketClient.isOpen) return
        mList.clear()
        activity!!.runOnUiThread { notifyDataSetChanged() }
        // Sends run on a worker thread, which keeps socket writes off the UI thread; workers of
        // calls close together take turns on subSymbols.
        Thread { synchronized(subSymbols) {
            //取消所有
            if (subSymbols.isNotEmpty()) {
                // Sends one unsub per pair subscribed last time, using the same channel form as
                // the sub messages.
                subSymbols.forEach {
                    val unsubMessage =
                        "{\"event\":\"unsub\",\"params\":{\"channel\":\"market_" + it.key + "_ticker\",\"cb_id\":\"自定义\"}}"
                    mSocketClient.send(unsubMessage)
                }
                subSymbols.clear()
            }

            //订阅
            if (symbolList.isNotEmpty()) {
                // One sub per pair, for example channel "market_btcusdt_ticker" for key "btcusdt".
                symbolList.forEach {
                    val subMessage =
                        "{\"event\":\"sub\",\"params\":{\"channel\":\"market_" + it.key + "_ticker\",\"cb_id\":\"自定义\"}}";
                    mSocketClient.send(subMessage)
                }
            }
            // Records what was just subscribed so the next call can undo it.
            subSymbols.addAll(symbolList)
        } }.start()
    }

    fun handleData(data: String) {
        Log.i("test", data)
        // Only messages with a non-null "tick" field are forwarded; any other message is dropped.
        // Text that is not JSON makes JSONObject throw.
        if (!JSONObject(data).isNull("tick")) {
            // what 0 matches the only case the handler processes.
            val message = Message.obtain()
            message.obj = data
            message.what = 0
            handler.sendMessage(message)
        }
    }

    /**
     * Keeps one row per name: a row with a matching name is updated in place with updateTick, and
     * a new name is appended, so rows stay in order of first arrival.
     */
    private fun addData(tick: QuotesData.Tick) {
        if (mList.isEmpty()) {
            mList.add(tick)
        } else {
            var exist = false
            for (item in mList) {
                if (item.name == tick.name) {
                    exist = true
                    item.updateTick(tick)
                }
            }
            if (!exist) mList.add(tick)
        }
    }


    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_quotes, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, pos: Int) {
        if (mList.isNullOrEmpty()) return
        Log.d("====bingsize:====", "====size:=====" + mList.size + ":pos====" + pos)

        holder?.itemView!!.findViewById<TextView>(R.id.tv_platform_name).text =
            mList[pos].name

        holder.itemView.findViewById<TextView>(R.id.tv_price).text =
            SymbolInterceptUtils.interceptData(
                mList[pos].close,
                mList[pos].symbol,
                "price"
            )


        holder.itemView.findViewById<TextView>(R.id.tv_price_high).text =
            "H " + SymbolInterceptUtils.interceptData(
                mList[pos].high,
                mList[pos].symbol,
                "price"
            )

        if (mList.isNotEmpty()) {
            // An empty volume shows "--". Otherwise BigDecimal.toInt drops the fraction, so
            // "1234.9" shows 1234; non-numeric text makes BigDecimal throw.
            if (TextUtils.isEmpty(mList[pos].vol)) {
                holder.itemView.findViewById<TextView>(R.id.tv_volume).text = "--"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_volume).text =
                    "24h" + getString(R.string.volume) + BigDecimal(mList[pos].vol).toInt()
            }

        }

        holder.itemView.findViewById<TextView>(R.id.tv_low).text =
            "L " + SymbolInterceptUtils.interceptData(
                mList[pos].low,
                mList[pos].symbol,
                "price"
            )

        // The sign picks the colour: above zero uses colorRise, exactly zero white, below zero
        // colorDrop. NaN matches no case and keeps the row's previous colours.
        var rose = mList[pos].rose
        Log.d("====bingsize:====", "=====2====" + mList.size)

        holder.itemView.findViewById<TextView>(R.id.tv_rose).text = RateManager.getRoseText(rose)

        if (rose > 0) {
            holder.itemView.findViewById<TextView>(R.id.tv_price).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.colorRise
                )
            )
            holder.itemView.findViewById<TextView>(R.id.tv_rose).setTextColor(
                ContextCompat.getColor(context!!, R.color.colorRise)
            )
        }
        if (rose == 0.00F) {
            holder.itemView.findViewById<TextView>(R.id.tv_price).setTextColor(Color.WHITE)
            holder.itemView.findViewById<TextView>(R.id.tv_rose).setTextColor(Color.WHITE)
        }
        if (rose < 0) {
            holder.itemView.findViewById<TextView>(R.id.tv_price).setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.colorDrop
                )
            )
            holder.itemView.findViewById<TextView>(R.id.tv_rose).setTextColor(
                ContextCompat.getColor(context!!, R.color.colorDrop)
            )
        }
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, pos: Int) {
        // A missing symbol is derived from the name: "BTC/USDT" becomes "btcusdt".
        if (TextUtils.isEmpty(mList[pos].symbol)) {
            mList[pos].symbol = mList[pos].name.toLowerCase().replace("/", "")
        }
        Log.d("000000","=======sym:"+mList[pos].symbol+",name = "+mList[pos].name)
        val intent = Intent(context, QuotesDetailActivity::class.java)
        intent.putExtra("symbol", mList[pos].symbol)
        intent.putExtra("name", mList[pos].name)
        // Opens the detail screen with the symbol and display name, request code 0.
        activity?.startActivityForResult(intent, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the socket built by the last initSocket call.
        mSocketClient.close()
    }
}
