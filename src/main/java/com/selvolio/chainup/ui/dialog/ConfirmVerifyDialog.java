/*
 * Shows the security check that an operation needs before it goes ahead. When the dialog is
 * created, the logged-in user's Google and SMS verification settings choose which code rows are
 * shown, neededLoginPwd decides whether the password row appears, and the operation type from the
 * arguments goes to both code views. The Google code and password are stored in fields as the user
 * types, while the SMS and email codes are read from their views on confirm. Confirm checks that
 * the required codes are filled and that the password matches, then passes all four strings to the
 * confirm listener and dismisses. Cancel notifies the cancel listener and dismisses.
 */
package com.selvolio.chainup.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.UserInfoData;
import com.selvolio.chainup.manager.LoginManager;
import com.selvolio.chainup.ui.newi.ComGetCodeView;
import com.selvolio.chainup.ui.newi.ComItemView;
import com.selvolio.chainup.util.ToastUtils;
import com.selvolio.chainup.util.UIUtils;

public class ConfirmVerifyDialog extends DialogFragment {

    /**
     * Optional; when it is null, cancel only dismisses the dialog.
     */
    private CancelVerifyListener cancelVerifyListener;

    public interface CancelVerifyListener {
        void cancelCert();
    }


    public CancelVerifyListener getCancelVerifyListener() {
        return cancelVerifyListener;
    }

    public void setCancelVerifyListener(CancelVerifyListener cancelVerifyListener) {
        this.cancelVerifyListener = cancelVerifyListener;
    }

    /**
     * The password row's visibility is read only while the dialog is built, so this must be set
     * before the dialog is shown. A later change still alters the confirm check but does not show
     * or hide the row.
     */
    boolean neededLoginPwd = false;

    public boolean isNeededLoginPwd() {
        return neededLoginPwd;
    }

    public void setNeededLoginPwd(boolean neededLoginPwd) {
        this.neededLoginPwd = neededLoginPwd;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Optional; when it is null, a valid confirm still dismisses, but the entered values reach no
     * one.
     */
    private ConfirmVerifyListener confirmVerifyListener;

    public void setConfirmVerifyListener(ConfirmVerifyListener confirmVerifyListener) {
        this.confirmVerifyListener = confirmVerifyListener;
    }

    public static final int TYPE_NONE = -1;    //无
    public static final int TYPE_ALL = 0;    //短信+谷歌验证码
    public static final int TYPE_GOOGLE = 1;  //仅谷歌验证码
    public static final int TYPE_SMS = 2;    //仅短信验证码
    public static final int TYPE_EMAIL = 3;    //仅邮箱验证码


    public static final String TAG = "ConfirmVerifyDialog";
    /**
     * Starts at 0 and is replaced by the OPERATION_TYPE argument in onCreateDialog.
     */
    private int operationType = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_safety_verify, null);
        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        ComItemView cvLoginPwd = rootView.findViewById(R.id.cv_login_pwd);
        LinearLayout llLoginPwd = rootView.findViewById(R.id.ll_login_pwd);
        llLoginPwd.setVisibility(neededLoginPwd ? View.VISIBLE : View.GONE);
        ComItemView cvGoogleCode = rootView.findViewById(R.id.cv_google_code);
        LinearLayout llGoogle = rootView.findViewById(R.id.ll_google);
        TextView tvSubTitle = rootView.findViewById(R.id.tv_sub_title);
        TextView tvAccount = rootView.findViewById(R.id.tv_account);
        ComGetCodeView vSmsCode = rootView.findViewById(R.id.v_smsCode);
        LinearLayout llSms = rootView.findViewById(R.id.ll_sms);
        TextView tvEmailTitle = rootView.findViewById(R.id.tv_email_title);
        TextView tvEmailAccount = rootView.findViewById(R.id.tv_email_account);
        ComGetCodeView vEmailCode = rootView.findViewById(R.id.v_emailCode);
        LinearLayout llEmail = rootView.findViewById(R.id.ll_email);
        Button btn_cancel = rootView.findViewById(R.id.btn_cancel);
        Button btnConfirm = rootView.findViewById(R.id.btn_confirm);

        //Google验证码状态(1:开启,0:关闭)
        //短信验证状态(1:开启,0:关闭)
        UserInfoData userInfoData = LoginManager.getInstance().getUserInfoData();
        // Without user info the dialog falls back to SMS only, so confirm then requires an SMS
        // code.
        if (userInfoData != null) {
            int googleStatus = userInfoData.getGoogleStatus();
            int mobileStatus = userInfoData.isOpenMobileCheck();
            Log.d(TAG, "=======google:==" + googleStatus + ",mobile:" + mobileStatus);

            //短信验证开,GOOGLE验证关=》显示验证码
            //短信验证关,GOOGLE验证开=》显示GOOGLE验证码
            //短信验证开,GOOGLE验证开=》显示验证码和GOOGLE验证码
            //短信验证关,GOOGLE验证关=》不显示
            if (googleStatus == 1 && mobileStatus == 1) {
                type = TYPE_ALL;
            } else if (googleStatus == 0 && mobileStatus == 1) {
                type = TYPE_SMS;
            } else if (googleStatus == 1 && mobileStatus == 0) {
                type = TYPE_GOOGLE;
            } else {
                type = TYPE_NONE;
            }
        } else {
            type = TYPE_SMS;
        }

