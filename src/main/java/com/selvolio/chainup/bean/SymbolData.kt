package com.selvolio.chainup.bean

import java.io.Serializable

/** Pairs as the local Symbol table keeps them. */
class SymbolData {
    /** isShow 1 = shown in the quotes list; dept = the depth steps. */
    data class Symbol(
        val name: String,
        val key: String,
        val dept: ArrayList<String>,
        val pricePrecision: Int,
        val volumePrecision: Int,
        var isShow: Int
    ) : Serializable
}
