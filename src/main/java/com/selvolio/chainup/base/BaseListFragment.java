package com.selvolio.chainup.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.selvolio.chainup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment showing mList in the RecyclerView @id/recycler_view of its layout. Once its view
 * exists it calls afterCreateView(), then loadData() (or, with enableLazyLoad(), the first time
 * it becomes visible). loadData() fills mList and calls setListAdapter(). Pull-to-refresh (when
 * the RecyclerView sits in a SwipeRefreshLayout) clears mList and loads again; load-more, when
 * enabled, calls loadData() at the last row.
 */
public abstract class BaseListFragment<T> extends BaseFragment implements ListHelper.Owner {

    /** The rows. */
    public List<T> mList = new ArrayList<>();
    /** Rows per page. */
    public int mCount = 20;

    private boolean viewReady = false;
    private boolean loaded = false;

    private final ListHelper listHelper = new ListHelper(this, mList);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listHelper.attach(view.findViewById(R.id.recycler_view));
        viewReady = true;
        afterCreateView();
        if (!enableLazyLoad() || getUserVisibleHint()) {
            loaded = true;
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewReady && !loaded && enableLazyLoad()) {
            loaded = true;
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        loaded = false;
        super.onDestroyView();
    }

    /** Whether loading waits until the fragment is first visible (default false). */
    public boolean enableLazyLoad() {
        return false;
    }

    /** Called once the view exists, before the first loadData(). */
    public void afterCreateView() {
    }

    /** Loads rows into mList, then calls setListAdapter(). */
    public abstract void loadData();

    /** A new row view of that type. */
    public abstract View getView(ViewGroup parent, int viewType);

    public abstract void bindDataToView(FNAdapter.MyViewHolder holder, int position);

    public abstract void onItemClick(FNAdapter.MyViewHolder holder, int position);

    public int getItemViewType(int position) {
        return 0;
    }

    /** Shows mList (first call) or redraws it, and ends a refresh or load-more in progress. */
    public void setListAdapter() {
        listHelper.setListAdapter();
    }

    public void notifyDataSetChanged() {
        listHelper.notifyDataSetChanged();
    }

    public void enableRefresh(boolean enable) {
        listHelper.enableRefresh(enable);
    }

    public void enableLoadMore(boolean enable) {
        listHelper.enableLoadMore(enable);
    }

    /** Starts over: clears mList and loads again. */
    public void onRefresh() {
        mList.clear();
        notifyDataSetChanged();
        loadData();
    }
}
