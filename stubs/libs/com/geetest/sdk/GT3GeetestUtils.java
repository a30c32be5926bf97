/*
 * Stand-in for Geetest's GT3GeetestUtils (com.geetest.sdk), captcha: a plain stand-in with no slider. When
 * getGeetest is called it takes over the host activity's view with id "btn_geetest" (if any): a tap there
 * (while dialog touch is on) calls the listener's gtOnClick(true); gtSetApi1Json then completes the step at
 * once, calling gt3GetDialogResult(true, json) with geetest_challenge (the "challenge" of the given
 * parameters), geetest_validate and geetest_seccode.
 */
package com.geetest.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class GT3GeetestUtils {
    private final Context context;
    private GT3GeetestListener listener;
    private boolean dialogTouch = true;

    public GT3GeetestUtils(Context context) {
        this.context = context;
    }

    public void setDialogTouch(boolean touch) {
        dialogTouch = touch;
    }

    public void setDebug(boolean debug) {
    }

    public void setTimeout(int timeout) {
    }

    public void setWebviewTimeout(int timeout) {
    }

    public void getISonto() {
    }

    public void getGeetest(String captchaUrl, String validateUrl, String lang, GT3GeetestListener listener) {
        this.listener = listener;
        int buttonId = context.getResources().getIdentifier("btn_geetest", "id", context.getPackageName());
        if (buttonId != 0 && context instanceof Activity) {
            View button = ((Activity) context).findViewById(buttonId);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogTouch && GT3GeetestUtils.this.listener != null) {
                            GT3GeetestUtils.this.listener.gtOnClick(true);
                        }
                    }
                });
            }
        }
        listener.gt3DialogReady();
    }

    /** Takes the captcha parameters the app fetched and completes the step successfully. */
    public void gtSetApi1Json(JSONObject api1Json) {
        if (listener == null) {
            return;
        }
        String challenge = api1Json == null ? "" : api1Json.optString("challenge", "");
        try {
            JSONObject result = new JSONObject();
            result.put("geetest_challenge", challenge);
            result.put("geetest_validate", "validate-" + challenge);
            result.put("geetest_seccode", "validate-" + challenge + "|seccode");
            listener.gt3GetDialogResult(true, result.toString());
        } catch (JSONException e) {
            listener.gt3DialogOnError(e.toString());
        }
    }

    public void gt3TestFinish() {
    }

    public void gt3CloseButton() {
    }

    public void cancelUtils() {
        listener = null;
    }
}
