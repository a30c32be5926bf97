/*
 * Holds one OTC order as private fields with getters only, and no setters or constructor, so every
 * value is written from outside the class. Payment is the receiving method shown for the order,
 * and the one User shape serves both seller and buyer.
 */
package com.selvolio.chainup.otc.bean;

/**
 * An OTC order (getOrderDetail4OTC). status: 1 unpaid, 2 paid, 3 / 8 completed, 4 / 9 cancelled,
 * 5 in complaint, 6 releasing. limitTime: milliseconds left to pay; payTime (0 = unpaid) and ctime in
 * epoch ms; isComplainUser 1 = this user complained. payment.account holds a PaymentBean as JSON.
 */
public class OTCOrderDetailBean {
    private String sequence;
    private int status;
    /**
     * limitTime is an int, so it can hold at most 2^31−1 ms, about 24.8 days.
     */
    private int limitTime;
    /**
     * payTime and ctime are long because epoch milliseconds are past the int range.
     */
    private long payTime;
    private long ctime;
    private String totalPrice;
    private String price;
    private String volume;
    private String coin;
    private String paycoin;
    private String complainCommand;
    private int isComplainUser;
    private int complainId;
    private Payment payment;
    private User seller;
    private User buyer;

    public String getSequence() { return sequence; }
    public int getStatus() { return status; }
    public int getLimitTime() { return limitTime; }
    public long getPayTime() { return payTime; }
    public long getCtime() { return ctime; }
    public String getTotalPrice() { return totalPrice; }
    public String getPrice() { return price; }
    public String getVolume() { return volume; }
    public String getCoin() { return coin; }
    public String getPaycoin() { return paycoin; }
    public String getComplainCommand() { return complainCommand; }
    public int getIsComplainUser() { return isComplainUser; }
    public int getComplainId() { return complainId; }
    public Payment getPayment() { return payment; }
    public User getSeller() { return seller; }
    public User getBuyer() { return buyer; }

    public static class Payment {
        private String account;
        private String icon;
        private String title;

        public String getAccount() { return account; }
        public String getIcon() { return icon; }
        public String getTitle() { return title; }
    }

    public static class User {
        private String otcNickName;
        private int uid;
        private String countryCode;
        private String mobileNumber;

        public String getOtcNickName() { return otcNickName; }
        public int getUid() { return uid; }
        public String getCountryCode() { return countryCode; }
        public String getMobileNumber() { return mobileNumber; }
    }
}
