/*
 * Lists trading pairs, each with an add/cancel button that toggles the pair in the favourites held
 * by LikesManager, and supports search filtering over the pairs' symbols. convert draws the button
 * from the item's isAdd flag. A click redraws the same button, flips the flag and adds or removes
 * the symbol in LikesManager, so view, bean and stored likes change together. setSearch hides the
 * button in search mode, and MyFilter passes its results to the FilterListener.
 */
package com.selvolio.chainup.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.coin.CoinMapBean;
import com.selvolio.chainup.manager.LikesManager;
import com.selvolio.chainup.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class CoinMapAdapter extends BaseQuickAdapter<CoinMapBean, BaseViewHolder> implements Filterable {

    public static final String TAG = CoinMapAdapter.class.getSimpleName();
    private MyFilter filter = null;

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Read in convert, so setSearch only affects rows bound after the call.
     */
    boolean isSearch;
    private FilterListener listener = null;
    /**
     * Starts as the constructor's list; getFilter builds MyFilter from it, and publishResults
     * replaces it with each filter result.
     */
    private List<CoinMapBean> list = new ArrayList<>();

    public CoinMapAdapter(@Nullable List<CoinMapBean> data) {
        super(R.layout.item_coin_map, data);
        this.list = data;
    }

    @Override
    public Filter getFilter() {
        // Built once from the list held at that moment, so every later search runs over that same
        // list even after publishResults has narrowed `list`.
        if (filter == null) {
            filter = new MyFilter(list);
        }
        return filter;
    }


    public interface FilterListener {
        void getFilterData(List<CoinMapBean> list);
    }


    public void setSearch(boolean show) {
        isSearch = show;
    }

    @Override
    protected void convert(BaseViewHolder helper, CoinMapBean item) {
        if (item == null) {
            return;
        }
        String symbol = item.getName();
        // A name such as "ETH/BTC" gives coin "ETH" and market "/BTC"; a name without "/" makes
        // arr[1] throw.
        String[] arr = symbol.split("/");
        helper.setText(com.chainup.exchange.MCOIN.R.id.tv_coin, arr[0]);
        helper.setText(com.chainup.exchange.MCOIN.R.id.tv_market, "/" + arr[1]);
        GlideUtils.loadCoinIcon(mContext, arr[0], helper.getView(com.chainup.exchange.MCOIN.R.id.iv_coin));
        if (isSearch) {
            helper.getView(R.id.tv_add_coin).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_add_coin).setVisibility(View.VISIBLE);
        }
        // Both branches set text, colour, background and icon, so a reused view carries nothing
        // over from its previous pair.
        if (item.isAdd()) {
            helper.setText(R.id.tv_add_coin, mContext.getString(R.string.cancel_add));
            ((TextView) helper.getView(R.id.tv_add_coin)).setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            helper.getView(R.id.tv_add_coin).setBackgroundResource(R.color.transparent);
            ((TextView) helper.getView(R.id.tv_add_coin)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            helper.setText(R.id.tv_add_coin, mContext.getString(R.string.add));
            ((TextView) helper.getView(R.id.tv_add_coin)).setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
            helper.getView(R.id.tv_add_coin).setBackgroundResource(R.drawable.bg_add_coin);
            ((TextView) helper.getView(R.id.tv_add_coin)).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_add_blue, 0, 0, 0);
        }
        // The click redraws this view directly rather than asking the adapter to rebind. It keeps
        // isAdd in step so the next bind draws the same state. The favourite is stored by
        // getSymbol, not by the displayed name.
        helper.getView(R.id.tv_add_coin).setOnClickListener(v -> {
            Log.d(TAG, "=======pos:===" + helper.getLayoutPosition() + ":" + item.isAdd());
            if (item.isAdd()) {
                helper.setText(R.id.tv_add_coin, mContext.getString(R.string.add));
                ((TextView) helper.getView(R.id.tv_add_coin)).setTextColor(ContextCompat.getColor(mContext, R.color.main_color));
                helper.getView(R.id.tv_add_coin).setBackgroundResource(R.drawable.bg_add_coin);
                ((TextView) helper.getView(R.id.tv_add_coin)).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_add_blue, 0, 0, 0);
                item.setAdd(false);
                LikesManager.INSTANCE.removeLike(item.getSymbol());
            } else {
                helper.setText(R.id.tv_add_coin, mContext.getString(R.string.cancel_add));
                ((TextView) helper.getView(R.id.tv_add_coin)).setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                helper.getView(R.id.tv_add_coin).setBackgroundResource(R.color.transparent);
                ((TextView) helper.getView(R.id.tv_add_coin)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                item.setAdd(true);
                LikesManager.INSTANCE.addLike(item.getSymbol());
            }
        });
    }

    class MyFilter extends Filter {
        private List<CoinMapBean> originalData = new ArrayList<>();

        public MyFilter(List<CoinMapBean> data) {
            originalData = data;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (TextUtils.isEmpty(constraint)) {
                results.values = originalData;
                results.count = originalData.size();
            } else {
                List<CoinMapBean> mFilterList = new ArrayList<>();
                for (CoinMapBean dto : originalData) {
                    // Matches the trimmed, lowercased text against getSymbol, not the
                    // "coin/market" name drawn in the row. Text made only of spaces trims to ""
                    // and keeps every item.
                    if (dto.getSymbol().toLowerCase().contains(constraint.toString().trim().toLowerCase())) {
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
            // The result is stored only in the `list` field and sent to the FilterListener; the
            // base adapter's data is not replaced here.
            list = (List<CoinMapBean>) results.values;
            if (listener != null) {
                listener.getFilterData(list);
            }
            Log.d(TAG, "publishResults===" + list.size());
            notifyDataSetChanged();
            notifyItemRangeChanged(0, list.size());
        }
    }


}
