package com.selvolio.chainup.ui.newi;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.selvolio.chainup.R;

/** Base of the newer screens: an AppCompat activity with a progress dialog. */
public class NewBaseActivity extends AppCompatActivity {

    private ProgressDialog newBaseProgressDialog;

    /** Shows a "Loading…" progress dialog. */
    public void showProgressDialog() {
        showProgressDialog(getString(R.string.loading));
    }

    /** Shows the progress dialog with that message (replacing the message of one already shown). */
    public void showProgressDialog(String msg) {
        if (isFinishing() || isDestroyed()) return;
        if (newBaseProgressDialog == null) {
            newBaseProgressDialog = new ProgressDialog(this);
            newBaseProgressDialog.setCancelable(true);
            newBaseProgressDialog.setCanceledOnTouchOutside(false);
        }
        newBaseProgressDialog.setMessage(msg);
        if (!newBaseProgressDialog.isShowing()) newBaseProgressDialog.show();
    }

    /** Closes the progress dialog, if shown. */
    public void cancelProgressDialog() {
        if (newBaseProgressDialog != null && newBaseProgressDialog.isShowing()) {
            newBaseProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        cancelProgressDialog();
        super.onDestroy();
    }
}
