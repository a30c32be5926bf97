/*
 * Unit tests pinning the behaviour of BigDecimalUtils. Addition and subtraction of decimal strings
 * must be exact, and empty text must throw NumberFormatException. Division, multiplication,
 * intercept and divForDown must truncate to the given scale rather than round. Comparison must
 * ignore scale. The display helpers must give plain notation, K and M suffixes, and fixed
 * fallbacks for null or "--" input.
 */
package com.selvolio.chainup.core

import com.selvolio.chainup.util.BigDecimalUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class BigDecimalUtilsTest {

    @Test
    fun priceAndAmountStepsStayExact() {
        // the trade form's +/- buttons step the price by the pair's unit
        assertEquals("0.3", BigDecimalUtils.add("0.1", "0.2").toPlainString())
        // The result keeps the operands' scale of four, so it prints "1.0000" and not "1".
        assertEquals("1.0000", BigDecimalUtils.add("0.9999", "0.0001").toPlainString())
        assertEquals("-0.0001", BigDecimalUtils.sub("0", "0.0001").toPlainString())
        // withdraw: balance less fee less amount
        assertEquals(-1, BigDecimalUtils.sub(BigDecimalUtils.sub("10", "0.5").toPlainString(), "9.6").signum())
    }

    @Test(expected = NumberFormatException::class)
    fun textThatIsNoNumberThrows() {
        BigDecimalUtils.add("", "0.01")
    }

    @Test
    fun scaledResultsAreCutNotRounded() {
        // 10 / 6 = 1.666… is cut to 1.66. Likewise 0.3333 × 3 = 0.9999 is cut to 0.99, not rounded
        // to 1.00.
        assertEquals("1.66", BigDecimalUtils.div("10", "6", 2).toPlainString())
        assertEquals("200", BigDecimalUtils.div("1000", "5", 0).toPlainString())
        assertEquals("0.99", BigDecimalUtils.mul("0.3333", "3", 2).toPlainString())
        assertEquals("12.34", BigDecimalUtils.intercept("12.3456789", 2).toPlainString())
        // Cutting goes toward zero for negatives, so -1.239 becomes -1.23, not -1.24.
        assertEquals("-1.23", BigDecimalUtils.intercept("-1.239", 2).toPlainString())
        assertEquals("2.50", BigDecimalUtils.divForDown("2.5", 2).toString())
        assertEquals("74", BigDecimalUtils.divForDown("74.99", 0).toString())
    }

    @Test
    fun comparesLimits() {
        assertEquals(-1, BigDecimalUtils.compareTo("99", "100.0"))
        // 100 and 100.0 compare as equal, so trailing zeros never change a limit check.
        assertEquals(0, BigDecimalUtils.compareTo("100", "100.0"))
        assertEquals(1, BigDecimalUtils.compareTo("100.01", "100.0"))
    }

    @Test
    fun showsPlainNumbers() {
        assertEquals("1.5", BigDecimalUtils.showSNormal("1.500"))
        assertEquals("100", BigDecimalUtils.showSNormal("100.00"))
        assertEquals("0.00001", BigDecimalUtils.showSNormal(1.0E-5))
        assertEquals("0", BigDecimalUtils.showSNormal(null as String?))
        assertEquals("0", BigDecimalUtils.showSNormal("--"))
        assertEquals(0.0, BigDecimalUtils.showDNormal(null as Double?), 0.0)
        // Values are cut before the suffix is added: 1234567 gives 1.23M, and 45678.9 gives
        // 45.67K, not 45.68K.
        assertEquals("1.23M", BigDecimalUtils.formatNumber("1234567"))
        assertEquals("45.67K", BigDecimalUtils.formatNumber("45678.9"))
        assertEquals("12.34", BigDecimalUtils.formatNumber("12.3456"))
        assertEquals("--", BigDecimalUtils.formatNumber(null))
    }
}
