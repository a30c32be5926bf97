/* Stand-in for SmartRefreshLayout's MaterialHeader (com.scwang.smartrefresh.header): a plain progress spinner as the refresh header. */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class MaterialHeader extends ProgressBar implements RefreshHeader {

    public MaterialHeader(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }
}
