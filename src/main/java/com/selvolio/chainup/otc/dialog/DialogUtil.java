package com.selvolio.chainup.otc.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.wedegit.DisplayUtils;

import java.util.List;

public class DialogUtil {

    /** Told which choice was tapped (0 for a dialog's confirm button). */
    public interface ConfirmListener {
        void click(int pos);
    }

    /** A titled message with confirm and cancel; confirm calls click(0). */
    public static void showDialogWithTitle(Context context, String title, String msg, final ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    if (listener != null) listener.click(0);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** A message with a confirm button labelled confirmText and cancel; confirm calls click(0). */
    public static void showDialog(Context context, String msg, String confirmText, final ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(confirmText, (dialog, which) -> {
                    if (listener != null) listener.click(0);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A list rising from the bottom, one row per text (the last is usually "cancel"); a tap closes
     * it and calls click with the row's index.
     */
    public static void showBottomDialog(Context context, List<String> items, final ConfirmListener listener) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtils.dip2px(context, 14);
        for (int i = 0; i < items.size(); i++) {
            final int pos = i;
            TextView row = new TextView(context);
            row.setText(items.get(i));
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) listener.click(pos);
                }
            });
            root.addView(row);
        }
        dialog.setContentView(root);
        dialog.show();
    }
}
