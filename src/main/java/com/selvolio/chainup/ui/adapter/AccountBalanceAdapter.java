/*
 * Binds account coin balances into rows that show available and locked amounts, coin name and
 * icon, with deposit, withdraw and trade buttons. Each button first reports the row position to an
 * optional OnViewClickListener. It then opens the matching screen, or shows a toast when the
 * coin's flag or market lookup rules the action out. A search box can narrow the rows through
 * getFilter: MyFilter matches the typed text against each item's key and passes the result to the
 * FilterListener set with setListener.
 */
package com.selvolio.chainup.ui.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Filter;
import android.widget.Filterable;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.TradingBean;
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean;
import com.selvolio.chainup.bean.fund.FundCoinInfoBean;
import com.selvolio.chainup.manager.PublicInfoManager;
import com.selvolio.chainup.manager.SymbolManager;
import com.selvolio.chainup.ui.newi.NewReChargeActivity;
import com.selvolio.chainup.ui.newi.main1.NewMainActivity;
import com.selvolio.chainup.ui.newi.main1.WithdrawActivity;
import com.selvolio.chainup.util.GlideUtils;
import com.selvolio.chainup.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AccountBalanceAdapter extends BaseQuickAdapter<AccountFundCoinMapBean, BaseViewHolder> implements Filterable {
    public static final String TAG = AccountBalanceAdapter.class.getSimpleName();
    private MyFilter filter = null;
    private FilterListener listener = null;
    /**
     * Starts as the constructor's list; getFilter builds MyFilter from it, and publishResults
     * replaces it with each filter result.
     */
    private List<AccountFundCoinMapBean> list = new ArrayList<>();

    public AccountBalanceAdapter(@Nullable List<AccountFundCoinMapBean> data) {
        super(R.layout.item_account_balance, data);
        this.list = data;
    }

    private OnViewClickListener clickListener;

    public void setClickListener(OnViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, AccountFundCoinMapBean item) {
        FundCoinInfoBean info = item.getFundCoinMapBean();
        // Beans without coin info are skipped: no text is bound and no button listeners are set
        // for that row.
        if (info == null) {
            return;
        }
        helper.setText(R.id.tv_normal_balance, info.getNormalBalance());
        helper.setText(R.id.tv_lock_balance, info.getLockBalance());
        helper.setText(com.chainup.exchange.MCOIN.R.id.tv_coin_name, info.getCoinName());
        GlideUtils.loadCoinIcon(mContext, info.getCoinName(), helper.getView(com.chainup.exchange.MCOIN.R.id.iv_coin));
        // Listeners are set again on every bind, so a reused view always acts on the item bound
        // last. All three buttons report type 0, so the listener can tell rows apart but not
        // buttons.
        helper.getView(R.id.tv_recharge).setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(0, helper.getLayoutPosition());
            }
            //充值
            if (info.getDepositOpen() == 1) {//0:禁止充值,1:开启充值
                Intent intent = new Intent(mContext, NewReChargeActivity.class);
                intent.putExtra("coinName", info.getCoinName());
                mContext.startActivity(intent);
            } else {
                ToastUtils.showToast(mContext.getString(R.string.warn_no_support_recharge));
            }
        });
        helper.getView(R.id.tv_withdraw).setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(0, helper.getLayoutPosition());
            }
            //提现
            if (info.getWithdrawOpen() == 1) {//0:禁止提现,1:开启提现
                Intent intent = new Intent(mContext, WithdrawActivity.class);
                // Unlike deposit, the withdraw screen gets the whole coin info bean under the
                // "bean" extra.
                intent.putExtra("bean", item.getFundCoinMapBean());
                mContext.startActivity(intent);
            } else {
                ToastUtils.showToast(mContext.getString(R.string.warn_no_support_withdraw));
            }
        });
        info.getCoinName();
        helper.getView(R.id.tv_trade).setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(0, helper.getLayoutPosition());
            }
            //交易
            String name = PublicInfoManager.Companion.getInstance().findMarketSymbol(info.getCoinName());
            Log.d(TAG, "=========name:" + name);
            // A null or empty market symbol means no market was found for this coin, so a toast
            // replaces the trade action.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast(mContext.getString(R.string.warn_no_support_trade));
            } else {
                // The context must be a NewMainActivity or this cast throws; the bottom navigation
                // is then moved to tab index 1 with animation.
                AHBottomNavigation mainTabLayout = ((NewMainActivity) mContext).findViewById(com.chainup.exchange.MCOIN.R.id.bottom_navigation_bar_container);
                mainTabLayout.setCurrentItem(1, true);
                // Posts a TradingBean on the default EventBus, then saves the found market symbol
                // with SymbolManager, passing 0 with it.
                EventBus.getDefault().post(new TradingBean(1, "TradingBean"));
                SymbolManager.Companion.getInstance().saveTradeSymbol(name, 0);
            }
        });
    }

    @Override
    public Filter getFilter() {
        // Built once. The filter keeps the list that `list` held on the first call, so later
        // searches always run over that list, even after publishResults has replaced `list` with a
        // narrower result. Typing "b" and then "bt" filters the same full list both times.
        if (filter == null) {
            filter = new MyFilter(list);
        }
        return filter;
    }

    public interface OnViewClickListener {
        void onItemClick(int type, int pos);
    }

    public interface FilterListener {
        void getFilterData(List<AccountFundCoinMapBean> list);
    }

    class MyFilter extends Filter {
        private List<AccountFundCoinMapBean> originalData = new ArrayList<>();

        public MyFilter(List<AccountFundCoinMapBean> data) {
            originalData = data;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Null or empty text returns the original list object itself, not a copy.
            if (TextUtils.isEmpty(constraint)) {
                results.values = originalData;
                results.count = originalData.size();
            } else {
                List<AccountFundCoinMapBean> mFilterList = new ArrayList<>();
                for (AccountFundCoinMapBean dto : originalData) {
                    // Case-insensitive substring match on the key after trimming the text, so " bt
                    // " keeps "BTC". Text made only of spaces is not empty, trims to "", and so
                    // keeps every item in a new list.
                    if (dto.getKey().toLowerCase().contains(constraint.toString().trim().toLowerCase())) {
                        mFilterList.add(dto);
                    }
                }
                results.values = mFilterList;
                results.count = mFilterList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result is stored only in the `list` field and sent to the FilterListener. The
            // base adapter's data is not replaced here, so the listener is how a caller receives
            // the filtered list.
            list = (List<AccountFundCoinMapBean>) results.values;
            if (listener != null) {
                listener.getFilterData(list);
            }
            Log.d(TAG, "publishResults===" + list.size());
            notifyDataSetChanged();
            notifyItemRangeChanged(0, list.size());
        }
    }


}
