/*
 * Builds a home screen list of a banner, a two-page quotes pager, a notice, a news header and news
 * items, then keeps the pager's prices live over a WebSocket. loadData fetches the home data over
 * HTTP, with results delivered on the main thread. handleData then fills mList in a fixed slot
 * order and seeds symbolDatas with empty ticks, one per symbol, before the adapter is set and the
 * socket opened. Once the socket opens, each symbol's ticker channel is subscribed. Binary frames
 * are gunzipped, and those holding a tick are posted to handler, which merges them into
 * symbolDatas and redraws the pager pages kept in viewList.
 */
package com.selvolio.chainup.ui.fragment

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.meldebex.news.util.JsonUtils
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListFragment
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.HomePageData
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.ui.activity.MainActivity
import com.selvolio.chainup.ui.activity.NewsListActivity
import com.selvolio.chainup.ui.activity.QuotesDetailActivity
import com.selvolio.chainup.ui.adapter.HomeQuotesAdapter
import com.selvolio.chainup.util.GZIPUtils
import com.selvolio.chainup.util.SymbolInterceptUtils
import com.selvolio.chainup.wedegit.circleviewpager.CircleViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URI
import java.nio.ByteBuffer

import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject

/**
 * The positions in mList and getItemViewType must agree: 0 is the banner, 1 the quotes pager, 2
 * the notice, 3 the news header and 4 onward the news items.
 */
class HomeFragment : BaseListFragment<Any>() {

    /**
     * Assigned in initHomeQuotesAdapter from afterCreateView, which happens before bindDataToView
     * can attach it to the pager.
     */
    lateinit var quotesAdapter: HomeQuotesAdapter
    /**
     * Holds exactly the two inflated quote pages once initHomeQuotesAdapter has run;
     * refreshSymbolView relies on that count.
     */
    val viewList = mutableListOf<View>()
    /**
     * Prefix for banner and news image paths; handleData sets it to the server's imgPath plus a
     * trailing "/", so "a.png" becomes imgPath + "a.png".
     */
    var imgPath = ""
    /**
     * The server's symbol list; each item's key names the socket channel subscribed in subMessage.
     */
    val symbols = mutableListOf<HomePageData.HomeSymbol>()
    /**
     * Parallel to symbols and in the same order; index i decides which pager slot shows that
     * symbol, and the click listeners read the same indices.
     */
    val symbolDatas = mutableListOf<QuotesData.Tick>()
    /**
     * Created only by initSocket when symbols is non-empty, which is why onDestroy checks
     * isInitialized before closing it.
     */
    private lateinit var mSocketClient: WebSocketClient
    /**
     * Created with the fragment, so it is bound to that thread's Looper; socket data handed to it
     * is therefore processed there, not on the socket thread. Returning true marks every message
     * as handled.
     */
    private var handler = Handler(Handler.Callback { msg ->
        if (msg != null && msg.what == 0) {
            // msg.obj is the raw JSON text forwarded by handleSocketData.
            var data = JsonUtils.jsonToBean(msg.obj as String, QuotesData::class.java)
            for (item in symbolDatas) {
                // For a tick whose symbol is "btcusdt", the key is "market_btcusdt_ticker", which
                // must equal the channel the server echoes back.
                var key = "market_${item.symbol}_ticker"
                if (data.channel == key) {
                    // The incoming tick takes the name and symbol of the matching entry, so the
                    // entry keeps its identity after the merge.
                    data.tick.name = item.name
                    data.tick.symbol = item.symbol
                    // Updates the existing list entry rather than replacing it, so the indices
                    // used by the slots and click listeners stay the same.
                    item.updateTick(data.tick)
                }
            }
            // Redraws after every tick message, whether or not a channel matched.
            refreshSymbolView()
        }
        true
    })

    override fun afterCreateView() {
        super.afterCreateView()
        initHomeQuotesAdapter()
    }

