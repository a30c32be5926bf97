/*
 * Carries password-recovery state from one screen to the next as a Parcelable. The fields have
 * getters only, and the three strings travel in a fixed order: certificate flag, Google flag,
 * token.
 */
package com.selvolio.chainup.bean.dev;

import android.os.Parcel;
import android.os.Parcelable;

/** Password-recovery state: the reset token and whether an ID number / Google code is asked ("1") or not ("0"). */
public class FindPwdBean implements Parcelable {
    private String isCertificateNumber;
    private String isGoogleAuth;
    private String token;

    /**
     * The flags are strings, so callers compare them with "1" rather than testing a number.
     */
    public String getIsCertificateNumber() { return isCertificateNumber; }
    public String getIsGoogleAuth() { return isGoogleAuth; }
    public String getToken() { return token; }

    /**
     * This is the only declared constructor; it reads the strings in the order writeToParcel
     * writes them, and any of them may be null.
     */
    protected FindPwdBean(Parcel in) {
        isCertificateNumber = in.readString();
        isGoogleAuth = in.readString();
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isCertificateNumber);
        dest.writeString(isGoogleAuth);
        dest.writeString(token);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<FindPwdBean> CREATOR = new Creator<FindPwdBean>() {
        @Override
        public FindPwdBean createFromParcel(Parcel in) { return new FindPwdBean(in); }

        @Override
        public FindPwdBean[] newArray(int size) { return new FindPwdBean[size]; }
    };
}
