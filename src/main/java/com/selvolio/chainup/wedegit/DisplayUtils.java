package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

    /** dp to whole pixels on this screen. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** {screen width, screen height} in pixels. */
    public static int[] getWidthHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
