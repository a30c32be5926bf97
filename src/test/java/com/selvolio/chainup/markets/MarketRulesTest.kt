/*
 * Plain JUnit tests, without Robolectric, pin down the depth comparators and the K-line indicators
 * computed by KLineDataPares and the entity classes from hand-built JSON. The levels and prices
 * helpers turn JSON depth rows into arrays and read their prices back. bars builds minute bars
 * with known closes, highs, lows and volumes and hands them over newest first. Every expected
 * number can be worked out by hand from those inputs.
 */
package com.selvolio.chainup.markets

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.selvolio.chainup.klinechart.bean.KDJEntity
import com.selvolio.chainup.klinechart.bean.KLineDataPares
import com.selvolio.chainup.klinechart.bean.KMAEntity
import com.selvolio.chainup.klinechart.bean.VMAEntity
import com.selvolio.chainup.ui.activity.AskDepthDescendingComparator
import com.selvolio.chainup.ui.activity.DepthAscendingComparator
import com.selvolio.chainup.ui.activity.DepthDescendingComparator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the quote detail rests on: depth book order and the K-line indicators. */
class MarketRulesTest {

    private fun levels(json: String): List<JsonArray> =
        JsonParser.parseString(json).asJsonArray.map { it.asJsonArray }

    /**
     * The first element is read as a string, so each price keeps its written form: the number 99
     * gives "99" and "1e2" stays "1e2".
     */
    private fun prices(rows: List<JsonArray>) = rows.map { it[0].asString }

    @Test
    fun depthComparatorsOrderLevelsByPrice() {
        // Prices mix JSON strings and numbers, and "1e2" sorts between 99 and 100.25, so the
        // comparators must order by numeric value rather than by text.
        val rows = levels("[[\"101.5\",1],[99,2],[100.25,3],[\"1e2\",4]]")
        assertEquals(listOf("99", "1e2", "100.25", "101.5"), prices(rows.sortedWith(DepthAscendingComparator())))
        assertEquals(listOf("101.5", "100.25", "1e2", "99"), prices(rows.sortedWith(DepthDescendingComparator())))
        // For these rows the ask comparator gives the same highest-first order as the plain
        // descending one.
        assertEquals(listOf("101.5", "100.25", "1e2", "99"), prices(rows.sortedWith(AskDepthDescendingComparator())))
    }

    /** Bars as the market socket sends them: start in seconds, in any order. */
    private fun bars(vararg closes: Int): JsonArray {
        val data = JsonArray()
        // Bar i has open and close equal to its value, a high 2 above, a low 2 below, a volume of
        // 10 × (i + 1) and a start 60 s after the one before.
        closes.forEachIndexed { i, close ->
            data.add(JsonParser.parseString(
                "{\"id\":${1_700_000_000 + 60 * i},\"open\":$close,\"close\":$close,\"high\":${close + 2}," +
                    "\"low\":${close - 2},\"vol\":${10 * (i + 1)},\"amount\":0}"))
        }
        val shuffled = JsonArray()
        // The bars are handed over newest first, so the order checked below must come from the
        // parser's own sort.
        data.reversed().forEach { shuffled.add(it) }
        return shuffled
    }

    @Test
    fun klineBarsAreOrderedAndAveragesNeedEnoughBars() {
        val pares = KLineDataPares()
        pares.parseKLine(bars(10, 11, 12, 13, 14, 15))
        val datas = pares.getkLineDatas()
        // The earliest start, 1 700 000 000 s, read back as milliseconds shows that the bars are
        // sorted ascending and converted from seconds.
        assertEquals(1_700_000_000_000L, datas[0].date)
        assertEquals(listOf(10f, 11f, 12f, 13f, 14f, 15f), datas.map { it.close })
        assertEquals(15f, pares.candleEntries[5].close)
        // Bar 5's volume is 10 × 6 = 60.
        assertEquals(60f, pares.getBarEntries()[5].y)

        pares.initKLineMA(datas)
        // Index 3 has only four bars behind it, so MA5 is not yet defined there and is NaN.
        assertTrue(pares.ma5DataL[3].y.isNaN())
        // (10 + 11 + 12 + 13 + 14) / 5 = 12, and one bar later (11 + … + 15) / 5 = 13.
        assertEquals(12f, pares.ma5DataL[4].y)
        assertEquals(13f, pares.ma5DataL[5].y)
        // Six bars never reach ten, so every MA10 point and the last MA10 are NaN.
        assertTrue(pares.ma10DataL.all { it.y.isNaN() })
        assertEquals(13f, KMAEntity.getLastMA(datas, 5))
        assertTrue(KMAEntity.getLastMA(datas, 10).isNaN())

        pares.initVolumeMA(datas)
        // The volumes of bars 1 to 5 are 20, 30, 40, 50 and 60, which sum to 200, and 200 / 5 =
        // 40.
        assertEquals(40f, pares.getMa5DataV()[5].y)
        assertEquals(40f, VMAEntity.getLastMA(datas, 5))
    }

    @Test
    fun kdjAndMacdFollowTheirFormulas() {
        val pares = KLineDataPares()
        pares.parseKLine(bars(10, 12, 8))
        val datas = pares.getkLineDatas()
        val kdj = KDJEntity(datas, 9)
        // bar 0: range 8..12, close 10 -> RSV 50, K = D = 50, J = 50
        assertEquals(50f, kdj.k[0], 1e-4f)
        // bar 1: range 8..14, close 12 -> RSV 66.67, K = 55.56, D = 51.85, J = 62.96
        assertEquals(55.5556f, kdj.k[1], 1e-3f)
        // D = 2/3 × 50 + 1/3 × 55.56 = 51.85, and J = 3K − 2D = 62.96.
        assertEquals(51.8519f, kdj.d[1], 1e-3f)
        assertEquals(62.963f, kdj.j[1], 1e-3f)

        pares.initMACD(datas)
        // Both EMAs start at the first close, so DIF is zero on bar 0.
        assertEquals(0f, pares.difData[0].y, 1e-6f)
        // EMA12 = 10 + 2 * 2/13, EMA26 = 10 + 2 * 2/27, DIF = their difference, DEA = 0.2 * DIF
        val dif = 4f / 13 - 4f / 27
        assertEquals(dif, pares.difData[1].y, 1e-5f)
        assertEquals(0.2f * dif, pares.deaData[1].y, 1e-5f)
        // The MACD bar is 2 × (DIF − DEA), that is 2 × 0.8 × DIF.
        assertEquals(2 * 0.8f * dif, pares.macdData[1].y, 1e-5f)
        pares.initKDJ(datas)
        // There is one J value per bar, so three bars give three.
        assertEquals(3, pares.getjData().size)
    }
}
