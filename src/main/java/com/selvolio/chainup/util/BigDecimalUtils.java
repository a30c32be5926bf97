package com.selvolio.chainup.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on the numeric strings the server sends (prices, amounts, balances).
 * Scaled results are cut toward zero (never rounded up), so a shown or entered amount never
 * exceeds what the numbers allow.
 */
public class BigDecimalUtils {

    /** a + b; bad input throws NumberFormatException. */
    public static BigDecimal add(String a, String b) {
        return new BigDecimal(a).add(new BigDecimal(b));
    }

    /** a - b; bad input throws NumberFormatException. */
    public static BigDecimal sub(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b));
    }

    /** a * b, cut to scale decimals. */
    public static BigDecimal mul(String a, String b, int scale) {
        return new BigDecimal(a).multiply(new BigDecimal(b)).setScale(scale, RoundingMode.DOWN);
    }

    /** a / b, cut to scale decimals. */
    public static BigDecimal div(String a, String b, int scale) {
        return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.DOWN);
    }

    /** The value cut (not rounded) to scale decimals. */
    public static BigDecimal intercept(String value, int scale) {
        return new BigDecimal(value).setScale(scale, RoundingMode.DOWN);
    }

    /** The value cut down to scale decimals. */
    public static BigDecimal divForDown(String value, int scale) {
        return new BigDecimal(value).setScale(scale, RoundingMode.DOWN);
    }

    /** -1, 0 or 1 as a is less than, equal to or greater than b. */
    public static int compareTo(String a, String b) {
        return new BigDecimal(a).compareTo(new BigDecimal(b));
    }

    /** Plain text without exponent or trailing zeros ("1.50" -> "1.5"); null or not a number -> "0". */
    public static String showSNormal(String value) {
        BigDecimal d = parse(value);
        return d == null ? "0" : plain(d);
    }

    /** Plain text without exponent or trailing zeros (1.0E-5 -> "0.00001"); null -> "0". */
    public static String showSNormal(Double value) {
        if (value == null || value.isNaN() || value.isInfinite()) return "0";
        return plain(new BigDecimal(String.valueOf(value)));
    }

    /** The value as a double; null -> 0.0. */
    public static Double showDNormal(Double value) {
        return value == null ? 0.0 : value;
    }

    /** The number in the text as a double; null or not a number -> 0.0. */
    public static Double showDNormal(String value) {
        BigDecimal d = parse(value);
        return d == null ? 0.0 : d.doubleValue();
    }

    /**
     * A volume shortened for lists: 1234567 -> "1.23M", 45678 -> "45.67K", 12.3456 -> "12.34";
     * null or not a number -> "--".
     */
    public static String formatNumber(String value) {
        BigDecimal d = parse(value);
        if (d == null) return "--";
        BigDecimal abs = d.abs();
        String unit = "";
        if (abs.compareTo(new BigDecimal("1000000000")) >= 0) {
            d = d.movePointLeft(9);
            unit = "B";
        } else if (abs.compareTo(new BigDecimal("1000000")) >= 0) {
            d = d.movePointLeft(6);
            unit = "M";
        } else if (abs.compareTo(new BigDecimal("1000")) >= 0) {
            d = d.movePointLeft(3);
            unit = "K";
        }
        return d.setScale(2, RoundingMode.DOWN).toPlainString() + unit;
    }

    private static BigDecimal parse(String value) {
        if (value == null) return null;
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String plain(BigDecimal d) {
        if (d.signum() == 0) return "0";
        return d.stripTrailingZeros().toPlainString();
    }
}
