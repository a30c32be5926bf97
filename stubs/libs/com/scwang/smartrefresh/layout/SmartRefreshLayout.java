/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a plain FrameLayout around the content
 * that keeps its OnRefreshListener and holds the refresh header (no pull gesture here: autoRefresh starts a
 * refresh, which shows the header and tells the listener, until finishRefresh hides it).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout {
    private OnRefreshListener refreshListener;
    private RefreshHeader refreshHeader;
    private boolean refreshing;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Replaces the header view; it is shown only while refreshing. */
    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        View view = header.getView();
        view.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    /** Starts a refresh as a pull would: shows the header and tells the listener. False while one runs. */
    public boolean autoRefresh() {
        if (refreshing) {
            return false;
        }
        refreshing = true;
        if (refreshHeader != null) {
            refreshHeader.getView().setVisibility(View.VISIBLE);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    /** Ends the refresh: the header is hidden again. */
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        if (refreshHeader != null) {
            refreshHeader.getView().setVisibility(View.GONE);
        }
        return this;
    }

    /** True from autoRefresh until finishRefresh. */
    public boolean isRefreshing() {
        return refreshing;
    }
}
