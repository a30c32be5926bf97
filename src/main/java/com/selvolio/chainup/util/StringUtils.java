package com.selvolio.chainup.util;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.selvolio.chainup.app.ChainUpApp;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** The app's text for a string resource. */
    public static String getString(@StringRes int id) {
        return ChainUpApp.appContext.getString(id);
    }

    /** Whether the text looks like an e-mail address (name@domain.tld). */
    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** A login or funds password: 8 to 20 characters, holding both letters and digits. */
    public static boolean checkPass(String pass) {
        if (pass == null || pass.length() < 8 || pass.length() > 20) return false;
        boolean letter = false, digit = false;
        for (int i = 0; i < pass.length(); i++) {
            char c = pass.charAt(i);
            if (c >= '0' && c <= '9') digit = true;
            else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) letter = true;
        }
        return letter && digit;
    }

    /**
     * Password strength: 1 (weak), 2 (medium) or 3 (strong), counting the kinds of characters
     * used (lower case, upper case, digits, others); 0 for an empty password.
     */
    public static int checkPassSecurity(String pass) {
        if (TextUtils.isEmpty(pass)) return 0;
        boolean lower = false, upper = false, digit = false, other = false;
        for (int i = 0; i < pass.length(); i++) {
            char c = pass.charAt(i);
            if (c >= 'a' && c <= 'z') lower = true;
            else if (c >= 'A' && c <= 'Z') upper = true;
            else if (c >= '0' && c <= '9') digit = true;
            else other = true;
        }
        int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        if (kinds <= 1 || pass.length() < 8) return 1;
        return kinds == 2 ? 2 : 3;
    }

    /** A phone number with its middle hidden: "13812345678" -> "138****5678". */
    public static String hideMoible(String mobile) {
        if (mobile == null || mobile.length() < 7) return mobile;
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }
}
