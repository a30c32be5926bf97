/*
 * Keeps one market socket for the pair and turns its frames into the ticker header, K-line charts,
 * depth book and deals list. onCreate resolves the pair, builds the scale bar and the three lists,
 * and then connects QuotesDetailSocketClient. Frames come back through handleData on the socket's
 * thread, are posted to the main looper and are routed by dispatch on their channel name.
 * selectScale, dispatch and showKLine share the scale shown (time, scalePosition), the parsed bars
 * (kLineDataPares) and the subscribed kline channel. A scale change clears the bars and requests
 * history, and only the history reply swaps the live subscription.
 */
package com.selvolio.chainup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldebex.news.util.DateUtils;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.coin.CoinMapBean;
import com.selvolio.chainup.klinechart.bean.KLineBean;
import com.selvolio.chainup.klinechart.bean.KLineDataPares;
import com.selvolio.chainup.manager.LikesManager;
import com.selvolio.chainup.manager.PublicInfoManager;
import com.selvolio.chainup.manager.RateManager;
import com.selvolio.chainup.manager.SymbolManager;
import com.selvolio.chainup.net.api.ApiConstants;
import com.selvolio.chainup.ui.adapter.KlineScaleAdapter;
import com.selvolio.chainup.ui.newi.KLineOnClickListener;
import com.selvolio.chainup.ui.newi.KLineView;
import com.selvolio.chainup.ui.newi.NewBaseActivity;
import com.selvolio.chainup.ui.newi.QuotesDetailObserver;
import com.selvolio.chainup.util.BigDecimalUtils;
import com.selvolio.chainup.util.SymbolInterceptUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Quote detail of one pair (extras "symbol", e.g. "btcusdt", and "name", e.g. "BTC/USDT"): 24 h ticker,
 * K-line with its scales, depth book and latest deals, all from the market socket; a favourite toggle;
 * buy / sell store the pair for the trade tab and return RESULT_OK, which the main screen turns into the
 * trade tab.
 */
public class QuotesDetailActivity extends NewBaseActivity implements KLineOnClickListener {
    private static final String TAG = "QuotesDetailActivity";
    /**
     * Rows kept on each side of the depth book: with 15 asks pushed, 10 are shown; with 3 asks,
     * all 3 are shown.
     */
    private static final int DEPTH_LEVELS = 10;
    /**
     * At most this many deals are listed; older ones fall off the end as pushed deals are added at
     * the top.
     */
    private static final int DEAL_ROWS = 20;

    /** Read and replaced through QuotesDetailSocketClient, SubscribeRunnable and the socket property references. */
    private WebSocketClient mSocketClient;
    /** The K-line scale shown, e.g. "15min"; the line view (scale position 0) uses "1min". */
    private String time = "1min";
    private KLineDataPares kLineDataPares;

    private String symbol;
    private String name;
    private final List<String> scales = new ArrayList<>();
    /**
     * Starts at 1, the first real scale after the line entry at 0, so the page opens on a bar
     * chart.
     */
    private int scalePosition = 1;
    /**
     * The scale whose live kline channel is subscribed; it is null until the first history reply
     * and is changed only by showKLine.
     */
    private String subscribedKline;
    /**
     * Set on the first deal history reply, so later replies don't subscribe to the deal channel
     * again.
     */
    private boolean dealsSubscribed;

