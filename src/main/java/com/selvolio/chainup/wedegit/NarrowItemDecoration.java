package com.selvolio.chainup.wedegit;

import android.content.Context;

/** A thin (0.5dp) divider below every row, inset 16dp on both sides. */
public class NarrowItemDecoration extends DefaultItemDecoration {

    public NarrowItemDecoration(Context context) {
        super(context, 0.5f, 16);
    }
}
