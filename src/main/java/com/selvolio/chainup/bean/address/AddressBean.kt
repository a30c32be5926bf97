/*
 * Holds a withdraw address entry and passes it between components as a Parcelable. The fields are
 * read back in exactly the order writeToParcel writes them: id, address, label.
 */
package com.selvolio.chainup.bean.address

import android.os.Parcel
import android.os.Parcelable

/** Withdraw addresses. */
class AddressBean {
    /** address may hold "<address>_<tag>". */
    data class Address(val id: Int = 0, val address: String? = null, val label: String? = null) : Parcelable {
        /**
         * Either string may come back null, matching the nullable fields.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(address)
            parcel.writeString(label)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Address> {
            override fun createFromParcel(parcel: Parcel) = Address(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Address>(size)
        }
    }
}
