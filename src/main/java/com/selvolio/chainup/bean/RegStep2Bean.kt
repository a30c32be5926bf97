/*
 * Carries the step 2 registration answer between Android components as a Parcelable. The secondary
 * constructor must read the fields in the order writeToParcel writes them: the int first, then the
 * string.
 */
package com.selvolio.chainup.bean

import android.os.Parcel
import android.os.Parcelable

/** Registration step 2 result: whether an invitation code is required (1) and the terms page address. */
data class RegStep2Bean(val invitationCodeRequired: Int = 0, val url: String = "") : Parcelable {

    /**
     * A null string read back is replaced, so url stays non-null.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(invitationCodeRequired)
        parcel.writeString(url)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<RegStep2Bean> {
        override fun createFromParcel(parcel: Parcel) = RegStep2Bean(parcel)
        override fun newArray(size: Int) = arrayOfNulls<RegStep2Bean>(size)
    }
}
