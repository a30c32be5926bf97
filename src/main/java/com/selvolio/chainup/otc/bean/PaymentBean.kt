/*
 * Holds one payment-method record that Gson fills from JSON by the serialized names, and that
 * moves between Android components as a Parcelable. The parcel constructor reads the fields in the
 * same order that writeToParcel writes them, so the two must change together.
 */
package com.selvolio.chainup.otc.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PaymentBean(
    @SerializedName("isOpen")
    val isOpen: Int,
    @SerializedName("icon")
    var icon: String = "",
    @SerializedName("payment")
    val payment: String = "",
    @SerializedName("bankName")
    val bankName: String = "",
    @SerializedName("id")
    val id: Int,
    @SerializedName("qrcodeImg")
    val qrcodeImg: String = "",
    @SerializedName("title")
    var title: String = "",
    @SerializedName("userName")
    val userName: String = "",
    @SerializedName("ifscCode")
    val ifscCode: String = "",
    @SerializedName("account")
    val account: String = "",
    @SerializedName("bankOfDeposit")
    val bankOfDeposit: String = "",
) : Parcelable {
    /**
     * Rebuilds the bean by position: the two readInt calls fill isOpen and id, and the nine
     * readString calls fill the string fields in declaration order.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * The write order is the parcel format, and id goes fifth, between bankName and qrcodeImg.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(isOpen)
        parcel.writeString(icon)
        parcel.writeString(payment)
        parcel.writeString(bankName)
        parcel.writeInt(id)
        parcel.writeString(qrcodeImg)
        parcel.writeString(title)
        parcel.writeString(userName)
        parcel.writeString(ifscCode)
        parcel.writeString(account)
        parcel.writeString(bankOfDeposit)
    }

    /**
     * Zero means the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild single beans and arrays when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<PaymentBean> {
        override fun createFromParcel(parcel: Parcel): PaymentBean {
            return PaymentBean(parcel)
        }

        override fun newArray(size: Int): Array<PaymentBean?> {
            return arrayOfNulls(size)
        }
    }
}
