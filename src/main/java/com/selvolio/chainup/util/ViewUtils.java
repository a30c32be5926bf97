package com.selvolio.chainup.util;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;

public class ViewUtils {

    private static final int SUCCESS_COLOR = Color.parseColor("#03A66D");
    private static final int FAILURE_COLOR = Color.parseColor("#E04B4B");

    /**
     * A short snackbar on the screen holding the view (its CoordinatorLayout when there is one),
     * green for a success and red for a failure. Without a view the message is toasted.
     */
    public static void showSnackBar(View container, String msg, boolean success) {
        if (container == null) {
            ToastUtils.showToast(msg);
            return;
        }
        Snackbar snackbar = Snackbar.make(container, msg == null ? "" : msg, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(success ? SUCCESS_COLOR : FAILURE_COLOR);
        snackbar.show();
    }
}
