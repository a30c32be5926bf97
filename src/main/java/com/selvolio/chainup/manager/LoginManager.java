/*
 * Keeps the login session in the MMKV store with ID "login". The token decides whether a user
 * counts as logged in, and setToken also passes each token to HttpClient, which sends it with
 * requests. The user profile and the login account info are stored as Gson JSON strings, and the
 * profile is also cached in memory after its first read. checkLogin reads the token and, when
 * asked, opens NewLoginActivity.
 */
package com.selvolio.chainup.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selvolio.chainup.bean.LoginInfo;
import com.selvolio.chainup.bean.UserInfoData;
import com.selvolio.chainup.net.HttpClient;
import com.selvolio.chainup.ui.newi.NewLoginActivity;
import com.tencent.mmkv.MMKV;

/**
 * The session: the login token (logged in = a token is held), the cached user profile, the last
 * login account / password, the gesture password and the fingerprint switch, all kept in MMKV.
 */
public class LoginManager {
    /**
     * MMKV keys, one value each; the profile and login info are stored as JSON text under theirs.
     */
    private static final String TOKEN = "token";
    private static final String USER_INFO = "user_info";
    private static final String LOGIN_INFO = "login_info";
    private static final String GESTURE_PASS = "gesture_pass";
    private static final String FINGERPRINT = "fingerprint";

    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from
     * creating two instances.
     */
    private static LoginManager instance;
    private final MMKV mmkv = MMKV.mmkvWithID("login");
    private final Gson gson = new Gson();
    /**
     * In-memory copy of the profile: null until read from MMKV or saved, and it stays null while
     * nothing is stored.
     */
    private UserInfoData userInfoData;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The context is not used; this returns the same instance as getInstance().
     */
    public static LoginManager getInstance(Context context) {
        return getInstance();
    }

    /**
     * @return whether a user is logged in; when not and toLogin is true, the login screen is opened.
     */
    public static boolean checkLogin(Fragment fragment, boolean toLogin) {
        // getActivity() is null for a detached fragment; the Context overload then only reports
        // the state and opens nothing.
        return checkLogin(fragment.getActivity(), toLogin);
    }

    public static boolean checkLogin(Context context, boolean toLogin) {
        boolean logined = getInstance().isLogined();
        if (!logined && toLogin && context != null) {
            Intent intent = new Intent(context, NewLoginActivity.class);
            // Starting an activity from a context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return logined;
    }

    public boolean isLogined() {
        // clearToken stores "", which makes this false.
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        return mmkv.decodeString(TOKEN, "");
    }

    /** The session token, also handed to HttpClient (which sends it with every request). */
    public void setToken(String token) {
        mmkv.encode(TOKEN, token);
        // HttpClient sends its own token when it is non-empty and otherwise reads getToken(), so
        // both copies are set here.
        HttpClient.getInstance().setToken(token);
    }

    public void clearToken() {
        // Stores an empty token instead of removing the key; with "" in both places HttpClient
        // sends no token header.
        setToken("");
    }

    /** Forgets the logged-in user: token and cached profile. */
    public void clearLoginState() {
        clearToken();
        saveUserData(null);
    }

    public UserInfoData getUserInfoData() {
        // Read from MMKV only while the cache is null, so with nothing stored the read repeats on
        // each call and null is returned.
        if (userInfoData == null) {
            String json = mmkv.decodeString(USER_INFO, "");
            if (!TextUtils.isEmpty(json)) {
                userInfoData = gson.fromJson(json, UserInfoData.class);
            }
        }
        return userInfoData;
    }

    public void saveUserData(UserInfoData data) {
        userInfoData = data;
        // Saving null stores "", which getUserInfoData reads as no profile.
        mmkv.encode(USER_INFO, data == null ? "" : gson.toJson(data));
    }

    public LoginInfo getLoginInfo() {
        String json = mmkv.decodeString(LOGIN_INFO, "");
        // With nothing saved, a new empty LoginInfo is returned instead of null, so saveLoginPwd
        // can set a field on it directly.
        return TextUtils.isEmpty(json) ? new LoginInfo() : gson.fromJson(json, LoginInfo.class);
    }

    public void saveLoginInfo(LoginInfo loginInfo) {
        mmkv.encode(LOGIN_INFO, gson.toJson(loginInfo));
    }

    /**
     * Read, change, write back: the other saved login fields keep their values and only the
     * password is replaced.
     */
    public void saveLoginPwd(String loginPwd) {
        LoginInfo loginInfo = getLoginInfo();
        loginInfo.setLoginPwd(loginPwd);
        saveLoginInfo(loginInfo);
    }

    public String getGesturePass() {
        return mmkv.decodeString(GESTURE_PASS, "");
    }

    public void saveGesturePass(String gesturePass) {
        // null is stored as "", the same value getGesturePass returns when nothing was set.
        mmkv.encode(GESTURE_PASS, gesturePass == null ? "" : gesturePass);
    }

    public void saveFingerprint(int fingerprint) {
        // Stored as text, so 1 is saved as "1".
        mmkv.encode(FINGERPRINT, String.valueOf(fingerprint));
    }
}
