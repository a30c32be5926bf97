/*
 * Sorts JSON arrays largest first by element 0 as a double; the swapped arguments put 5.0 before
 * 3.0.
 */
package com.selvolio.chainup.ui.fragment

import com.google.gson.JsonArray

class BidDescendingComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues(
            ((o1 as JsonArray)[0].asDouble), ((o as JsonArray)[0].asDouble)
        )
    }
}
