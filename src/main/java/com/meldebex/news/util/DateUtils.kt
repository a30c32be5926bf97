package com.meldebex.news.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * A time in milliseconds since the epoch, formatted with the pattern in the device's time
     * zone, e.g. ("yyyy-MM-dd", 0) -> "1970-01-01" in UTC.
     */
    fun longToString(pattern: String, time: Long): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
    }
}
