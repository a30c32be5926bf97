package com.selvolio.chainup.util;

public class UIUtils {

    /** A short toast, from any thread. */
    public static void showToast(String msg) {
        ToastUtils.toastOnUIThread(msg);
    }
}
