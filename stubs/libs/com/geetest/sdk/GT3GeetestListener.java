/* Stand-in for Geetest's GT3GeetestListener (com.geetest.sdk), captcha: the captcha step's callbacks, overridden by the app. */
package com.geetest.sdk;

public abstract class GT3GeetestListener {

    public void gt3DialogReady() {
    }

    public void gt3GetDialogResult(String result) {
    }

    /** The step's outcome; result is JSON with geetest_challenge, geetest_validate and geetest_seccode. */
    public void gt3GetDialogResult(boolean status, String result) {
    }

    public void gt3DialogOnError(String error) {
    }

    /** A tap on the captcha button; the app then fetches its captcha parameters and calls gtSetApi1Json. */
    public void gtOnClick(boolean onclick) {
    }

    public boolean gt3SetIsCustom() {
        return false;
    }
}
