/*
 * Binds the trades of one order into rows of time, price, volume, deal price and fee. The four
 * amounts are formatted with BigDecimalUtils.showSNormal, and the time is shown as given.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.trade.OrderDetailBean;
import com.selvolio.chainup.util.BigDecimalUtils;

import java.util.List;

public class DealDetailsAdapter extends BaseQuickAdapter<OrderDetailBean.Trade, BaseViewHolder> {
    public DealDetailsAdapter(@Nullable List<OrderDetailBean.Trade> data) {
        super(R.layout.item_deal_details, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailBean.Trade item) {
        helper.setText(com.chainup.exchange.MCOIN.R.id.tv_date, item.getCtime());
        // tv_deal_price is filled from getPrice, while tv_price further down is filled from
        // getDealPrice.
        helper.setText(R.id.tv_deal_price, BigDecimalUtils.showSNormal(item.getPrice()));
        helper.setText(com.chainup.exchange.MCOIN.R.id.tv_volume, BigDecimalUtils.showSNormal(item.getVolume()));
        helper.setText(com.chainup.exchange.MCOIN.R.id.tv_price, BigDecimalUtils.showSNormal(item.getDealPrice()));
        helper.setText(com.chainup.exchange.MCOIN.R.id.tv_fee, BigDecimalUtils.showSNormal(item.getFee()));
    }


}
