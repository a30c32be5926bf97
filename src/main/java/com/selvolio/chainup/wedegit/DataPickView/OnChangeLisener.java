package com.selvolio.chainup.wedegit.DataPickView;

import java.util.Date;

/** Told of every date the user turns the picker to. */
public interface OnChangeLisener {
    void onChanged(Date date);
}