    /**
     * 更新轮播的product
     */
    private fun refreshSymbolView() {
        // Before the home data arrives there is nothing to show.
        if (symbolDatas.isEmpty()) {
            return
        }
        // Skips the redraw until both pages have been inflated.
        if (viewList.size != 2) {
            return
        }
        var min = 0
        var max = symbolDatas.size
        // Indices 0 to 2 fill the first page's three slots and 3 to 4 the second page's two slots.
        // Any index of 5 or more falls through to else and is not shown.
        for (i in min until max) {
            var title = symbolDatas[i].name
            // The close price is formatted per symbol by SymbolInterceptUtils in its "price" mode.
            var price = SymbolInterceptUtils.interceptData(symbolDatas[i].close, symbolDatas[i].symbol, "price")
            var rose = symbolDatas[i].rose
            when (i) {
                0 -> {
                    viewList[0].findViewById<TextView>(R.id.tv_type_one).text = title
                    viewList[0].findViewById<TextView>(R.id.tv_price_one).text = price
                    // The sign of rose picks the colour: 1.5 gives colorRise, 0 gives colorLevel
                    // and -0.3 gives colorDrop.
                    if (rose > 0) {
                        viewList[0].findViewById<TextView>(R.id.tv_quotes_one).setTextColor(ContextCompat.getColor(context!!, R.color.colorRise))
                    }
                    if (rose == 0.toFloat()) {
                        viewList[0].findViewById<TextView>(R.id.tv_quotes_one).setTextColor(ContextCompat.getColor(context!!, R.color.colorLevel))
                    }
                    if (rose < 0) {
                        viewList[0].findViewById<TextView>(R.id.tv_quotes_one).setTextColor(ContextCompat.getColor(context!!, R.color.colorDrop))
                    }
                    viewList[0].findViewById<TextView>(R.id.tv_quotes_one).text = RateManager.getRoseText(rose)
                }
                1 -> {

                    viewList[0].findViewById<TextView>(R.id.tv_type_two).text = title
                    viewList[0].findViewById<TextView>(R.id.tv_price_two).text = price
                    viewList[0].findViewById<TextView>(R.id.tv_quotes_two).text = RateManager.getRoseText(rose)
                    if (rose > 0) {
                        viewList[0].findViewById<TextView>(R.id.tv_quotes_two).setTextColor(ContextCompat.getColor(context!!, R.color.colorRise))
                    }
                    if (rose == 0.toFloat()) {
                        viewList[0].findViewById<TextView>(R.id.tv_quotes_two).setTextColor(ContextCompat.getColor(context!!, R.color.colorLevel))
                    }
                    if (rose < 0) {
                        viewList[0].findViewById<TextView>(R.id.tv_quotes_two).setTextColor(ContextCompat.getColor(context!!, R.color.colorDrop))
                    }
                }
                2 -> {

                    viewList[0].findViewById<TextView>(R.id.tv_type_three).text = title
                    viewList[0].findViewById<TextView>(R.id.tv_price_three).text = price
                    viewList[0].findViewById<TextView>(R.id.tv_quotes_three).text = RateManager.getRoseText(rose)
                    if (rose > 0) {
                        viewList[0].findViewById<TextView>(R.id.tv_quotes_three).setTextColor(ContextCompat.getColor(context!!, R.color.colorRise))
                    }
                    if (rose == 0.toFloat()) {
                        viewList[0].findViewById<TextView>(R.id.tv_quotes_three).setTextColor(ContextCompat.getColor(context!!, R.color.colorLevel))
                    }
                    if (rose < 0) {
                        viewList[0].findViewById<TextView>(R.id.tv_quotes_three).setTextColor(ContextCompat.getColor(context!!, R.color.colorDrop))
                    }
                }
                3 -> {

                    viewList[1].findViewById<TextView>(R.id.tv_type_one).text = title
                    viewList[1].findViewById<TextView>(R.id.tv_price_one).text = price
                    viewList[1].findViewById<TextView>(R.id.tv_quotes_one).text = RateManager.getRoseText(rose)
                    if (rose > 0) {
                        viewList[1].findViewById<TextView>(R.id.tv_quotes_one).setTextColor(ContextCompat.getColor(context!!, R.color.colorRise))
                    }
                    if (rose == 0.toFloat()) {
                        viewList[1].findViewById<TextView>(R.id.tv_quotes_one).setTextColor(ContextCompat.getColor(context!!, R.color.colorLevel))
                    }
                    if (rose < 0) {
                        viewList[1].findViewById<TextView>(R.id.tv_quotes_one).setTextColor(ContextCompat.getColor(context!!, R.color.colorDrop))
                    }
                }
                4 -> {
                    viewList[1].findViewById<TextView>(R.id.tv_type_two).text = title
                    viewList[1].findViewById<TextView>(R.id.tv_price_two).text = price
                    viewList[1].findViewById<TextView>(R.id.tv_quotes_two).text = RateManager.getRoseText(rose)
                    if (rose > 0) {
                        viewList[1].findViewById<TextView>(R.id.tv_quotes_two).setTextColor(ContextCompat.getColor(context!!, R.color.colorRise))
                    }
                    if (rose == 0.toFloat()) {
                        viewList[1].findViewById<TextView>(R.id.tv_quotes_two).setTextColor(ContextCompat.getColor(context!!, R.color.colorLevel))
                    }
                    if (rose < 0) {
                        viewList[1].findViewById<TextView>(R.id.tv_quotes_two).setTextColor(ContextCompat.getColor(context!!, R.color.colorDrop))
                    }
                }
                else -> {
                }
            }
        }

    }

