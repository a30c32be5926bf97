/*
 * Fills the phone dialer with a number without placing the call; a context that is not an Activity
 * gets the new-task flag, which Android requires when starting an activity from such a context.
 */
package com.selvolio.chainup.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SystemUtils {

    /** Opens the dialer with the number filled in. */
    public static void systemCallPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
