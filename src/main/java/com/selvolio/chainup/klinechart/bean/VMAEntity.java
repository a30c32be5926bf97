package com.selvolio.chainup.klinechart.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Moving average of the volume over n bars; NaN where fewer than n bars exist yet.
 */
public class VMAEntity {
    private final ArrayList<Float> MAs = new ArrayList<>();

    public VMAEntity(List<KLineBean> list, int n) {
        double sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i).vol;
            if (i >= n) {
                sum -= list.get(i - n).vol;
            }
            MAs.add(i >= n - 1 ? (float) (sum / n) : Float.NaN);
        }
    }

    public ArrayList<Float> getMAs() {
        return MAs;
    }

    /** The average of the last n volumes, NaN when the list holds fewer than n bars. */
    public static float getLastMA(List<KLineBean> list, int n) {
        if (n <= 0 || list.size() < n) {
            return Float.NaN;
        }
        double sum = 0;
        for (int i = list.size() - n; i < list.size(); i++) {
            sum += list.get(i).vol;
        }
        return (float) (sum / n);
    }
}
