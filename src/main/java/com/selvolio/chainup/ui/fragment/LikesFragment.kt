/*
 * Shows the user's liked coins as a live ticker list, fed by a WebSocket whose gzip-compressed
 * binary frames are decompressed, answered if they are pings, and otherwise parsed into ticks.
 * Frames arrive on the socket's own thread, so handleData checks for a tick field and posts the
 * raw text to handler, which updates the matching row of tickList on the looper the fragment was
 * built on. initViews rebuilds symbols, tickList and the adapter from LikesManager.likes on every
 * resume and on any String EventBus event, then subMessage sends one ticker subscription per coin
 * once the socket is open. The socket is created in onActivityCreated, before any onResume
 * subscription, and onDestroyView closes it and unregisters from EventBus.
 */
package com.selvolio.chainup.ui.fragment

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.meldebex.news.util.JsonUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.manager.LikesManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.ui.activity.CoinMapActivity
import com.selvolio.chainup.ui.activity.QuotesDetailActivity
import com.selvolio.chainup.ui.adapter.MarketDetailAdapter
import com.selvolio.chainup.util.GZIPUtils

import java.net.URI
import java.nio.ByteBuffer
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.fragment_likes.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.java_websocket.client.WebSocketClient
import org.java_websocket.exceptions.WebsocketNotConnectedException
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

class LikesFragment : Fragment() {

    val TAG = LikesFragment::class.java.simpleName
    private var marketName: String = ""
    private var curIndex: Int = 0
    lateinit var adapter: MarketDetailAdapter
    private lateinit var mSocketClient: WebSocketClient
    /**
     * Coins that onOpen subscribes to; initViews replaces this list with a fresh copy of the liked
     * coins on each rebuild.
     */
    private var symbols: ArrayList<CoinMapBean> = arrayListOf()
    /**
     * Backing list shared with the adapter; incoming ticks are merged into its entries in place
     * rather than replacing them.
     */
    private var tickList = arrayListOf<QuotesData.Tick>()

