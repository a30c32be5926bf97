/*
 * Fills one row of a trade-order history list from an Order, through BaseQuickAdapter's convert
 * callback that runs each time a row is bound. It colours the side label, builds the trading pair
 * as base coin over count coin, formats the creation time and picks the status text. Completed
 * orders also get an arrow and a tap that opens the order detail screen. Each amount shows under a
 * title that ends with its coin in parentheses.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.meldebex.news.util.DateUtils;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.trade.Order;
import com.selvolio.chainup.ui.newi.OrderDetailsActivity;

import java.util.ArrayList;

/**
 * Rows are inflated from item_history_order, and the nullable list passed in is handed straight to
 * BaseQuickAdapter as the adapter's data.
 */
public class HistoryAdapter extends BaseQuickAdapter<Order, BaseViewHolder> {
    public HistoryAdapter(@Nullable ArrayList<Order> data) {
        super(R.layout.item_history_order, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Order item) {
        // The comparison ignores case, so "BUY" and "Buy" both count as buy, and any other side
        // value is shown as sell in red.
        if (item.getSide().equalsIgnoreCase("buy")) {
            helper.setText(R.id.tv_side, mContext.getString(R.string.buy));
            helper.
                    <TextView>getView(R.id.tv_side).
                    setTextColor(ContextCompat.getColor(mContext, R.color.green));
        } else {
            helper.setText(R.id.tv_side, mContext.getString(R.string.sell));
            helper.
                    <TextView>getView(R.id.tv_side).
                    setTextColor(ContextCompat.getColor(mContext, R.color.red));
        }
        // For base coin "BTC" and count coin "USDT" the pair reads "BTC/USDT".
        helper.setText(R.id.tv_coinMap, item.getBaseCoin() + "/" + item.getCountCoin());
        //创建时间
        helper.setText(R.id.tv_date, DateUtils.INSTANCE.longToString("yyyy-MM-dd HH:mm:ss", item.getTimeLong()));
        // 订单状态
        int orderStatus = item.getStatus();
        // The order's own status text is the default; the switch below replaces it only for status
        // 2 and 4, and every other status keeps it.
        helper.setText(R.id.tv_status, item.getStatusText());
        // A recycled row drops the arrow and the detail click of the completed order it showed
        helper.getView(R.id.tv_status).setOnClickListener(null);
        ((TextView) (helper.getView(R.id.tv_status))).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        switch (orderStatus) {
            case 2:
                //已完成
                //已完成添加点击
                helper.getView(R.id.tv_status).setOnClickListener(v -> {
                    OrderDetailsActivity.Companion.enter2(mContext, item);
                });
                helper.setText(R.id.tv_status, mContext.getString(R.string.order_status_complete_transaction));
                ((TextView) (helper.getView(R.id.tv_status))).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_white_arrow, 0);
                break;
            case 4:
                //撤销
                helper.setText(R.id.tv_status, mContext.getString(R.string.order_status_has_withdrawn));
                break;
        }
        // 成交额(GMV)(USDT)
        helper.setText(R.id.tv_total_price, item.getTotalPrice());
        // Values priced in the count coin take it as their title suffix, while quantities take the
        // base coin; with count coin "USDT" this title reads the gmv string followed by "(USDT)".
        helper.setText(R.id.tv_total_price_title, mContext.getString(R.string.gmv) + "(" + item.getCountCoin() + ")");
        // 委托量(TUSDT)
        helper.setText(R.id.tv_volume, item.getVolume());
        helper.setText(R.id.tv_volume_title, mContext.getString(R.string.trust_quantity) + "(" + item.getBaseCoin() + ")");
        // 委托价格(USDT)
        if (item.getType() == 2) {
            helper.setText(R.id.tv_price, mContext.getString(R.string.market_transaction));

        } else {
            helper.setText(R.id.tv_price, item.getPrice());

        }
        helper.setText(R.id.tv_price_title, mContext.getString(R.string.trust_price) + "(" + item.getCountCoin() + ")");
        // 未成交(USDT)
        helper.setText(R.id.tv_fee, item.getRemainVolume());
        helper.setText(R.id.tv_fee_title, mContext.getString(R.string.order_status_unfinished) + "(" + item.getBaseCoin() + ")");
        // 实际成交数量(TUSDT)
        helper.setText(R.id.tv_deal_volume, item.getDealVolume());
        helper.setText(R.id.tv_deal_volume_title, mContext.getString(R.string.real_deal) + "(" + item.getBaseCoin() + ")");
        // 成交均价(USDT)
        helper.setText(R.id.tv_avg_price, item.getAvgPrice());
        helper.setText(R.id.tv_avg_price_title, mContext.getString(R.string.average_transaction_price) + "(" + item.getCountCoin() + ")");
    }
}
