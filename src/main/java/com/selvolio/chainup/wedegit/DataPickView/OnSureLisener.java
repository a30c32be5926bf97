package com.selvolio.chainup.wedegit.DataPickView;

import java.util.Date;

/** Told of the date the user confirms. */
public interface OnSureLisener {
    void onSure(Date date);
}
