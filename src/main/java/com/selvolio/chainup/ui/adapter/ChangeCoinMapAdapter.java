/*
 * Shows selectable trading pairs, each split into coin and market, with the coin's icon and a
 * check mark on selected entries.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.coin.CoinMapBean;
import com.selvolio.chainup.util.GlideUtils;

import java.util.List;

public class ChangeCoinMapAdapter extends BaseQuickAdapter<CoinMapBean, BaseViewHolder> {
    public static final String TAG = ChangeCoinMapAdapter.class.getSimpleName();
    public ChangeCoinMapAdapter(@Nullable List<CoinMapBean> data) {
        super(R.layout.item_change_coin_map, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CoinMapBean item) {
        if (item == null) {
            return;
        }
        Log.d(TAG,"==symbol:==="+item.toString());
        String symbol = item.getName();
        // The name must contain "/". For example, "BTC/USDT" gives coin "BTC" and market "/USDT";
        // without a slash, arr[1] throws ArrayIndexOutOfBoundsException.
        String[] arr = symbol.split("/");
        helper.setText(com.chainup.exchange.MCOIN.R.id.tv_coin, arr[0]);
        helper.setText(com.chainup.exchange.MCOIN.R.id.tv_market, "/" + arr[1]);
        GlideUtils.loadCoinIcon(mContext, arr[0], helper.getView(com.chainup.exchange.MCOIN.R.id.iv_coin));
        // GONE rather than INVISIBLE, so unselected rows keep no space for the mark.
        if (item.isSelected()){
            helper.getView(R.id.iv_selected).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_selected).setVisibility(View.GONE);
        }
    }
}
