package com.selvolio.chainup.util;

public class DateUtil {
    /** Date and minute, the form the date picker hands over. */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm";
}
