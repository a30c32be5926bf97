/*
 * Turns K-line bars from Gson JSON into the MPAndroidChart entry lists the K-line charts draw.
 * parseKLine must run first to replace, sort and convert the bars; the init methods then compute
 * indicator series from whatever bar list they are passed, using KMAEntity, VMAEntity and
 * KDJEntity. Getters hand out the held lists themselves.
 */
package com.selvolio.chainup.klinechart.bean;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * K-line bars of one pair and scale, and the chart entries built from them (x = bar index):
 * candles, the close line, volume bars and line, price and volume moving averages, MACD (12, 26, 9)
 * and KDJ (9). Indicator series have one entry per bar; a moving average is NaN until it has enough bars.
 */
public class KLineDataPares {
    /**
     * Oldest first once parseKLine has sorted it; a bar's position here is its x in every series.
     */
    private final ArrayList<KLineBean> kLineDatas = new ArrayList<>();
    private final ArrayList<CandleEntry> candleEntries = new ArrayList<>();
    private final ArrayList<Entry> minuteEntries = new ArrayList<>();
    private final ArrayList<BarEntry> barEntries = new ArrayList<>();
    private final ArrayList<Entry> volEntry = new ArrayList<>();

    /**
     * The init methods swap the moving-average lists for new ones, so a list obtained earlier
     * keeps the old values.
     */
    private ArrayList<Entry> ma5DataL = new ArrayList<>();
    private ArrayList<Entry> ma10DataL = new ArrayList<>();
    private ArrayList<Entry> ma20DataL = new ArrayList<>();

    private ArrayList<Entry> ma5DataV = new ArrayList<>();
    private ArrayList<Entry> ma10DataV = new ArrayList<>();
    private ArrayList<Entry> ma20DataV = new ArrayList<>();
    private ArrayList<Entry> ma30DataV = new ArrayList<>();

    /**
     * The MACD and KDJ lists are instead cleared and refilled in place, so earlier references see
     * the new values.
     */
    private final ArrayList<BarEntry> macdData = new ArrayList<>();
    private final ArrayList<Entry> difData = new ArrayList<>();
    private final ArrayList<Entry> deaData = new ArrayList<>();

    private final ArrayList<Entry> kData = new ArrayList<>();
    private final ArrayList<Entry> dData = new ArrayList<>();
    private final ArrayList<Entry> jData = new ArrayList<>();

    /** One bar of the market socket: {"id": start in seconds, "open", "close", "high", "low", "vol", ...}. */
    public static KLineBean parseBar(JsonObject bar) {
        KLineBean bean = new KLineBean();
        // Converts seconds to milliseconds: id 60 becomes 60000. A missing key makes get return
        // null, and the read then throws.
        bean.date = bar.get("id").getAsLong() * 1000;
        bean.open = bar.get("open").getAsFloat();
        bean.close = bar.get("close").getAsFloat();
        bean.high = bar.get("high").getAsFloat();
        bean.low = bar.get("low").getAsFloat();
        bean.vol = bar.get("vol").getAsFloat();
        return bean;
    }

    /** Takes the bars of a K-line history answer (any order; kept oldest first) and builds the base entries. */
    public void parseKLine(JsonArray data) {
        // Clearing first makes each answer replace the previous bars instead of being appended to
        // them.
        kLineDatas.clear();
        for (JsonElement element : data) {
            kLineDatas.add(parseBar(element.getAsJsonObject()));
        }
        // Long.compare avoids the overflow a subtraction could cause; the sort is stable, so bars
        // with equal times keep their arrival order.
        Collections.sort(kLineDatas, new Comparator<KLineBean>() {
            @Override
            public int compare(KLineBean o1, KLineBean o2) {
                return Long.compare(o1.date, o2.date);
            }
        });
        candleEntries.clear();
        minuteEntries.clear();
        barEntries.clear();
        volEntry.clear();
        for (int i = 0; i < kLineDatas.size(); i++) {
            KLineBean bean = kLineDatas.get(i);
            // MPAndroidChart expects the arguments in this order: x, high, low, open, close.
            candleEntries.add(new CandleEntry(i, bean.high, bean.low, bean.open, bean.close));
            minuteEntries.add(new Entry(i, bean.close));
            // The bar itself is attached as the entry's data, so a selected volume bar can reach
            // its prices and time.
            barEntries.add(new BarEntry(i, bean.vol, bean));
            volEntry.add(new Entry(i, bean.vol));
        }
    }

