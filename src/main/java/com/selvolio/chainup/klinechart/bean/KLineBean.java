package com.selvolio.chainup.klinechart.bean;

/**
 * One K-line bar: start time in milliseconds and its prices and volume.
 */
public class KLineBean {
    public long date;
    public float open;
    public float close;
    public float high;
    public float low;
    public float vol;

    @Override
    public String toString() {
        return "KLineBean{date=" + date + ", open=" + open + ", close=" + close + ", high=" + high
                + ", low=" + low + ", vol=" + vol + "}";
    }
}
