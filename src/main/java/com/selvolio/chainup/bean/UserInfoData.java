/*
 * Holds the logged-in user's profile fields. Identity, account and login details are read-only.
 * The name, contact details, security flags and password level have setters, so the kept copy can
 * be updated.
 */
package com.selvolio.chainup.bean;

/**
 * The logged-in user's profile as getUserInfo returns it; LoginManager keeps a copy that screens
 * edit after bind / unbind / change calls. Flags are ints (0 off, 1 on); authLevel 0 under review,
 * 1 verified, 2 rejected, 3 not submitted; lastLoginTime is epoch milliseconds as text.
 */
public class UserInfoData {
    /**
     * id, userAccount, authLevel, gesturePwd, notPassReason, lastLoginTime, lastLoginIp and
     * inviteUrl have no setter, so nothing changes them through this class's methods.
     */
    private int id;
    private String nickName;
    private String userAccount;
    private String email;
    private String mobileNumber;
    private int authLevel;
    private int capitalPwordSet;
    private int openMobileCheck;
    private int googleStatus;
    private String gesturePwd;
    private String notPassReason;
    private int loginPwdLevel;
    private String lastLoginTime;
    private String lastLoginIp;
    private String inviteUrl;

    public int getId() { return id; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getUserAccount() { return userAccount; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; }
    public int getAuthLevel() { return authLevel; }
    public int getCapitalPwordSet() { return capitalPwordSet; }
    /**
     * Returns the same int as getCapitalPwordSet despite the is prefix, so callers compare it with
     * 1 instead of using it as a boolean.
     */
    public int isCapitalPwordSet() { return capitalPwordSet; }
    public void setCapitalPwordSet(int capitalPwordSet) { this.capitalPwordSet = capitalPwordSet; }
    /**
     * The only reader of openMobileCheck; like the other flags, it returns an int.
     */
    public int isOpenMobileCheck() { return openMobileCheck; }
    public void setOpenMobileCheck(int openMobileCheck) { this.openMobileCheck = openMobileCheck; }
    public int getGoogleStatus() { return googleStatus; }
    public void setGoogleStatus(int googleStatus) { this.googleStatus = googleStatus; }
    public String getGesturePwd() { return gesturePwd; }
    public String getNotPassReason() { return notPassReason; }
    public int getLoginPwdLevel() { return loginPwdLevel; }
    public void setLoginPwdLevel(int loginPwdLevel) { this.loginPwdLevel = loginPwdLevel; }
    public String getLastLoginTime() { return lastLoginTime; }
    public String getLastLoginIp() { return lastLoginIp; }
    public String getInviteUrl() { return inviteUrl; }

    @Override
    public String toString() {
        // Prints only the first nine fields; the gesture pattern, rejection reason, password
        // level, last login time and address, and invite link are left out.
        return "UserInfoData{id=" + id + ", nickName='" + nickName + "', userAccount='" + userAccount + "', email='" + email
                + "', mobileNumber='" + mobileNumber + "', authLevel=" + authLevel + ", capitalPwordSet=" + capitalPwordSet
                + ", openMobileCheck=" + openMobileCheck + ", googleStatus=" + googleStatus + "}";
    }
}
