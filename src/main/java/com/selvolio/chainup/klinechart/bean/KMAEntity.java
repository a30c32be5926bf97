package com.selvolio.chainup.klinechart.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Moving average of the close price over n bars; NaN where fewer than n bars exist yet.
 */
public class KMAEntity {
    private final ArrayList<Float> MAs;

    public KMAEntity(List<KLineBean> list, int n) {
        MAs = movingAverages(list, n, false);
    }

    /** The moving averages of the closes (of the volumes, with vol) over n bars; VMAEntity uses it too. */
    static ArrayList<Float> movingAverages(List<KLineBean> list, int n, boolean vol) {
        ArrayList<Float> MAs = new ArrayList<>();
        double sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += value(list.get(i), vol);
            if (i >= n) {
                sum -= value(list.get(i - n), vol);
            }
            MAs.add(i >= n - 1 ? (float) (sum / n) : Float.NaN);
        }
        return MAs;
    }

    private static float value(KLineBean bar, boolean vol) {
        return vol ? bar.vol : bar.close;
    }

    public ArrayList<Float> getMAs() {
        return MAs;
    }

    /** The average of the last n closes, NaN when the list holds fewer than n bars. */
    public static float getLastMA(List<KLineBean> list, int n) {
        return lastMA(list, n, false);
    }

    /** The average of the last n closes (volumes, with vol), NaN when the list holds fewer than n bars. */
    static float lastMA(List<KLineBean> list, int n, boolean vol) {
        if (n <= 0 || list.size() < n) {
            return Float.NaN;
        }
        double sum = 0;
        for (int i = list.size() - n; i < list.size(); i++) {
            sum += value(list.get(i), vol);
        }
        return (float) (sum / n);
    }
}
