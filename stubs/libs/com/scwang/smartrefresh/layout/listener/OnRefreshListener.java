/* Stand-in for SmartRefreshLayout's OnRefreshListener (com.scwang.smartrefresh.layout.listener): told when a refresh starts. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface OnRefreshListener {
    void onRefresh(SmartRefreshLayout refreshLayout);
}
