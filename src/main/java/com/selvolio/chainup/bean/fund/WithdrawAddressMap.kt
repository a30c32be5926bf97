/*
 * Describes one saved withdrawal address, with its label, ids, symbol, status and ctime, as parsed
 * by Gson. It can be parcelled on its own or as an element of FundCoinInfoBean's address list. The
 * Parcel constructor and writeToParcel must keep the same order of seven fields.
 */
package com.selvolio.chainup.bean.fund

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.jvm.JvmField

data class WithdrawAddressMap(
    /*提现地址*/
    @SerializedName("address")
    val address: String = "",
    /*备注*/
    @SerializedName("label")
    val label: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("uid")
    val uid: Int = 0,
    @SerializedName("symbol")
    val symbol: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("ctime")
    val ctime: Long = 0
):Parcelable{
    /**
     * Reads back in writeToParcel's order: two strings, two ints, a string, an int and a long. The
     * !! throws if a null string had been written.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readInt(),
        source.readString()!!,
        source.readInt(),
        source.readLong()
    )

    override fun toString(): String {
        return "WithdrawAddressMap(address='$address', label='$label', id=$id, uid=$uid, " +
                "symbol='$symbol', status=$status, ctime=$ctime)"
    }

    override fun describeContents() = 0

    /**
     * with(dest) makes each write a call on dest, and the block returns Unit, which matches the
     * override's return type.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(address)
        writeString(label)
        writeInt(id)
        writeInt(uid)
        writeString(symbol)
        writeInt(status)
        writeLong(ctime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WithdrawAddressMap> = object : Parcelable.Creator<WithdrawAddressMap> {
            override fun createFromParcel(source: Parcel): WithdrawAddressMap = WithdrawAddressMap(source)
            override fun newArray(size: Int): Array<WithdrawAddressMap?> = arrayOfNulls(size)
        }
    }
}
