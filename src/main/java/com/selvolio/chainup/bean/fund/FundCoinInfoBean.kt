/*
 * Holds one coin's balances, deposit and withdrawal switches, fee limits and saved withdrawal
 * addresses as parsed by Gson from JSON, and lets the whole record travel between Android
 * components as a Parcel. The Parcel constructor reads fields back in exactly the order
 * writeToParcel writes them, so the two must always be changed together. The nested address list
 * goes through WithdrawAddressMap's own CREATOR and writeToParcel. Balances stay as strings, while
 * the withdrawal minimum and fee values are doubles.
 */
package com.selvolio.chainup.bean.fund

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FundCoinInfoBean(
    /*总可用余额折合btc*/
    @SerializedName("total_balance")
    val totalBalance: String = "",
    /*正常账户可用余额*/
    @SerializedName("normal_balance")
    val normalBalance: String = "",
    /*现在账户可用余额*/
    @SerializedName("present_coin_balance")
    val presentCoinBalance: String = "",
    @SerializedName("btcValuatin")
    val btcValuatin: String = "",
    /*币种*/
    @SerializedName("coinName")
    val coinName: String = "",
    @SerializedName("lock_balance")
    val lockBalance: String = "",
    /*depositOpen  1，开启充值。 0，关闭充值*/
    @SerializedName("depositOpen")
    val depositOpen: Int = 0,
    /*withdrawOpen  1，开启提现。 0，关闭提现*/
    @SerializedName("withdrawOpen")
    val withdrawOpen: Int = 0,
    /*最小提现量*/
    @SerializedName("withdraw_min")
    val withdrawMin: Double = 0.0,
    /*默认提现手续费*/
    @SerializedName("defaultFee")
    val defaultFee: Double = 0.0,
    @SerializedName("feeMin")
    val feeMin: Double = 0.0,
    @SerializedName("feeMax")
    val feeMax: Double = 0.0,
    @SerializedName("checked")
    val checked: String = "",
    @SerializedName("sort")
    val sort: Int = 0,
    @SerializedName("withdrawAddressMap")
    val withdrawAddressMap: List<WithdrawAddressMap> = emptyList()
) : Parcelable {
    /**
     * Reads the fields by position, so adding or moving a field in only this constructor or only
     * writeToParcel shifts every later value. Each !! throws NullPointerException if a null string
     * or list had been written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.createTypedArrayList(WithdrawAddressMap.CREATOR)!!
    )

    /**
     * Keep this order in step with the Parcel constructor: six strings, two ints, four doubles, a
     * string, an int, then the list.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(totalBalance)
        parcel.writeString(normalBalance)
        parcel.writeString(presentCoinBalance)
        parcel.writeString(btcValuatin)
        parcel.writeString(coinName)
        parcel.writeString(lockBalance)
        parcel.writeInt(depositOpen)
        parcel.writeInt(withdrawOpen)
        parcel.writeDouble(withdrawMin)
        parcel.writeDouble(defaultFee)
        parcel.writeDouble(feeMin)
        parcel.writeDouble(feeMax)
        parcel.writeString(checked)
        parcel.writeInt(sort)
        // writeTypedList writes the list size and then each element through
        // WithdrawAddressMap.writeToParcel; createTypedArrayList with WithdrawAddressMap.CREATOR
        // reads it back.
        parcel.writeTypedList(withdrawAddressMap)
    }

    /**
     * Prints every property, with the nested addresses shown through their own toString.
     */
    override fun toString(): String {
        return "FundCoinInfoBean(totalBalance='$totalBalance', normalBalance='$normalBalance', " +
                "presentCoinBalance='$presentCoinBalance', btcValuatin='$btcValuatin', coinName='$coinName', " +
                "lockBalance='$lockBalance', depositOpen=$depositOpen, withdrawOpen=$withdrawOpen, " +
                "withdrawMin=$withdrawMin, defaultFee=$defaultFee, feeMin=$feeMin, feeMax=$feeMax, " +
                "checked='$checked', sort=$sort, withdrawAddressMap=$withdrawAddressMap)"
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when it rebuilds the object from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FundCoinInfoBean> {
        override fun createFromParcel(parcel: Parcel): FundCoinInfoBean {
            return FundCoinInfoBean(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, for the framework to fill.
         */
        override fun newArray(size: Int): Array<FundCoinInfoBean?> {
            return arrayOfNulls(size)
        }
    }
}
