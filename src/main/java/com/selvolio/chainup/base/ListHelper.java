/*
 * Sits between a list screen and its RecyclerView. As the adapter's Source, it reads the count
 * from the shared list and passes every other call to the Owner. attach() wires a vertical
 * LinearLayoutManager and the load-more listener, plus the refresh listener when the
 * RecyclerView's direct parent is a SwipeRefreshLayout. Each load should end in setListAdapter(),
 * which clears the load-more and refresh states.
 */
package com.selvolio.chainup.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.List;

/**
 * The list machinery shared by BaseListActivity and BaseListFragment: the RecyclerView
 * (@id/recycler_view), its FNAdapter, pull-to-refresh (when the RecyclerView sits in a
 * SwipeRefreshLayout) and load-more (when scrolled to the last row).
 */
class ListHelper implements FNAdapter.Source {

    /** What BaseListActivity and BaseListFragment both offer: the list's rows come from their mList. */
    interface Owner {
        void loadData();

        int getItemViewType(int position);

        View getView(ViewGroup parent, int viewType);

        void bindDataToView(FNAdapter.MyViewHolder holder, int position);

        void onItemClick(FNAdapter.MyViewHolder holder, int position);

        void onRefresh();
    }

    private final Owner owner;
    /**
     * This is the owner's own mList, kept by reference, so getItemCount always sees its current
     * size.
     */
    private final List<?> list;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private FNAdapter adapter;
    private boolean loadMoreEnabled = false;
    /**
     * This is true from a load-more trigger until setListAdapter(); while it is true, no further
     * load-more fires.
     */
    private boolean loadingMore = false;

    ListHelper(Owner owner, List<?> list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return owner.getItemViewType(position);
    }

    @Override
    public View getView(ViewGroup parent, int viewType) {
        return owner.getView(parent, viewType);
    }

    @Override
    public void bindDataToView(FNAdapter.MyViewHolder holder, int position) {
        owner.bindDataToView(holder, position);
    }

    @Override
    public void onItemClick(FNAdapter.MyViewHolder holder, int position) {
        owner.onItemClick(holder, position);
    }

    void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Without a RecyclerView nothing is wired, and later setListAdapter calls only reset the
        // two states.
        if (recyclerView == null) return;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only downward scrolls count; a disabled load-more or a load already in flight
                // stops here.
                if (!loadMoreEnabled || loadingMore || dy <= 0) return;
                LinearLayoutManager lm = (LinearLayoutManager) view.getLayoutManager();
                // For example, with 20 rows a last visible index of 19 satisfies 19 >= 19 and
                // triggers loading. The cast holds only while the layout manager set in attach()
                // is kept.
                if (lm != null && lm.findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loadingMore = true;
                    owner.loadData();
                }
            }
        });
        ViewParent parent = recyclerView.getParent();
        if (parent instanceof SwipeRefreshLayout) {
            refreshLayout = (SwipeRefreshLayout) parent;
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    owner.onRefresh();
                }
            });
        }
    }

    void setListAdapter() {
        loadingMore = false;
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        // Both states are cleared before this check, so they reset even when no RecyclerView is
        // attached.
        if (recyclerView == null) return;
        // A new adapter is created on the first call or when the RecyclerView holds a different
        // one; otherwise the existing adapter is just redrawn.
        if (adapter == null || recyclerView.getAdapter() != adapter) {
            adapter = new FNAdapter(this);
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
