package com.selvolio.chainup.bean.coin;

/** Addresses of the logos the app shows. */
public class LogoBean {
    private String userCenterLogo;
    private String loginLogo;
    private String marketLogo;

    public String getUserCenterLogo() { return userCenterLogo; }
    public String getLoginLogo() { return loginLogo; }
    public String getMarketLogo() { return marketLogo; }
}
