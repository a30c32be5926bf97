package com.selvolio.chainup.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewParent;

/**
 * The list machinery shared by BaseListActivity and BaseListFragment: the RecyclerView
 * (@id/recycler_view), its FNAdapter, pull-to-refresh (when the RecyclerView sits in a
 * SwipeRefreshLayout) and load-more (when scrolled to the last row).
 */
class ListHelper {

    interface Host extends FNAdapter.Source {
        void onRefresh();

        void onLoadMore();
    }

    private final Host host;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private FNAdapter adapter;
    private boolean loadMoreEnabled = false;
    private boolean loadingMore = false;

    ListHelper(Host host) {
        this.host = host;
    }

    void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView == null) return;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (!loadMoreEnabled || loadingMore || dy <= 0) return;
                LinearLayoutManager lm = (LinearLayoutManager) view.getLayoutManager();
                if (lm != null && lm.findLastVisibleItemPosition() >= host.getItemCount() - 1) {
                    loadingMore = true;
                    host.onLoadMore();
                }
            }
        });
        ViewParent parent = recyclerView.getParent();
        if (parent instanceof SwipeRefreshLayout) {
            refreshLayout = (SwipeRefreshLayout) parent;
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    host.onRefresh();
                }
            });
        }
    }

    void setListAdapter() {
        loadingMore = false;
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        if (recyclerView == null) return;
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            adapter = new FNAdapter(host);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    void enableRefresh(boolean enable) {
        if (refreshLayout != null) refreshLayout.setEnabled(enable);
    }

    void enableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
    }
}
