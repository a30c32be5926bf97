/*
 * Shows a live ticker list for one market, fed by a WebSocket. The market name comes from the
 * fragment arguments, and one placeholder row is built per symbol of that market. onResume opens
 * the socket, and onOpen sends one subscription per symbol. Compressed frames are decoded, and
 * pings are answered. Every other frame that carries a tick is passed through the handler, which
 * updates the matching row in tickList and refreshes the adapter. The handler and the socket
 * callbacks share the symbols, tickList, marketName and adapter fields.
 */
package com.selvolio.chainup.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.QuotesData.Tick
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.ui.activity.QuotesDetailActivity
import com.selvolio.chainup.ui.adapter.MarketDetailAdapter
import com.selvolio.chainup.util.GZIPUtils

import java.net.URI
import java.nio.ByteBuffer
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.fragment_market_detail.*

import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

class MarketDetailFragment : Fragment() {

    val TAG = MarketDetailFragment::class.java.simpleName

    companion object {
        /**
         * Creates the fragment with its market name and tab position stored under the keys that
         * onCreate reads back.
         */
        @JvmStatic
        fun newInstance(marketName: String, curIndex: Int) =
                MarketDetailFragment().apply {
                    arguments = Bundle().apply {
                        putString("market_name", marketName)
                        putInt("cur_index", curIndex)
                    }
                }
    }
    /**
     * Set in initViews; the handler uses it, so it must exist before any tick message is handled.
     */
    lateinit var adapter: MarketDetailAdapter
    private var symbols = ArrayList<CoinMapBean>()
    /**
     * Backing list of the adapter; rows are updated in place as ticks arrive.
     */
    private var tickList = ArrayList<Tick>()
    private var marketName = ""
    private var curIndex = 0
    private lateinit var mSocketClient: WebSocketClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, marketName stays empty, and no symbols or ticks will match.
        arguments?.let {
            marketName = it.getString("market_name")
            curIndex = it.getInt("cur_index")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_market_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the layout has been inflated, so the synthetic view references used in
        // initViews resolve.
        initViews()

    }

    override fun onResume() {
        super.onResume()
        // A new client is built when none exists or the old one is closed; one still connecting
        // subscribes in its onOpen. The WebSocketClient is used for a single connection, so after
        // it closes a new instance is created.
        if (!this::mSocketClient.isInitialized) {
            initSocket()
        }else if(mSocketClient.isClosed){
            initSocket()
        }
        Log.d(TAG,"====curMarkName:==$marketName")
        Log.d(TAG,"========likesssss==========" + LikesManager.likes.size)
    }

