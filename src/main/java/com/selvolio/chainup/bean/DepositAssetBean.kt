/*
 * Holds the deposit account's total balance and one entry per coin; the entries are Parcelable, so
 * they can travel in an Intent or Bundle.
 */
package com.selvolio.chainup.bean

import android.os.Parcel
import android.os.Parcelable

/** The deposit ("bibao") account (getAccount4Deposit). */
data class DepositAssetBean(
    val allCoinMap: ArrayList<DepositCoinMap>? = null,
    val totalBalance: String = "",
    val totalBalanceSymbol: String = ""
) {
    data class DepositCoinMap(
        val coinSymbol: String? = null,
        val totalBalance: Double = 0.0,
        val exchangeNormal: Double = 0.0,
        val depositBalance: Double? = null,
        val lockBalance: Double? = null
    ) : Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them. The two nullable Doubles go
         * through readValue/writeValue, which keep null, while the plain Doubles use
         * readDouble/writeDouble.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readDouble(), parcel.readDouble(),
            parcel.readValue(Double::class.java.classLoader) as Double?, parcel.readValue(Double::class.java.classLoader) as Double?)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(coinSymbol)
            parcel.writeDouble(totalBalance)
            parcel.writeDouble(exchangeNormal)
            parcel.writeValue(depositBalance)
            parcel.writeValue(lockBalance)
        }

        override fun describeContents() = 0

        /**
         * Parcelable looks up this CREATOR to rebuild entries and arrays of them.
         */
        companion object CREATOR : Parcelable.Creator<DepositCoinMap> {
            override fun createFromParcel(parcel: Parcel) = DepositCoinMap(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DepositCoinMap>(size)
        }
    }
}
