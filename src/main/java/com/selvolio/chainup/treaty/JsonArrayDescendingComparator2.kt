/*
 * Orders Gson JsonArrays by their first element read as a double, largest first, so [3.5, …] sorts
 * before [2, …].
 */
package com.selvolio.chainup.treaty

import com.google.gson.JsonArray

import java.util.Comparator

 class JsonArrayDescendingComparator2<T> : Comparator<T> {
    override   fun compare(o1: T, o2: T): Int {
        return (o2 as JsonArray)[0].asDouble.compareTo((o1 as JsonArray)[0].asDouble)
    }
}
