/*
 * Builds and shows a new TDialog safety check over the supplied activity on each showDialog call,
 * while one shared VerifyDialog object is reused across screens. showDialog picks the check type
 * from the logged-in user's Google and mobile flags. The bind callback then shows the matching
 * rows and sets up the SMS and email code views with the current operation type. The click
 * callback closes on cancel. On confirm it validates the shown fields with toasts, passes the SMS,
 * Google and email codes to ConfirmVerifyListener and dismisses. Instances come only from
 * getInstance, since the constructor is private.
 */
package com.selvolio.chainup.ui.dialog;

import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import com.timmy.tdialog.TDialog;
import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.UserInfoData;
import com.selvolio.chainup.manager.LoginManager;
import com.selvolio.chainup.ui.newi.ComGetCodeView;
import com.selvolio.chainup.ui.newi.ComItemView;
import com.selvolio.chainup.util.StringUtils;
import com.selvolio.chainup.util.UIUtils;

/**
 * Not a dialog itself: it holds settings and builds a fresh TDialog per showDialog call, so fields
 * such as type and the codes outlive each dialog.
 */
public class VerifyDialog {

    private AppCompatActivity activity;
    /**
     * Kept on the shared instance across getInstance calls, so a screen that sets no listener of
     * its own sends codes to the previous screen's listener.
     */
    private ConfirmVerifyListener confirmVerifyListener;
    private int operationType = 0;
    private String smsCode = "";
    private String googleCode = "";
    private String emailCode = "";
    public static final int TYPE_ALL = 0;
    public static final int TYPE_GOOGLE = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_EMAIL = 3;
    /**
     * Written by showDialog and read later inside the bind and click callbacks. With no user data
     * it keeps the previous call's value, which is TYPE_ALL the first time.
     */
    int type = TYPE_ALL;
    /**
     * Holds the AppCompatActivity of the latest getInstance call. Later getInstance calls return
     * the first instance with their own activity and operation type, and the listener must be set
     * again.
     */
    public static VerifyDialog instance;

    private VerifyDialog(AppCompatActivity activity, int operationType) {
        this.activity = activity;
        this.operationType = operationType;
    }

    /**
     * Each caller's activity and operationType replace the previous caller's, so codes are
     * requested for the operation of the screen that shows the dialog.
     */
    public static VerifyDialog getInstance(AppCompatActivity activity, int operationType) {
        if (instance == null) {
            instance = new VerifyDialog(activity, operationType);
        }
        instance.activity = activity;
        instance.operationType = operationType;
        return instance;
    }

