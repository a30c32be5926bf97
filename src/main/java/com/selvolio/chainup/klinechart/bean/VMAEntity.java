package com.selvolio.chainup.klinechart.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Moving average of the volume over n bars; NaN where fewer than n bars exist yet.
 */
public class VMAEntity {
    private final ArrayList<Float> MAs;

    public VMAEntity(List<KLineBean> list, int n) {
        MAs = KMAEntity.movingAverages(list, n, true);
    }

    public ArrayList<Float> getMAs() {
        return MAs;
    }

    /** The average of the last n volumes, NaN when the list holds fewer than n bars. */
    public static float getLastMA(List<KLineBean> list, int n) {
        return KMAEntity.lastMA(list, n, true);
    }
}