    /**
     * Both pages come from the same layout, inflated without a parent because HomeQuotesAdapter
     * hosts them.
     */
    private fun initHomeQuotesAdapter() {
        val vwOne = layoutInflater.inflate(R.layout.layout_home_quotes, null)
        val vwSecond = layoutInflater.inflate(R.layout.layout_home_quotes, null)
        viewList.add(vwOne)
        viewList.add(vwSecond)
        // The second page shows the "more" frame and hides its third slot, leaving the two slots
        // that indices 3 and 4 use.
        vwSecond.findViewById<FrameLayout>(R.id.fl_more).visibility = (View.VISIBLE)
        vwSecond.findViewById<LinearLayout>(R.id.ll_three).visibility = (View.GONE)

        // Casts the host to MainActivity to switch it to tab 1.
        vwSecond.findViewById<FrameLayout>(R.id.fl_more).setOnClickListener {
            (activity as MainActivity).onTabClick(1)
        }

        // The adapter receives the same viewList instance that refreshSymbolView later edits.
        quotesAdapter = HomeQuotesAdapter(viewList)
        // Each slot checks the list size, so a tap before data arrives does nothing. Otherwise it
        // opens QuotesDetailActivity with that slot's name and symbol, started from the activity
        // with request code 0.
        vwOne.findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            if (symbolDatas.size > 0) {
                var intent = Intent(context, QuotesDetailActivity::class.java)
                intent.putExtra("name", symbolDatas[0].name)
                intent.putExtra("symbol", symbolDatas[0].symbol)
                activity?.startActivityForResult(intent, 0)
            }
        }
        vwOne.findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (symbolDatas.size > 1) {
                var intent = Intent(context, QuotesDetailActivity::class.java)
                intent.putExtra("name", symbolDatas[1].name)
                intent.putExtra("symbol", symbolDatas[1].symbol)
                activity?.startActivityForResult(intent, 0)
            }
        }
        vwOne.findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (symbolDatas.size > 2) {
                var intent = Intent(context, QuotesDetailActivity::class.java)
                intent.putExtra("name", symbolDatas[2].name)
                intent.putExtra("symbol", symbolDatas[2].symbol)
                activity?.startActivityForResult(intent, 0)
            }
        }
        vwSecond.findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            if (symbolDatas.size > 3) {
                var intent = Intent(context, QuotesDetailActivity::class.java)
                intent.putExtra("name", symbolDatas[3].name)
                intent.putExtra("symbol", symbolDatas[3].symbol)
                activity?.startActivityForResult(intent, 0)
            }
        }
        vwSecond.findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (symbolDatas.size > 4) {
                var intent = Intent(context, QuotesDetailActivity::class.java)
                intent.putExtra("name", symbolDatas[4].name)
                intent.putExtra("symbol", symbolDatas[4].symbol)
                activity?.startActivityForResult(intent, 0)
            }
        }
    }

    /**
     * Loading starts the home request, and refresh is switched off through the base class.
     */
    override fun loadData() {
        getHomePageData()
        enableRefresh(false)
    }

    /**
     * bindToLifecycle ties the request to this fragment's lifecycle; the work runs on the IO
     * scheduler and the result is handled on the main thread.
     */
    fun getHomePageData() {
        HttpClient.instance.getHomePageData()
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<HomePageData>() {
                    override fun onHandleSuccess(t: HomePageData?) {
                        if (t != null) {
                            handleData(t)
                        }
                        // Both calls run even when t is null; initSocket then returns at once
                        // because symbols stayed empty.
                        setListAdapter()
                        initSocket()
                    }
                })
    }

    private fun handleData(data: HomePageData) {
        // The "/" is appended here, so the image paths joined later must not start with one.
        imgPath = data.imgPath + "/"
        // The two nulls are placeholders for the pager and news header rows, which take no data
        // from mList; news items start at index 4.
        mList.add(data.cmsAdvertList)
        mList.add(null)
        mList.add(data.noticeInfo)
        mList.add(null)
        mList.addAll(data.newsList)
        symbols.addAll(data.symbolList)
        for (item in symbols) {
            // One empty tick per symbol, built with the symbol's name and key, so the pager has
            // entries to update in the same order as symbols.
            var quotesData = QuotesData.Tick("", "", "", "", 0f, "", "", item.name, item.key)
            symbolDatas.add(quotesData)
        }
    }

    /**
     * Maps each view type to its row layout; an unknown type gets an empty View.
     */
    override fun getView(parent: ViewGroup?, viewType: Int): View {
        val view: View
        when (viewType) {
            0 -> {
                view = layoutInflater.inflate(R.layout.item_list_banner, parent, false)
            }
            1 -> {
                view = layoutInflater.inflate(R.layout.item_view_pager, parent, false)
            }
            2 -> {
                view = layoutInflater.inflate(R.layout.item_list_home_notice, parent, false)
            }
            3 -> {
                view = layoutInflater.inflate(R.layout.item_list_news_header, parent, false)
            }
            4 -> {
                view = layoutInflater.inflate(R.layout.item_list_home_news, parent, false)
            }
            else -> {
                view = View(context)
            }
        }
        return view
    }

    /**
     * Types follow position alone, so position 7 gives type 4, a news row.
     */
    override fun getItemViewType(position: Int): Int {

        return when (position) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            else -> 4
        }
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        if (holder != null && holder.itemViewType == 0) {
            val urlList = mutableListOf<String>()
            // The banner list stored at mList[0] is cast back, and each image URL is prefixed with
            // imgPath.
            for (item in mList[0] as MutableList<HomePageData.Banner>) {
                urlList.add(imgPath + item.imageUrl)
            }
            // The clicked page index selects the banner from the same list, and that banner's
            // httpUrl and title are passed to InnerBrowserActivity.
            holder.getView<CircleViewPager>(R.id.banner).setOnPageClickListener(object : CircleViewPager.OnPageClickListener {
                override fun onPageClick(page: Int) {
                    var intent = Intent(context, InnerBrowserActivity::class.java)
                    intent.putExtra("url", (mList[0] as MutableList<HomePageData.Banner>)[page].httpUrl)
                    intent.putExtra("title", (mList[0] as MutableList<HomePageData.Banner>)[page].title)
                    jumpToActivity(intent)
                }
            })
            holder.getView<CircleViewPager>(R.id.banner).setImgUrl(urlList)
        }
        if (holder != null && holder.itemViewType == 1) {
            var viewPager = holder.getView<ViewPager>(R.id.view_pager)
            // The adapter is attached once, so rebinding the row does not reset the pager.
            if (viewPager.adapter == null) {
                viewPager.adapter = quotesAdapter
            }
            var ivDotOne = holder.getView<ImageView>(R.id.iv_dot_one)
            // Marks the first dot on every bind. Clearing the listeners first keeps rebinding from
            // stacking several page listeners.
            ivDotOne.isSelected = true
            viewPager.clearOnPageChangeListeners()
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // With two pages, the selected page's dot is set and the other cleared.
                override fun onPageSelected(pos: Int) {
                    if (pos == 0) {
                        var ivDotOne = holder.getView<ImageView>(R.id.iv_dot_one)
                        ivDotOne.isSelected = true
                        var ivDotTwo = holder.getView<ImageView>(R.id.iv_dot_two)
                        ivDotTwo.isSelected = false
                    }
                    if (pos == 1) {
                        var ivDotOne = holder.getView<ImageView>(R.id.iv_dot_one)
                        ivDotOne.isSelected = false
                        var ivDotTwo = holder.getView<ImageView>(R.id.iv_dot_two)
                        ivDotTwo.isSelected = true
                    }
                }

            })
        }
        if (holder != null && holder.itemViewType == 2) {
            // The notice object sits at mList[2], the same index as this row's position.
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = (mList[position] as HomePageData.Notice).title
        }
        if (holder != null && holder.itemViewType == 4) {
            // Glide loads the news image from imgPath plus the item's indexImgUrl into the row.
            Glide.with(context!!).load(imgPath + (mList[position] as HomePageData.News).indexImgUrl).into(holder.itemView.findViewById<ImageView>(R.id.iv_news))
            holder.itemView.findViewById<TextView>(R.id.tv_news).text = (mList[position] as HomePageData.News).title
            holder.itemView.findViewById<TextView>(R.id.tv_author).text = (mList[position] as HomePageData.News).author
        }
    }

    /**
     * A news row opens its httpUrl in the inner browser, the header opens NewsListActivity, and a
     * notice row opens its httpUrl in the inner browser; each browser screen gets its own title
     * string.
     */
    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        if (holder != null && holder.itemViewType == 4) {
            var intent = Intent(context, InnerBrowserActivity::class.java)
            intent.putExtra("url", (mList[position] as HomePageData.News).httpUrl)
            intent.putExtra("title", getString(R.string.title_information))
            jumpToActivity(intent)
        }
        if (holder != null && holder.itemViewType == 3) {
            jumpToActivity(NewsListActivity::class.java)
        }
        if (holder != null && holder.itemViewType == 2) {
            var intent = Intent(context, InnerBrowserActivity::class.java)
            intent.putExtra("url", (mList[position] as HomePageData.Notice).httpUrl)
            intent.putExtra("title", getString(R.string.title_notice))
            jumpToActivity(intent)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Reports false to the base class's lazy-load setting.
     */
    override fun enableLazyLoad(): Boolean {
        return false
    }

    /**
     * With no symbols the socket is never created, so mSocketClient stays uninitialized.
     */
    private fun initSocket() {
        if (symbols.isEmpty()) {
            return
        }
        mSocketClient = object : WebSocketClient(URI(ApiConstants.SOCKET_ADDRESS)) {
            // Subscriptions are sent only after the connection is open, since subMessage checks
            // isOpen.
            override fun onOpen(handshakedata: ServerHandshake?) {
                subMessage()
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
                Log.i("test", "onClose")
            }

            // Binary frames are gzip data and are decompressed to a JSON string before parsing.
            override fun onMessage(bytes: ByteBuffer?) {
                super.onMessage(bytes)
                handleSocketData(GZIPUtils.uncompressToString(bytes?.array()))
            }

            // Text frames are only logged.
            override fun onMessage(message: String?) {
                Log.i("test", "onMessage")
            }

            override fun onError(ex: Exception?) {
                Log.i("test", "onError")
            }
        }
        wsConnect()
    }

    /**
     * Skips connecting while a connect or close is in progress, and calls connect from a new
     * thread.
     */
    fun wsConnect() {
        if (!mSocketClient.isConnecting && !mSocketClient.isClosing) {
            Thread {
                mSocketClient.connect()
            }.start()
        }
    }

    /**
     * Sends one subscribe frame per symbol, on its own thread. The channel is built from the key,
     * so a key of "ethusdt" subscribes to "market_ethusdt_ticker". cb_id is a fixed string.
     */
    private fun subMessage() {
        if (symbols.isEmpty()) {
            return
        }
        if (!mSocketClient.isOpen) {
            return
        }
        Thread {
            if (symbols.isNotEmpty()) {
                for (item in symbols) {
                    var sendStr = "{\"event\":\"sub\",\"params\":{\"channel\":\"market_${item.key}_ticker\",\"cb_id\":\"自定义\"}}"
                    mSocketClient.send(sendStr)
                }
            }
        }.start()
    }

    /**
     * Runs on the socket's thread. JSONObject throws JSONException if the text is not valid JSON.
     * Only frames with a non-null "tick" are forwarded, as the raw string, for the handler to
     * parse on its own thread.
     */
    private fun handleSocketData(data: String) {
        var json = JSONObject(data)
        if (!json.isNull("tick")) {
            var message = Message.obtain()
            message.obj = data
            message.what = 0
            handler.sendMessage(message)
        }
    }

    /**
     * Exposes the handler that receives tick messages.
     */
    fun getHandler(): Handler {
        return handler
    }

    /**
     * Swaps the handler that later tick messages are sent to.
     */
    fun setHandler(handler: Handler) {
        this.handler = handler
    }

    /**
     * Closing the socket ends the ticker subscriptions when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        // the socket is only created once home data with symbols has arrived
        if (::mSocketClient.isInitialized) {
            mSocketClient.close()
        }
    }

}
