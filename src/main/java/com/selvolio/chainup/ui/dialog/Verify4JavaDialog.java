/*
 * Shows a centered, fixed-width safety check dialog that asks for the codes required by the
 * logged-in user's security settings and hands them to a VerifyDialog.ConfirmVerifyListener.
 * onCreate first decides the check type from the user data and then shows only the matching input
 * rows, so initData has to run before initView. Cancel closes the dialog. Confirm checks that each
 * shown field is filled, showing a toast and keeping the dialog open if one is empty. Otherwise it
 * passes the SMS, Google and email codes to the listener and cancels the dialog.
 */
package com.selvolio.chainup.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.UserInfoData;
import com.selvolio.chainup.manager.LoginManager;
import com.selvolio.chainup.ui.newi.ComGetCodeView;
import com.selvolio.chainup.ui.newi.ComItemView;
import com.selvolio.chainup.util.StringUtils;
import com.selvolio.chainup.util.UIUtils;
import com.selvolio.chainup.wedegit.DisplayUtils;

/**
 * Dialog subclass counterpart of VerifyDialog that reuses its listener interface and the same TYPE
 * values.
 */
public class Verify4JavaDialog extends Dialog implements View.OnClickListener {

    private TextView tv_title;
    private LinearLayout ll_google;
    private LinearLayout ll_sms;
    private LinearLayout ll_email;
    private Button btn_cancel;
    private Button btn_confirm;
    private ComItemView cvGoogle;
    private ComGetCodeView getCodeView;
    private ComGetCodeView emailCodeView;
    /**
     * Receives the three codes on confirm; while it is null, confirm still validates but neither
     * reports nor closes.
     */
    private VerifyDialog.ConfirmVerifyListener confirmVerifyListener;

    /**
     * These start empty and are refreshed from the views on each confirm click.
     */
    private String smsCode = "";
    private String googleCode = "";
    private String emailCode = "";
    public static final int TYPE_ALL = 0;
    public static final int TYPE_GOOGLE = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_EMAIL = 3;
    int type = TYPE_ALL;
    private Context context;
    /**
     * Set once by the constructor and passed to both code views in initView as their operation
     * type.
     */
    private int operationType = 0;

    public Verify4JavaDialog(@NonNull Context context, int themeResId, int operationType) {
        super(context, themeResId);
        this.context = context;
        this.operationType = operationType;
    }


    public void setConfirmVerifyListener(VerifyDialog.ConfirmVerifyListener confirmVerifyListener) {
        this.confirmVerifyListener = confirmVerifyListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and type must be decided by
        // initData before initView reads it.
        setContentView(R.layout.dialog_safety_verify);
        setOrientation();
        initData();
        initView();
        initOnclick();
    }


    public void setOrientation() {
        Window dialogWindow = this.getWindow();
        // Centers the window and sets it 300 dp wide, converted to pixels for the device density,
        // with the height following the content.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = DisplayUtils.dip2px(context, 300); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Maps the two flags to a type: Google 1 with mobile 1 gives TYPE_ALL, Google 0 with
        // mobile 1 gives TYPE_SMS, Google 1 with mobile 0 gives TYPE_GOOGLE, and anything else,
        // for example both 0 or a flag of 2, gives TYPE_EMAIL. With no user data, type keeps
        // TYPE_ALL.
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
    }

    /**
     * 初始化视图
     */
    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        ll_google = findViewById(R.id.ll_google);
        ll_sms = findViewById(R.id.ll_sms);
        ll_email = findViewById(R.id.ll_email);
        getCodeView = findViewById(R.id.v_smsCode);
        emailCodeView = findViewById(R.id.v_emailCode);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);
        cvGoogle = findViewById(R.id.cv_google_code);
        tv_title.setText(context.getResources().getString(R.string.title_safty_valid));
        // Only the TYPE_EMAIL case touches the email row's visibility; the other cases leave it as
        // the layout sets it.
        switch (type) {
            case TYPE_ALL:
                ll_google.setVisibility(View.VISIBLE);
                ll_sms.setVisibility(View.VISIBLE);
                break;
            case TYPE_GOOGLE:
                ll_google.setVisibility(View.VISIBLE);
                ll_sms.setVisibility(View.GONE);
                break;
            case TYPE_SMS:
                ll_google.setVisibility(View.GONE);
                ll_sms.setVisibility(View.VISIBLE);
                break;
            case TYPE_EMAIL:
                ll_google.setVisibility(View.GONE);
                ll_sms.setVisibility(View.GONE);
                ll_email.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
        // Both code views are set up whatever the type, so a row is ready when shown, and both get
        // the constructor's operationType.
        getCodeView.setOtype(operationType);
        getCodeView.setCountry("");
        getCodeView.setPhoneNumber("");
        getCodeView.setNeedAccount(false);
        emailCodeView.setOtype(operationType);
        emailCodeView.isPhone(false);
    }

    /**
     * 初始化点击事件
     */
    private void initOnclick() {
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in initOnclick reach this switch; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.btn_cancel:
                setCancel();
                break;

            case R.id.btn_confirm:
                getGooleMsg();
                break;
        }
    }

    /**
     * 获取 验证码信息
     */
    private void getGooleMsg() {
        cvGoogle.getEtInput().addTextChangedListener(new TextWatcher() {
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
        // Both codes are read even when their rows are hidden, so the listener always gets all
        // three strings.
        smsCode = getCodeView.getCode();
        emailCode = emailCodeView.getCode();
        // Each case checks only the fields shown for that type. In TYPE_ALL the SMS code is
        // checked first, so with both fields empty only the mobile hint appears. An empty field
        // shows a toast and returns with the dialog still open.
        switch (type) {
            case TYPE_ALL:
                if (TextUtils.isEmpty(smsCode)) {
                    UIUtils.showToast(StringUtils.getString(R.string.hint_certification_code_mobile));
                    return;
                }
                if (TextUtils.isEmpty(cvGoogle.getText().toString())) {
                    UIUtils.showToast(StringUtils.getString(R.string.hint_google_certification_code));
                    return;
                }
                break;
            case TYPE_GOOGLE:
                if (TextUtils.isEmpty(cvGoogle.getText().toString())) {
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


        // Closing is tied to the listener, so with no listener set a valid confirm leaves the
        // dialog open.
        if (confirmVerifyListener != null) {
            confirmVerifyListener.confirmCert(smsCode, cvGoogle.getText().toString(), emailCode);
            setCancel();
        }
    }


    public void setCancel() {
        // Dialog.cancel runs any cancel listener set on the dialog before dismissing it.
        cancel();
    }
}
