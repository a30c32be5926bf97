package com.selvolio.chainup.bean;

/** A country's names and dialling code (posted on EventBus when the user picks an area). */
public class CountryInfo {
    private String cnName;
    private String enName;
    private String dialingCode;

    public String getCnName() { return cnName; }
    public String getEnName() { return enName; }
    public String getDialingCode() { return dialingCode; }

    @Override
    public String toString() {
        return "CountryInfo{cnName='" + cnName + "', enName='" + enName + "', dialingCode='" + dialingCode + "'}";
    }
}
