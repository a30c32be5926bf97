/*
 * Stores and reads the chosen app language in a private preferences file, through one lazily
 * created shared instance. The saved choice wins; otherwise the default language from
 * PublicInfoManager is used, then the device locale's language code. A system locale is also kept
 * in memory only, never written to preferences.
 */
package com.selvolio.chainup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selvolio.chainup.app.ChainUpApp;
import com.selvolio.chainup.bean.AppLanguageBean;
import com.selvolio.chainup.manager.PublicInfoManager;

import java.util.Locale;

public class SPUtil {

    private final String SP_NAME = "language_setting";
    private final String TAG_LANGUAGE = "language_select";
    private final String TAG_SYSTEM_LANGUAGE = "system_language";

    private final SharedPreferences mSharedPreferences;
    /**
     * Captured once when the instance is built; it changes only through setSystemCurrentLocal.
     */
    private Locale systemCurrentLocal = Locale.getDefault();

    public SPUtil() {
        // ChainUpApp.appContext must already be set before the first getInstance call.
        mSharedPreferences = ChainUpApp.appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存选中语言
     */
    public void saveLanguage(String language) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TAG_LANGUAGE, language);
        // commit writes synchronously, so a read right afterwards sees the new value.
        editor.commit();
    }

    /**
     * 获取选中语言
     */
    public String getSelectLanguage() {
        String language = "";
        AppLanguageBean languageBean = PublicInfoManager.Companion.getLanguage();
        String defLan = languageBean == null ? "" : languageBean.getDefLan();
        // The fallback is computed on every call. For example, with no default and a device locale
        // of en_US, the result is "en".
        if (!TextUtils.isEmpty(defLan)) {
            language = defLan ;
        } else {
            language = Locale.getDefault().getLanguage();
        }
        return mSharedPreferences.getString(TAG_LANGUAGE, language);
    }

    public Locale getSystemCurrentLocal() {
        return systemCurrentLocal;
    }

    public void setSystemCurrentLocal(Locale sysCurrentLocal) {
        this.systemCurrentLocal = sysCurrentLocal;
    }

    private static volatile SPUtil instance = null;

    public static SPUtil getInstance() {
        // Double-checked locking: volatile lets other threads see the fully built instance.
        if (instance == null) {
            synchronized (SPUtil.class) {
                if (instance == null) {
                    instance = new SPUtil();
                }
            }
        }
        return instance;
    }

}