    private KLineView kLineView;
    private View klineLoading;
    private TextView tvLike;
    private BaseQuickAdapter<JsonArray, BaseViewHolder> asksAdapter;
    private BaseQuickAdapter<JsonArray, BaseViewHolder> buysAdapter;
    private BaseQuickAdapter<JsonObject, BaseViewHolder> dealsAdapter;
    /**
     * Main-thread handler that handleData posts frames to; onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WebSocketClient getMSocketClient() {
        return mSocketClient;
    }

    public void setMSocketClient(WebSocketClient mSocketClient) {
        this.mSocketClient = mSocketClient;
    }

    public String getTime() {
        return time;
    }

    public KLineDataPares getKLineDataPares() {
        return kLineDataPares;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_detail);
        symbol = getIntent().getStringExtra("symbol");
        name = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(symbol)) {
            // opened without a pair (from the trade screen): the first pair of the first market
            symbol = PublicInfoManager.Companion.getCoinMapSymbol4FirstMarketFirst();
            // When no coin map is found, the name falls back to the symbol in upper case, e.g.
            // "btcusdt" gives "BTCUSDT".
            CoinMapBean coinMap = PublicInfoManager.Companion.getInstance().getCoinMapBySymbol(symbol);
            name = coinMap == null ? symbol.toUpperCase() : coinMap.getName();
        }
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());

        tvLike = findViewById(R.id.tv_like);
        showLike();
        // Toggles the favourite in LikesManager and then relabels; showLike reads the stored state
        // back, so the label follows LikesManager rather than a local flag.
        tvLike.setOnClickListener(v -> {
            if (LikesManager.INSTANCE.isExisted(symbol)) {
                LikesManager.INSTANCE.removeLike(symbol);
            } else {
                LikesManager.INSTANCE.addLike(symbol);
            }
            showLike();
        });
        // Side codes passed to goTrade: 0 is buy and 1 is sell.
        findViewById(R.id.btn_buy).setOnClickListener(v -> goTrade(0));
        findViewById(R.id.btn_sell).setOnClickListener(v -> goTrade(1));

        initKLine();
        initDepthAndDeals();

        // The socket is created after the chart and lists exist, and its frames reach them only
        // through posts to the main looper.
        mSocketClient = new QuotesDetailSocketClient(this, URI.create(ApiConstants.SOCKET_ADDRESS));
        mSocketClient.connect();
    }

    private void showLike() {
        tvLike.setText(LikesManager.INSTANCE.isExisted(symbol) ? R.string.cancel_add : R.string.add);
    }

    private void goTrade(int type) {
        SymbolManager.Companion.getInstance().saveTradeSymbol(symbol, type);
        // the main screen opens the trade tab on the saved pair; the old one reads the side and the pair from the result
        QuotesDetailObserver.getQuotesDetailObserver().notifyActivityResult();
        // The result carries the side in "type" (0 or 1) and the symbol in "key".
        setResult(Activity.RESULT_OK, new Intent().putExtra("type", type).putExtra("key", symbol));
        finish();
    }

    private void initKLine() {
        kLineView = findViewById(R.id.kline_view);
        kLineView.setKLineOnClickListenre(this);
        klineLoading = findViewById(R.id.fl_kline_loading);
        klineLoading.setOnTouchListener(new QuotesDetailTouchListener());

        // The scale list is the line entry followed by PublicInfoManager's scales; index 0 has no
        // scale of its own, so selectScale maps it to "1min".
        scales.add(getString(R.string.markets_kline_line));
        scales.addAll(PublicInfoManager.Companion.getKlineScale());
        time = scales.get(scalePosition);
        KlineScaleAdapter scaleAdapter = new KlineScaleAdapter(scales);
        RecyclerView rvScale = findViewById(R.id.rv_kline_scale);
        rvScale.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        scaleAdapter.bindToRecyclerView(rvScale);
        scaleAdapter.setOnItemClickListener((adapter, view, position) -> selectScale(position));
    }

    private void selectScale(int position) {
        // Tapping the scale already shown does nothing; otherwise the old bars are dropped and
        // history for the new scale is requested, e.g. choosing "1hour" sends a req on
        // market_<symbol>_kline_1hour.
        if (position == scalePosition) {
            return;
        }
        scalePosition = position;
        time = position == 0 ? "1min" : scales.get(position);
        // With the bars set to null, dispatch ignores live bars until the new history has been
        // parsed.
        kLineDataPares = null;
        kLineView.resetKlineData();
        klineLoading.setVisibility(View.VISIBLE);
        sendMessage(reqKlineHistoryMsg(time));
    }

    private void initDepthAndDeals() {
        asksAdapter = depthAdapter(R.color.colorDrop);
        buysAdapter = depthAdapter(R.color.colorRise);
        bindList(R.id.rv_depth_asks, asksAdapter);
        bindList(R.id.rv_depth_buys, buysAdapter);
        // Deal rows: only the exact side "BUY" is shown as a buy in the rise colour, and anything
        // else as a sell; price and vol are cut to the pair's precision and ts is shown as
        // HH:mm:ss.
        dealsAdapter = new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_quotes_deal, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, JsonObject item) {
                boolean buy = "BUY".equals(item.get("side").getAsString());
                helper.setText(R.id.tv_time, DateUtils.INSTANCE.longToString("HH:mm:ss", item.get("ts").getAsLong()));
                helper.setText(R.id.tv_side, getString(buy ? R.string.buy : R.string.sell));
                helper.setTextColor(R.id.tv_side, ContextCompat.getColor(mContext, buy ? R.color.colorRise : R.color.colorDrop));
                helper.setText(R.id.tv_price, SymbolInterceptUtils.interceptData(item.get("price").getAsString(), symbol, "price"));
                helper.setText(R.id.tv_amount, SymbolInterceptUtils.interceptData(item.get("vol").getAsString(), symbol, "volume"));
            }
        };
        bindList(R.id.rv_deals, dealsAdapter);
    }

    /**
     * Depth rows are [price, volume] arrays; asks and buys differ only in the colour of the price.
     */
    private BaseQuickAdapter<JsonArray, BaseViewHolder> depthAdapter(final int priceColor) {
        return new BaseQuickAdapter<JsonArray, BaseViewHolder>(R.layout.item_quotes_depth, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, JsonArray item) {
                helper.setText(R.id.tv_price, SymbolInterceptUtils.interceptData(item.get(0).getAsString(), symbol, "price"));
                helper.setTextColor(R.id.tv_price, ContextCompat.getColor(mContext, priceColor));
                helper.setText(R.id.tv_amount, SymbolInterceptUtils.interceptData(item.get(1).getAsString(), symbol, "volume"));
            }
        };
    }

    private void bindList(int id, BaseQuickAdapter<?, ?> adapter) {
        RecyclerView recyclerView = findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter.bindToRecyclerView(recyclerView);
    }

    /*************************************** socket messages *****************************************/
    public String reqKlineHistoryMsg(String time) {
        // Channels follow market_<symbol>_<topic>, e.g. symbol "btcusdt" with time "15min" gives
        // market_btcusdt_kline_15min.
        return message("req", "market_" + symbol + "_kline_" + time);
    }

    public String subDepthMsg() {
        return message("sub", "market_" + symbol + "_depth_step0");
    }

    public String reqDealHistoryMsg() {
        return message("req", "market_" + symbol + "_trade_ticker");
    }

    public String subTickerFor24hMsg() {
        return message("sub", "market_" + symbol + "_ticker");
    }

    /**
     * Builds {"event": event, "params": {"channel": channel, "cb_id": symbol}}, e.g.
     * {"event":"sub","params":{"channel":"market_btcusdt_ticker","cb_id":"btcusdt"}}.
     */
    private String message(String event, String channel) {
        JsonObject params = new JsonObject();
        params.addProperty("channel", channel);
        params.addProperty("cb_id", symbol);
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        message.add("params", params);
        return message.toString();
    }

    private void sendMessage(String message) {
        // A message goes out only while the client read through SendMessageSocketProperty is open;
        // otherwise it is dropped. A send that races a closing socket is printed, not thrown.
        WebSocketClient client = (WebSocketClient) new SendMessageSocketProperty(this).get();
        if (client != null && client.isOpen()) {
            try {
                client.send(message);
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every decoded socket frame (called on the socket's thread); heartbeats are answered by the client.
     */
    public void handleData(String data) {
        final JsonObject json;
        try {
            // Text that isn't a JSON object, such as malformed text or an array, throws here and
            // is dropped.
            json = JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            Log.d(TAG, "not a JSON object: " + data);
            return;
        }
        // Ping frames and frames without a channel go no further.
        if (json.has("ping") || !json.has("channel")) {
            return;
        }
        // Frames update views, so dispatch runs on the main thread; a frame posted just before the
        // page finishes is skipped.
        handler.post(() -> {
            if (!isFinishing()) {
                dispatch(json.get("channel").getAsString(), json);
            }
        });
    }

    private void dispatch(String channel, JsonObject json) {
        // Only channels of this symbol, and for kline only the current scale, are handled, so late
        // frames of a previous scale are ignored. Replies to a req carry "data" (history) and
        // subscription pushes carry "tick".
        String prefix = "market_" + symbol + "_";
        if (channel.equals(prefix + "kline_" + time)) {
            if (json.has("data")) {
                showKLine(json.getAsJsonArray("data"));
            } else if (json.has("tick") && kLineDataPares != null) {
                KLineBean bar = KLineDataPares.parseBar(json.getAsJsonObject("tick"));
                kLineView.addData(kLineDataPares, kLineDataPares.getkLineDatas(), bar);
            }
        } else if (channel.equals(prefix + "depth_step0") && json.has("tick")) {
            showDepth(json.getAsJsonObject("tick"));
        } else if (channel.equals(prefix + "trade_ticker")) {
            if (json.has("data")) {
                showDeals(json.getAsJsonArray("data"), false);
                // Deals are requested first and subscribed only after the first history reply, so
                // pushes arrive once the list is already filled.
                if (!dealsSubscribed) {
                    dealsSubscribed = true;
                    sendMessage(message("sub", channel));
                }
            } else if (json.has("tick")) {
                showDeals(json.getAsJsonObject("tick").getAsJsonArray("data"), true);
            }
        } else if (channel.equals(prefix + "ticker") && json.has("tick")) {
            showTicker(json.getAsJsonObject("tick"));
        }
    }

    private void showKLine(JsonArray bars) {
        // A history reply replaces every bar and redraws the main, volume, MACD and KDJ charts
        // before the loading overlay is hidden.
        kLineDataPares = new KLineDataPares();
        kLineDataPares.parseKLine(bars);
        kLineView.setTabPostion(scalePosition);
        kLineView.setValueFormatter(kLineDataPares.getkLineDatas(), symbol);
        kLineView.refreshKlineView(scalePosition, kLineDataPares, kLineDataPares);
        kLineView.refreshVolumeChart(kLineDataPares);
        kLineView.refreshMACDChart(kLineDataPares);
        kLineView.refreshKDJChart(kLineDataPares);
        klineLoading.setVisibility(View.GONE);
        // live bars of the scale shown; the previous scale's channel is dropped
        if (!time.equals(subscribedKline)) {
            // For example, moving from 15min to 1hour sends unsub for market_<symbol>_kline_15min
            // and then sub for 1hour; a reply for the scale already subscribed sends nothing.
            if (subscribedKline != null) {
                sendMessage(message("unsub", "market_" + symbol + "_kline_" + subscribedKline));
            }
            subscribedKline = time;
            sendMessage(message("sub", "market_" + symbol + "_kline_" + time));
        }
    }

    /** Asks: the best DEPTH_LEVELS (lowest prices), shown highest first above the buys; buys: highest first. */
    private void showDepth(JsonObject tick) {
        ArrayList<JsonArray> asks = rows(tick.getAsJsonArray("asks"));
        Collections.sort(asks, new DepthAscendingComparator<JsonArray>());
        // subList is a view of the full list, so the first DEPTH_LEVELS rows are copied before
        // sorting again; a shorter side is kept whole.
        asks = new ArrayList<>(asks.subList(0, Math.min(DEPTH_LEVELS, asks.size())));
        // AskDepthDescendingComparator orders by the price at index 0, highest first, so the
        // lowest kept ask ends up last.
        Collections.sort(asks, new AskDepthDescendingComparator<JsonArray>());
        ArrayList<JsonArray> buys = rows(tick.getAsJsonArray("buys"));
        Collections.sort(buys, new DepthDescendingComparator<JsonArray>());
        buys = new ArrayList<>(buys.subList(0, Math.min(DEPTH_LEVELS, buys.size())));
        asksAdapter.setNewData(asks);
        buysAdapter.setNewData(buys);
    }

    private static ArrayList<JsonArray> rows(JsonArray levels) {
        ArrayList<JsonArray> rows = new ArrayList<>();
        // A missing side gives an empty list, and its adapter shows no rows.
        if (levels != null) {
            for (JsonElement level : levels) {
                rows.add(level.getAsJsonArray());
            }
        }
        return rows;
    }

    /** Deals arrive newest first; pushed ones go above the rows shown (a deal already shown, by id, only once). */
    private void showDeals(JsonArray data, boolean pushed) {
        // Keyed by deal id in arrival order; putting a known id again keeps its first position but
        // stores the later object.
        LinkedHashMap<String, JsonObject> deals = new LinkedHashMap<>();
        for (JsonElement deal : data) {
            deals.put(deal.getAsJsonObject().get("id").getAsString(), deal.getAsJsonObject());
        }
        // For a push, shown rows whose ids are not in the push follow the new ones, e.g. shown ids
        // 5,4,3 with pushed 7,6,5 give 7,6,5,4,3; a history reply replaces the list instead.
        if (pushed) {
            for (JsonObject shown : dealsAdapter.getData()) {
                if (!deals.containsKey(shown.get("id").getAsString())) {
                    deals.put(shown.get("id").getAsString(), shown);
                }
            }
        }
        ArrayList<JsonObject> rows = new ArrayList<>(deals.values());
        // Only the first DEAL_ROWS rows are kept, copied off the subList view.
        dealsAdapter.setNewData(new ArrayList<>(rows.subList(0, Math.min(DEAL_ROWS, rows.size()))));
    }

    private void showTicker(JsonObject tick) {
        // Close and rose share one colour: the rise colour above zero, the drop colour below, and
        // the main font colour at exactly zero.
        String close = tick.get("close").getAsString();
        double rose = tick.get("rose").getAsDouble();
        TextView tvClose = findViewById(R.id.tv_close_price);
        TextView tvRose = findViewById(R.id.tv_rose);
        tvClose.setText(BigDecimalUtils.showSNormal(close));
        // The quote coin is the part of name after "/", e.g. "BTC/USDT" gives USDT for the CNY
        // value; a name without "/" leaves that line unchanged.
        String[] coins = name.split("/");
        if (coins.length > 1) {
            ((TextView) findViewById(R.id.tv_close_price_rmb)).setText(RateManager.getCNYByCoinName(coins[1], close));
        }
        tvRose.setText(RateManager.getRoseText(rose));
        int color = ContextCompat.getColor(this, rose > 0 ? R.color.colorRise : rose < 0 ? R.color.colorDrop : R.color.main_font_color);
        tvClose.setTextColor(color);
        tvRose.setTextColor(color);
        ((TextView) findViewById(R.id.tv_high)).setText(getString(R.string.markets_high) + BigDecimalUtils.showSNormal(tick.get("high").getAsString()));
        ((TextView) findViewById(R.id.tv_low)).setText(getString(R.string.markets_low) + BigDecimalUtils.showSNormal(tick.get("low").getAsString()));
        ((TextView) findViewById(R.id.tv_vol_24h)).setText(getString(R.string.vol_24h) + BigDecimalUtils.formatNumber(tick.get("vol").getAsString()));
    }

    /** A bar selected on the charts: its prices in the info panel and its volume and volume averages above the charts. */
    @Override
    public void refreshKLineDate(int x, int index, Highlight h) {
        // Selections from the charts are ignored before any bars exist or when the index falls
        // outside them.
        if (kLineDataPares == null || index < 0 || index >= kLineDataPares.getkLineDatas().size()) {
            return;
        }
        kLineView.selectKLineUpdateText(kLineDataPares, symbol, index, x, h);
        kLineView.updateVolText(kLineDataPares.getkLineDatas().get(index), symbol);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending posts are removed first so no dispatch runs on a destroyed page; the socket is
        // then closed and cleared through DestroySocketProperty.
        handler.removeCallbacksAndMessages(null);
        DestroySocketProperty socket = new DestroySocketProperty(this);
        if (socket.get() != null) {
            ((WebSocketClient) socket.get()).close();
            socket.set(null);
        }
    }
}
