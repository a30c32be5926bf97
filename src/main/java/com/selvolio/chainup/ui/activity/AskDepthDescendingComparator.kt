/*
 * Sorts Gson JsonArray rows by their first element read as a double, largest first; any other item
 * throws ClassCastException.
 */
package com.selvolio.chainup.ui.activity

import com.google.gson.JsonArray
import java.util.Comparator

class AskDepthDescendingComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val depth1 = (o1 as JsonArray)[0].asDouble
        val depth2 = (o2 as JsonArray)[0].asDouble
        return compareValues(depth2, depth1)
    }
}
