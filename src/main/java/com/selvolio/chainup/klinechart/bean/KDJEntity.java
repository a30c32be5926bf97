package com.selvolio.chainup.klinechart.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * KDJ over n bars: RSV = (close - lowest low) / (highest high - lowest low) * 100 over the last n bars
 * (fewer at the start, 50 when the range is flat), K = 2/3 K' + 1/3 RSV, D = 2/3 D' + 1/3 K, J = 3K - 2D,
 * with K and D starting at 50.
 */
public class KDJEntity {
    private final ArrayList<Float> k = new ArrayList<>();
    private final ArrayList<Float> d = new ArrayList<>();
    private final ArrayList<Float> j = new ArrayList<>();

    public KDJEntity(List<KLineBean> list, int n) {
        double prevK = 50;
        double prevD = 50;
        for (int i = 0; i < list.size(); i++) {
            double high = list.get(i).high;
            double low = list.get(i).low;
            for (int p = Math.max(0, i - n + 1); p < i; p++) {
                high = Math.max(high, list.get(p).high);
                low = Math.min(low, list.get(p).low);
            }
            double rsv = high == low ? 50 : (list.get(i).close - low) / (high - low) * 100;
            double kValue = prevK * 2 / 3 + rsv / 3;
            double dValue = prevD * 2 / 3 + kValue / 3;
            k.add((float) kValue);
            d.add((float) dValue);
            j.add((float) (3 * kValue - 2 * dValue));
            prevK = kValue;
            prevD = dValue;
        }
    }

    public ArrayList<Float> getK() {
        return k;
    }

    public ArrayList<Float> getD() {
        return d;
    }

    public ArrayList<Float> getJ() {
        return j;
    }
}
