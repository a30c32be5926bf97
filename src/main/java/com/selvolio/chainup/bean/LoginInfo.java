package com.selvolio.chainup.bean;

/** The account and password last used to log in, kept by LoginManager. */
public class LoginInfo {
    private String account;
    private String loginPwd;

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getLoginPwd() { return loginPwd; }
    public void setLoginPwd(String loginPwd) { this.loginPwd = loginPwd; }
}
