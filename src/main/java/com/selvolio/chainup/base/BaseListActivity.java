package com.selvolio.chainup.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.selvolio.chainup.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen showing mList in the RecyclerView @id/recycler_view. onCreate sets the content view
 * (subclasses override setContentView to use their own layout holding that RecyclerView), then
 * calls afterCreateView() and loadData(). loadData() fills mList and calls setListAdapter().
 * Pull-to-refresh (when the RecyclerView sits in a SwipeRefreshLayout) clears mList and loads
 * again; load-more, when enabled, calls loadData() at the last row.
 */
public abstract class BaseListActivity<T> extends BaseActivity implements ListHelper.Owner {

    /** The rows. */
    public List<T> mList = new ArrayList<>();
    /** Rows per page. */
    public int mCount = 20;
    /** The last id paged up to (0 for the first page). */
    public int maxId = 0;
    /** The selected row, -1 for none. */
    public int selectPosition = -1;

    private final ListHelper listHelper = new ListHelper(this, mList);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_list);
        listHelper.attach(findViewById(R.id.recycler_view));
        afterCreateView();
        loadData();
    }

    /** Called once the content view is set, before the first loadData(). */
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

    /** This screen. */
    public Activity getActivity() {
        return this;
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

    /** Starts over: clears mList and the paging, and loads again. */
    public void onRefresh() {
        mList.clear();
        maxId = 0;
        notifyDataSetChanged();
        loadData();
    }
}
