package com.selvolio.chainup.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide. A missing view, a finished screen or an empty address loads
 * nothing.
 */
public class GlideUtils {

    /** A coin's icon; only an image address (not a bare coin name) is loaded. */
    public static void loadCoinIcon(Context context, String coinOrUrl, ImageView imageView) {
        if (TextUtils.isEmpty(coinOrUrl) || !coinOrUrl.contains("/")) return;
        loadImage(context, coinOrUrl, imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (!canLoad(context, imageView) || TextUtils.isEmpty(url)) return;
        Glide.with(context).load(url).into(imageView);
    }

    /** An OTC user's avatar. */
    public static void loadImage4OTC(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    /** An icon of the home page's service grid. */
    public static void loadImage4HomepageService(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    /** A home page banner picture. */
    public static void loadImage4NewHomepage(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    /** A picture from an address or a file path, with the given options (an empty path shows their placeholder). */
    public static void load(Context context, String path, ImageView imageView, RequestOptions options) {
        if (!canLoad(context, imageView)) return;
        Glide.with(context).load(path).apply(options).into(imageView);
    }

    private static boolean canLoad(Context context, ImageView imageView) {
        if (context == null || imageView == null) return false;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
