/* Stand-in for SmartRefreshLayout's RefreshHeader (com.scwang.smartrefresh.layout.api): a view shown above the content while refreshing. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
