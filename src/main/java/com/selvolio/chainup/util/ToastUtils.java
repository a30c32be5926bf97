/*
 * Shows short toasts through the application context, so no screen is needed, and lets any thread
 * ask for one by posting it to the main thread. A third form draws a centred toast with an icon
 * above its text.
 */
package com.selvolio.chainup.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.selvolio.chainup.app.ChainUpApp;

public class ToastUtils {

    /**
     * Bound to the main looper at class load, so posts from background threads run on the thread
     * where toasts are shown.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A short toast; empty text shows nothing. */
    public static void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) return;
        Toast.makeText(ChainUpApp.appContext, msg, Toast.LENGTH_SHORT).show();
    }

    /** showToast from any thread: the toast is posted to the main thread. */
    public static void toastOnUIThread(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(msg);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showToast(msg);
                }
            });
        }
    }

    /** A centred toast with an icon above the text. */
    public static void showCusToast(Context context, String msg, @DrawableRes int icon) {
        // The toast takes the application context, while the text view below takes the passed
        // context, so the text is styled by that context.
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        android.widget.TextView text = new android.widget.TextView(context);
        text.setText(msg);
        text.setGravity(Gravity.CENTER);
        text.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        toast.setView(text);
        toast.show();
    }
}