    private fun initViews() {
        symbols = PublicInfoManager.getCoinMapListByMarket(marketName)
        Log.d(TAG, "======symbols:==1=====" + symbols.size)
        symbols.forEach {
            // Placeholder row until ticker data for this symbol arrives over the socket
            val tick = Tick(name = it.name, symbol = it.symbol)
            // Whether a row counts as a duplicate depends on how Tick defines equality.
            if (!tickList.contains(tick)) {
                tickList.add(tick)
            }
        }
        Log.d(TAG, "======symbols:===2====" + symbols.size)
        adapter = MarketDetailAdapter(tickList)
        rv_market_detail.layoutManager = LinearLayoutManager(context)
        rv_market_detail.adapter = adapter
        adapter.bindToRecyclerView(rv_market_detail)
        rv_market_detail.setHasFixedSize(true)
        ll_item_titles.visibility = View.VISIBLE

        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        Log.d(TAG, "非自选===：${adapter.data.size}")

        // Rows with an empty name are removed when tapped. Other rows open the detail screen with
        // their symbol and name, and the host activity receives the result under request code 0.
        adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            val info = baseQuickAdapter.data[position] as Tick
            Log.d(TAG,"========点击：========$info")
            if (TextUtils.isEmpty(info.name)) {
                baseQuickAdapter.remove(position)
            } else {
                val intent = Intent(context, QuotesDetailActivity::class.java)
                intent.putExtra("symbol", info.symbol)
                intent.putExtra("name", info.name)
                activity!!.startActivityForResult(intent, 0)
            }
        }
    }

    /**
     * Called from the socket thread. The JSON is parsed only to check that a non-null "tick" key
     * exists, and the raw string is then forwarded so that all bean mapping happens in the
     * handler. Malformed JSON is logged and dropped.
     */
    fun handleData(data: String) {
        try {
            val json = JSONObject(data)
            Log.d(TAG,"====json:=$json")
            if (!json.isNull("tick")) {
                val message = Message.obtain()
                message.obj = data
                message.what = 0
                handler.sendMessage(message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        arguments?.let {
            curIndex = it.getInt("cur_index")
        }
        // While hidden, queued tick updates are discarded instead of being applied.
        if(!isVisibleToUser){
            handler.removeCallbacksAndMessages(null)
        }

    }
    /**
     * The Handler is tied to the looper of the thread that constructs the fragment, so
     * socket-thread messages are applied to tickList and the adapter on that thread.
     */
    var handler = Handler(Handler.Callback { msg ->
        if (msg != null) {
            when (msg.what) {
                0 -> {
                    val info = msg.obj as String
                    val tickBean = JsonUtils.jsonToBean(info, QuotesData::class.java)
                    // The channel is split on underscores, and the second part is the symbol, e.g.
                    // "market_btcusdt_ticker" gives "btcusdt".
                    val symbol = tickBean.channel.split("_")[1]
                    tickBean.tick.symbol = symbol
                    // The market suffix locates the base coin: with market "USDT", "btcusdt" gives
                    // index 3, and the name becomes "BTC/USDT". An index of -1 (suffix missing) or
                    // 0 (symbol is only the market) skips the message.
                    val index = symbol.lastIndexOf(marketName.toLowerCase())
                    if(index<=0) return@Callback false
                    tickBean.tick.name = symbol.substring(0, index).toUpperCase() + "/" + marketName.toUpperCase()
                    Log.d(TAG, "============交易：=${tickBean.tick.toString()}")
                    for (item in tickList) {
                        // Only the row with the same symbol whose contents differ is updated.
                        if (item.symbol == tickBean.tick.symbol && item != tickBean.tick) {
                            item.updateTick(tickBean.tick)
                            adapter.notifyItemChanged(tickList.indexOf(tickBean.tick))

                        }
                    }
                }
            }
        }
        true
    })


    private fun initSocket() {
        Log.d("======","==initSocket===")
        // The server address comes from ApiConstants. Each callback runs on the client's own
        // thread, not on the UI thread.
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i(TAG, "onOpen")
                // Subscribes with the symbols loaded in initViews. If the socket opens before
                // initViews has run, that list is still empty and nothing is sent.
                subMessage(symbols)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i(TAG, "onClose" + reason)
            }

            override fun onMessage(message: String?) {
                Log.i(TAG, "onMessage")
            }

            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                if(bytes == null ) return

                // Frames arrive gzip-compressed and are decoded to text before any check. Null or
                // blank results are ignored.
                val data = GZIPUtils.uncompressToString(bytes.array())
                if (data != null && !data.isBlank()) {
                    // Heartbeat: answer the server's ping with a pong
                    if (data.contains("ping")) {
                        val pong = data.replace("ping", "pong")
                        Log.d(TAG,"=====lllllllllllll=======$pong")
                        mSocketClient.send(pong)
                    }else{
                        handleData(data)
                    }
                }
            }

            override fun onError(ex: Exception?) {
                Log.i(TAG, "onError" + ex?.printStackTrace())
            }
        }

        mSocketClient.connect()
    }


    /**
     * Returns without sending anything when there are no symbols, no client yet, or the socket is
     * not open.
     */
    fun subMessage(symbols: ArrayList<CoinMapBean>?)  {
        if(symbols == null ||symbols.isNullOrEmpty()||!this::mSocketClient.isInitialized) return
        if(!mSocketClient.isOpen){
            return
        }
        // Each symbol's subscription is sent as its own task on a pool with one thread per
        // available core.
        val cores = Runtime.getRuntime().availableProcessors()
        val executor = Executors.newFixedThreadPool(cores)
        if(symbols != null&&symbols.size>0){
            for(item in symbols){
                executor.submit(Runnable{
                    Log.d(TAG,"====线程"+Thread.currentThread().name +"=====")
                    // Subscribes to the channel "market_<symbol>_ticker". The handler later splits
                    // this channel name to recover the symbol.
                    val msg = "{\"event\":\"sub\",\"params\":{\"channel\":\"market_${item.symbol}_ticker\",\"cb_id\":\"自定义\"}}"
                    try{
                        mSocketClient.send(msg)
                    }catch (e:WebsocketNotConnectedException){
                        e.printStackTrace()
                    }

                })
            }
        }
        // Submitted sends still run; the threads end once they are done.
        executor.shutdown()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the socket with the fragment so it stops delivering ticks.
        if (this::mSocketClient.isInitialized) mSocketClient.close()
    }
}