    /**
     * Replaces only the activity; operationType and the listener keep their values.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setConfirmVerifyListener(ConfirmVerifyListener confirmVerifyListener) {
        this.confirmVerifyListener = confirmVerifyListener;
    }

    public void showDialog() {
        // Same mapping as the standalone dialog: for example Google 1 with mobile 0 gives
        // TYPE_GOOGLE, while both 0 or any other value gives TYPE_EMAIL.
        UserInfoData userInfoData = LoginManager.getInstance().getUserInfoData();
        if (userInfoData != null) {
            int googleAuth = userInfoData.getGoogleStatus();
            int phoneAuth = userInfoData.isOpenMobileCheck();
            if (googleAuth == 1 && phoneAuth == 1) {
                type = TYPE_ALL;
            } else if (googleAuth == 0 && phoneAuth == 1) {
                type = TYPE_SMS;
            } else if (googleAuth == 1 && phoneAuth == 0) {
                type = TYPE_GOOGLE;
            } else {
                type = TYPE_EMAIL;
            }
        }

        // The dialog is attached to this activity's support fragment manager, cannot be closed by
        // touching outside, spans 80% of the screen width and dims the background by 0.8.
        new TDialog.Builder(activity.getSupportFragmentManager())
                .setCancelableOutside(false)
                .setLayoutRes(R.layout.dialog_safety_verify)
                .setScreenWidthAspect(activity, 0.8f)
                .setGravity(Gravity.CENTER)
                .setDimAmount(0.8f)
                .setOnBindViewListener(viewHolder -> {
                    // Runs when the dialog's view is created, so it sees the type just set in
                    // showDialog.
                    viewHolder.setText(R.id.tv_title, StringUtils.getString(R.string.title_safty_valid));
                    switch (type) {
                        case TYPE_ALL:
                            viewHolder.getView(R.id.ll_google).setVisibility(View.VISIBLE);
                            viewHolder.getView(R.id.ll_sms).setVisibility(View.VISIBLE);
                            break;
                        case TYPE_GOOGLE:
                            viewHolder.getView(R.id.ll_google).setVisibility(View.VISIBLE);
                            viewHolder.getView(R.id.ll_sms).setVisibility(View.GONE);
                            break;
                        case TYPE_SMS:
                            viewHolder.getView(R.id.ll_google).setVisibility(View.GONE);
                            viewHolder.getView(R.id.ll_sms).setVisibility(View.VISIBLE);
                            break;
                        case TYPE_EMAIL:
                            viewHolder.getView(R.id.ll_google).setVisibility(View.GONE);
                            viewHolder.getView(R.id.ll_sms).setVisibility(View.GONE);
                            viewHolder.getView(R.id.ll_email).setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;

                    }
                    // The SMS and email views are found inside their rows and set up for every
                    // type, so hidden rows are ready too. Both carry the operationType from the
                    // latest getInstance call.
                    ComGetCodeView getCodeView = viewHolder.getView(R.id.ll_sms).findViewById(R.id.v_smsCode);
                    getCodeView.setOtype(operationType);
                    getCodeView.setCountry("");
                    getCodeView.setPhoneNumber("");
                    getCodeView.setNeedAccount(false);
                    ComGetCodeView emailCodeView = viewHolder.getView(R.id.ll_email).findViewById(R.id.v_emailCode);
                    emailCodeView.setOtype(operationType);
                    emailCodeView.isPhone(false);
                })
                .addOnClickListener(R.id.btn_cancel, R.id.btn_confirm)
                .setOnViewClickListener((viewHolder, view, tDialog) -> {
                    switch (view.getId()) {
                        case R.id.btn_cancel:
                            tDialog.dismiss();
                            break;

                        case R.id.btn_confirm:
                            ComItemView googleView = viewHolder.getView(R.id.cv_google_code);
                            googleView.getEtInput().addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    googleCode = s.toString().trim();
                                }


                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                            // Both code views are read even when their rows are hidden, so all
                            // three strings reach the listener.
                            smsCode = ((ComGetCodeView) viewHolder.getView(R.id.v_smsCode)).getCode();
                            emailCode = ((ComGetCodeView) viewHolder.getView(R.id.v_emailCode)).getCode();
                            // Each case checks only the fields shown for that type. In TYPE_ALL
                            // the SMS code is checked before the Google code, so with both empty
                            // only the mobile hint appears. An empty field shows a toast and
                            // returns with the dialog still open.
                            switch (type) {
                                case TYPE_ALL:
                                    if (TextUtils.isEmpty(smsCode)) {
                                        UIUtils.showToast(StringUtils.getString(R.string.hint_certification_code_mobile));
                                        return;
                                    }
                                    if (TextUtils.isEmpty(googleView.getText().toString())) {
                                        UIUtils.showToast(StringUtils.getString(R.string.hint_google_certification_code));
                                        return;
                                    }
                                    break;
                                case TYPE_GOOGLE:
                                    if (TextUtils.isEmpty(googleView.getText().toString())) {
                                        UIUtils.showToast(StringUtils.getString(R.string.hint_google_certification_code));
                                        return;
                                    }
                                    break;
                                case TYPE_SMS:
                                    if (TextUtils.isEmpty(smsCode)) {
                                        UIUtils.showToast(StringUtils.getString(R.string.hint_certification_code_mobile));
                                        return;
                                    }
                                    break;
                                case TYPE_EMAIL:
                                    if (TextUtils.isEmpty(emailCode)) {
                                        UIUtils.showToast(StringUtils.getString(R.string.hint_certification_code_email));
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Dismissal depends on the listener, so with none set a valid confirm
                            // leaves the dialog open.
                            if (confirmVerifyListener != null) {
                                confirmVerifyListener.confirmCert(smsCode, googleView.getText().toString(), emailCode);
                                tDialog.dismiss();
                            }
                            break;
                    }
                })
                .create()
                .show();
    }

    /**
     * Receives the entered codes. A code whose row was hidden is still passed, as whatever its
     * view returns.
     */
    public interface ConfirmVerifyListener {
        void confirmCert(String smsCode, String ggCode, String emailCode);
    }
}
