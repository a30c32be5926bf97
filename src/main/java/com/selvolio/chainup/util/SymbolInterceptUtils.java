package com.selvolio.chainup.util;

import com.selvolio.chainup.bean.SymbolData;
import com.selvolio.chainup.local.SQLManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SymbolInterceptUtils {

    /**
     * The number cut (not rounded) to the pair's price precision (type "price") or amount
     * precision (type "volume"), as stored for the pair in SQLManager; e.g. ("0.123456",
     * "btcusdt", "price") -> "0.1234" for a price precision of 4. An unknown pair or a text that
     * is not a number comes back unchanged.
     */
    public static String interceptData(String value, String symbol, String type) {
        if (value == null || symbol == null) return value;
        SymbolData.Symbol data = SQLManager.INSTANCE().searchSymbolByKey(symbol.toLowerCase());
        if (data == null) return value;
        int scale = "volume".equals(type) ? data.getVolumePrecision() : data.getPricePrecision();
        try {
            return new BigDecimal(value.trim()).setScale(scale, RoundingMode.DOWN).toPlainString();
        } catch (NumberFormatException | ArithmeticException e) {
            return value;
        }
    }
}
