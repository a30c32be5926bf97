/*
 * Tests GZIPUtils. Compressing and then decompressing a socket message with non-ASCII text must
 * return it unchanged, and data gzipped with java.util.zip must decode. Null, empty or non-gzip
 * input must give null instead of throwing.
 */
package com.selvolio.chainup.core

import com.selvolio.chainup.util.GZIPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

class GZIPUtilsTest {

    @Test
    fun roundTripsSocketMessages() {
        // The Chinese name and the comma and space in close check that the text encoding matches
        // in both directions.
        val tick = """{"channel":"market_btcusdt_ticker","ts":1,"tick":{"close":"9 000,5","rose":0.01,"name":"比特币"}}"""
        assertEquals(tick, GZIPUtils.uncompressToString(GZIPUtils.compress(tick)))
    }

    @Test
    fun readsFramesGzippedElsewhere() {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write("""{"ping":1700000000000}""".toByteArray()) }
        assertEquals("""{"ping":1700000000000}""", GZIPUtils.uncompressToString(out.toByteArray()))
    }

    @Test
    fun emptyOrBrokenFramesGiveNull() {
        assertNull(GZIPUtils.uncompressToString(null))
        assertNull(GZIPUtils.uncompressToString(ByteArray(0)))
        assertNull(GZIPUtils.uncompressToString("not gzip".toByteArray()))
    }
}