    companion object {
        @JvmStatic
        fun newInstance(marketName: String, curIndex: Int) =
            LikesFragment().apply {
                // These keys must match the ones onCreate reads back.
                arguments = Bundle().apply {
                    putString("market_name", marketName)
                    putInt("cur_index", curIndex)
                }
            }

        var liveData: MutableLiveData<String> = MutableLiveData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            marketName = it.getString("market_name")
            curIndex = it.getInt("cur_index")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_likes, container, false)
    }


    /**
     * Built when the fragment is constructed, so its callback runs on that thread's looper, which
     * lets it touch the adapter while socket threads only post messages to it.
     */
    @SuppressLint("HandlerLeak")
    var handler = Handler(Handler.Callback { it ->
        if (it != null) {
            when (it.what) {
                0 -> {
                    val json = (it.obj as String)
                    val response = JsonUtils.jsonToBean(json, QuotesData::class.java)
                    // The channel has the form used in subMessage, so "market_abc_ticker" splits
                    // into market, abc, ticker, and index 1 yields "abc".
                    val splitS = response.channel.split("_")
                    val symbol = splitS[1]
                    response.tick.symbol = symbol
                    // Copies the display name from the liked coin with the same symbol; if none
                    // matches, the parsed name is kept.
                    symbols.forEach {
                        if (symbol == it.symbol) {
                            response.tick.name = it.name
                        }
                    }

                    // Only rows whose symbol matches and whose content differs are updated, and
                    // the change is reported by the row's position in tickList.
                    tickList.forEach {
                        if (it.symbol == response.tick.symbol) {
                            if (it != response.tick) {
                                it.updateTick(response.tick)
                                adapter.notifyItemChanged(tickList.indexOf(response.tick))
                            }
                        }
                    }
                }
            }
        }
        // Returning true marks the message as handled, so Handler.handleMessage is not called as
        // well.
        true
    })

    /**
     * Called from the socket thread; frames that fail to parse as JSON are logged and dropped.
     */
    fun handleData(data: String) {
        try {
            val json = JSONObject(data)
            Log.d(TAG, "====json:=" + json)
            // Frames without a non-null tick field are ignored.
            if (!json.isNull("tick")) {
                val msg = Message.obtain()
                msg.obj = data
                msg.what = 0
                handler.sendMessage(msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The guard stops a second register call from throwing when this runs again for a
        // recreated view.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        initSocket()
    }

    override fun onResume() {
        super.onResume()
        initViews()
        // If the socket does not exist yet, nothing is sent here; onOpen later subscribes from
        // symbols, which initViews has just filled.
        if (this::mSocketClient.isInitialized) {
            subMessage(ArrayList(LikesManager.likes.values))
        }

    }

    private fun initViews() {
        // Clears and refills the list from LikesManager.likes, so rows for removed likes disappear
        // and new likes start as placeholder ticks holding only name and symbol.
        tickList.clear()
        symbols = arrayListOf()
        LikesManager.likes.values.forEach {
            symbols.add(it)
            var tick = QuotesData.Tick(name = it.name, symbol = it.symbol)
            // Duplicates are skipped by equality on Tick, so two likes producing equal ticks give
            // one row.
            if (!tickList.contains(tick)) tickList.add(tick)
        }
        // A new adapter is made on each rebuild and bound to the existing RecyclerView, replacing
        // the previous one.
        adapter = MarketDetailAdapter(tickList)
        if (rv_market_detail != null)
            rv_market_detail.layoutManager = LinearLayoutManager(context)
        (rv_market_detail.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        // 关闭条目刷新时的变化动画
        if (rv_market_detail != null)
            rv_market_detail.adapter = adapter
        adapter.bindToRecyclerView(rv_market_detail)
        if (rv_market_detail != null)
            rv_market_detail.setHasFixedSize(true)

        ll_item_titles.visibility = View.VISIBLE
        adapter.setEmptyView(R.layout.layout_market_destail_empty_view)
        // The empty view is shown when no likes exist; its button opens CoinMapActivity to add
        // coins.
        val tvAddLike = adapter.emptyView.findViewById<TextView>(R.id.tv_add_like)
        tvAddLike.setOnClickListener {
            CoinMapActivity.enter2(context!!, "add_coin_map")
        }
        Log.d(TAG,"自选==="+"："+adapter.data.size)
        adapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter: BaseQuickAdapter<*, *>, _, position ->
                val tick: QuotesData.Tick = (adapter.data.get(position) as QuotesData.Tick)

                Log.d(TAG,"========点击：========" + tick.toString())

                // A row with an empty name is removed on tap instead of opening its details.
                if (TextUtils.isEmpty(tick.name)) {
                    adapter.remove(position)
                } else {
                    val intent = Intent(context, QuotesDetailActivity::class.java)
                    intent.putExtra("symbol", tick.symbol)
                    intent.putExtra("name", tick.name)

                    // Started from the host activity, so the result is delivered to the activity,
                    // not to this fragment.
                    activity!!.startActivityForResult(intent, 0)
                }
            }

    }

    /**
     * The view's EventBus registration and socket end with it; onActivityCreated makes both again
     * for a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        mSocketClient.close()
    }

    /**
     * Any String posted to EventBus while the view exists rebuilds the list and subscribes again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        Log.d(TAG,"=======onMessageEvent=====")
        initViews()
        subMessage(ArrayList(LikesManager.likes.values))
    }

    private fun initSocket() {
        Log.d("======", "==initSocket===")
        // Binary frames carry the market data; the text onMessage only logs.
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                Log.i(TAG, "onOpen")
                // Uses the symbols field, so if initViews has not run yet the list is empty and
                // subMessage returns without sending.
                subMessage(symbols)
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i(TAG, "onClose" + reason)
            }

            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                if (bytes == null) return
                // Decompresses the whole backing array of the buffer.
                val result = GZIPUtils.uncompressToString(bytes.array())
                if (!result.isNullOrBlank()) {
                    // Any text containing "ping" is a heartbeat: each occurrence is replaced with
                    // "pong" and the result is sent back at once.
                    if (result.contains("ping")) {
                        val pong = result.replace("ping", "pong")
                        Log.d(TAG, "=====lllllllllllll=======" + pong)
                        mSocketClient.send(pong)
                    } else {
                        handleData(result)
                    }
                }
            }

            override fun onMessage(message: String?) {
                Log.i(TAG, "onMessage")
            }

            override fun onError(ex: Exception?) {
                Log.i(TAG, "onError" + ex?.printStackTrace())
            }
        }
        mSocketClient.connect()
    }

    /**
     * Returns without sending when the list is null or empty, when initSocket has not run, or when
     * the socket is not open.
     */
    fun subMessage(symbols: ArrayList<CoinMapBean>?) {
        if (symbols.isNullOrEmpty()) return
        if (!this::mSocketClient.isInitialized) return
        if (mSocketClient.isOpen) {
            // A new pool is made per call, with one task per coin; shutdown after the loop lets
            // queued sends finish and then frees the threads.
            var fixedThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            if (!symbols.isEmpty()) {
                for (item in symbols) {
                    fixedThreadPool.submit(Runnable {
                        Log.d(TAG, "====线程" + Thread.currentThread().name + "=====")
                        // Each coin gets its own ticker channel, market_<symbol>_ticker, which the
                        // handler later splits to recover the symbol.
                        val subscribeMessage = "{\"event\":\"sub\",\"params\":{\"channel\":\"market_" + item.symbol + "_ticker\",\"cb_id\":\"自定义\"}}"
                        try {
                            // If the socket closes between the isOpen check and this send, the
                            // exception is printed and that subscription is lost.
                            mSocketClient.send(subscribeMessage)
                        } catch (e: WebsocketNotConnectedException) {
                            e.printStackTrace()
                        }
                    })
                }
            }
            // 已提交的任务仍会执行，执行完后释放线程
            fixedThreadPool.shutdown()
        }
    }

}