    /**
     * The indices line up with the candles only when datas is the list parseKLine filled. MA5 is
     * NaN for the first four bars; closes 1 to 5 give 3 at index 4.
     */
    public void initKLineMA(ArrayList<KLineBean> datas) {
        ma5DataL = toEntries(new KMAEntity(datas, 5).getMAs());
        ma10DataL = toEntries(new KMAEntity(datas, 10).getMAs());
        ma20DataL = toEntries(new KMAEntity(datas, 20).getMAs());
    }

    public void initVolumeMA(ArrayList<KLineBean> datas) {
        ma5DataV = toEntries(new VMAEntity(datas, 5).getMAs());
        ma10DataV = toEntries(new VMAEntity(datas, 10).getMAs());
        ma20DataV = toEntries(new VMAEntity(datas, 20).getMAs());
        ma30DataV = toEntries(new VMAEntity(datas, 30).getMAs());
    }

    /** DIF = EMA12 - EMA26 of the close, DEA = EMA9 of DIF, bar = 2 * (DIF - DEA); the EMAs start at the first close. */
    public void initMACD(ArrayList<KLineBean> datas) {
        macdData.clear();
        difData.clear();
        deaData.clear();
        // These starting zeros are never used: the first bar overwrites both EMAs and DEA.
        double ema12 = 0;
        double ema26 = 0;
        double dea = 0;
        for (int i = 0; i < datas.size(); i++) {
            double close = datas.get(i).close;
            if (i == 0) {
                ema12 = close;
                ema26 = close;
            } else {
                // Each EMA weights the new close by 2/(n+1). With n = 12 that is 11/13 old and
                // 2/13 new, so an EMA of 13 and a close of 26 give 15.
                ema12 = ema12 * 11 / 13 + close * 2 / 13;
                ema26 = ema26 * 25 / 27 + close * 2 / 27;
            }
            double dif = ema12 - ema26;
            // The DEA weight is 2/(9+1) = 0.2. On the first bar DIF is 0, because both EMAs equal
            // the close, so DEA also starts at 0.
            dea = i == 0 ? dif : dea * 8 / 10 + dif * 2 / 10;
            difData.add(new Entry(i, (float) dif));
            deaData.add(new Entry(i, (float) dea));
            // For example, a DIF of 0.5 and a DEA of 0.3 give a bar of 0.4; a positive bar means
            // DIF is above DEA.
            macdData.add(new BarEntry(i, (float) ((dif - dea) * 2)));
        }
    }

    public void initKDJ(ArrayList<KLineBean> datas) {
        KDJEntity kdj = new KDJEntity(datas, 9);
        kData.clear();
        dData.clear();
        jData.clear();
        for (int i = 0; i < datas.size(); i++) {
            kData.add(new Entry(i, kdj.getK().get(i)));
            dData.add(new Entry(i, kdj.getD().get(i)));
            jData.add(new Entry(i, kdj.getJ().get(i)));
        }
    }

    /**
     * NaN values are kept as entries, so x stays equal to the bar index.
     */
    private static ArrayList<Entry> toEntries(List<Float> values) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            entries.add(new Entry(i, values.get(i)));
        }
        return entries;
    }

    public ArrayList<KLineBean> getkLineDatas() {
        return kLineDatas;
    }

    public ArrayList<CandleEntry> getCandleEntries() {
        return candleEntries;
    }

    public ArrayList<Entry> getMinuteEntries() {
        return minuteEntries;
    }

    public ArrayList<BarEntry> getBarEntries() {
        return barEntries;
    }

    public ArrayList<Entry> getVolEntry() {
        return volEntry;
    }

    public ArrayList<Entry> getMa5DataL() {
        return ma5DataL;
    }

    public ArrayList<Entry> getMa10DataL() {
        return ma10DataL;
    }

    public ArrayList<Entry> getMa20DataL() {
        return ma20DataL;
    }

    public ArrayList<Entry> getMa5DataV() {
        return ma5DataV;
    }

    public ArrayList<Entry> getMa10DataV() {
        return ma10DataV;
    }

    public ArrayList<Entry> getMa20DataV() {
        return ma20DataV;
    }

    public ArrayList<Entry> getMa30DataV() {
        return ma30DataV;
    }

    public List<BarEntry> getMacdData() {
        return macdData;
    }

    public List<Entry> getDifData() {
        return difData;
    }

    public List<Entry> getDeaData() {
        return deaData;
    }

    public List<Entry> getkData() {
        return kData;
    }

    public List<Entry> getdData() {
        return dData;
    }

    public List<Entry> getjData() {
        return jData;
    }
}
