/*
 * Sorts JSON arrays largest first by element 0 read as a double, since o1 is compared against o.
 */
package com.selvolio.chainup.ui.fragment

import com.google.gson.JsonArray

class AskDescendingComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues(
            ((o1 as JsonArray)[0].asDouble), ((o as JsonArray)[0].asDouble)
        )
    }
}
