package com.selvolio.chainup.wedegit.DataPickView.bean;

/** What a DatePickDialog lets the user pick. */
public enum DateType {
    /** Year, month and day. */
    TYPE_YMD
}