        // The TYPE_ALL, TYPE_GOOGLE and TYPE_SMS cases leave the email row at its layout
        // visibility.
        switch (type) {
            case TYPE_NONE: // 短信验证关,GOOGLE验证关
                llGoogle.setVisibility(View.GONE);
                llSms.setVisibility(View.GONE);
                llEmail.setVisibility(View.GONE);
                break;
            case TYPE_ALL: // 短信验证开,GOOGLE验证开
                llGoogle.setVisibility(View.VISIBLE);
                llSms.setVisibility(View.VISIBLE);
                break;
            case TYPE_GOOGLE: // 短信验证关,GOOGLE验证开
                llGoogle.setVisibility(View.VISIBLE);
                llSms.setVisibility(View.GONE);
                break;
            case TYPE_SMS: // 短信验证开,GOOGLE验证关
                llGoogle.setVisibility(View.GONE);
                llSms.setVisibility(View.VISIBLE);
                break;
            case TYPE_EMAIL:
                llGoogle.setVisibility(View.GONE);
                llSms.setVisibility(View.GONE);
                llEmail.setVisibility(View.VISIBLE);
                break;
        }


        // getArguments() must return a bundle; if OPERATION_TYPE is missing from it, getInt yields
        // 0.
        operationType = getArguments().getInt(OPERATION_TYPE);
        vSmsCode.setOtype(operationType);
        vSmsCode.setCountry("");
        vSmsCode.setPhoneNumber("");
        vSmsCode.setNeedAccount(false);

        vEmailCode.setOtype(operationType);
        vEmailCode.isPhone(false);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller is told about the cancel before the dialog is dismissed.
                if (cancelVerifyListener != null)
                    cancelVerifyListener.cancelCert();
                ConfirmVerifyDialog.this.dismiss();
            }
        });
        cvLoginPwd.getEtInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed on every edit, so spaces around the password are neither
                // checked nor passed on.
                loginPwd = editable.toString().trim();
                Log.d(TAG, "=========loginPwd changed");
            }
        });
        cvGoogleCode.getEtInput().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Also trimmed; it stays "" until the user types, and the Google check treats that
                // as missing.
                googleCode = editable.toString().trim();
            }
        });
        btnConfirm.setOnClickListener(v -> {
            // The SMS and email codes are read from their views only at confirm time, unlike the
            // Google code and password, which text watchers keep current.
            smsCode = vSmsCode.getCode();
            Log.d(TAG, "=======smsCode read");
            emailCode = vEmailCode.getCode();
            // The first empty required code shows a hint toast and returns, which keeps the dialog
            // open. TYPE_ALL checks SMS before Google, so with both empty only the SMS hint
            // appears; TYPE_NONE checks no code at all.
            switch (type) {
                case TYPE_ALL:
                    if (TextUtils.isEmpty(smsCode)) {
                        UIUtils.showToast(getString(R.string.hint_certification_code_mobile));
                        return;
                    } else if (TextUtils.isEmpty(googleCode)) {
                        UIUtils.showToast(getString(R.string.hint_google_certification_code));
                        return;
                    }
                    break;
                case TYPE_SMS:
                    if (TextUtils.isEmpty(smsCode)) {
                        UIUtils.showToast(getString(R.string.hint_certification_code_mobile));
                        return;
                    }
                    break;
                case TYPE_GOOGLE:
                    if (TextUtils.isEmpty(googleCode)) {
                        UIUtils.showToast(getString(R.string.hint_google_certification_code));
                        return;
                    }
                    break;
                case TYPE_EMAIL:
                    if (TextUtils.isEmpty(emailCode)) {
                        UIUtils.showToast(getString(R.string.hint_certification_code_email));
                        return;
                    }
                    break;
            }
            // The password is checked after the codes, so a missing code is reported first. The
            // password is compared through the login info from LoginManager, and a mismatch shows
            // an error toast and leaves the dialog open.
            if (neededLoginPwd) {
                if (TextUtils.isEmpty(loginPwd)) {
                    ToastUtils.showToast(getString(R.string.hint_input_login_pass));
                    return;
                } else {
                    if (!LoginManager.getInstance().getLoginInfo().isLoginPwd(loginPwd)) {
                        ToastUtils.showToast(getString(R.string.gesture_pass_error));
                        return;
                    }
                }
            }
            // All four values are passed whatever the type, so codes the type did not ask for may
            // be empty strings or whatever their views hold.
            if (confirmVerifyListener != null)
                confirmVerifyListener.confirmCert(loginPwd, smsCode, googleCode, emailCode);
            this.dismiss();
        });
        builder.setView(rootView);
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Receives the entered values once confirm has passed its checks.
     */
    public interface ConfirmVerifyListener {
        void confirmCert(String loginPwd, String smsCode, String googleCode, String emailCode);
    }

    //操作类型key值
    public static final String OPERATION_TYPE = "operationType";
    //短信验证码
    private String smsCode = "";
    //谷歌验证码
    private String googleCode = "";
    //邮箱验证码
    private String emailCode = "";
    /**
     * Every branch in onCreateDialog assigns this field, so any value set before the dialog is
     * created is overwritten.
     */
    int type = TYPE_NONE;
    /**
     * Starts empty, so a confirm made without the password row passes "" to the listener.
     */
    private String loginPwd = "";

}
