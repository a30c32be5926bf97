/*
 * Receives the deposit address response for NewReChargeActivity. It stores the address on the
 * activity, displays it, and hands the coin symbol and address, in that order, to the copy
 * button's listener. Errors with a non-zero code show the message in a snackbar.
 */
package com.selvolio.chainup.ui.newi

import android.view.View
import android.widget.TextView

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ViewUtils

/**
 * Shows the deposit address that getChargeAddress returns ({"coinSymbol", "address"}) on
 * NewReChargeActivity and arms the copy button with [coinSymbol, address].
 */
class ChargeAddressObserver(val activity: NewReChargeActivity) : NetObserver<JsonObject>() {

    override fun onHandleSuccess(data: JsonObject?) {
        // A response that arrives after the screen has closed is dropped, so no view is touched.
        if (activity.isFinishing || activity.isDestroyed) return
        // A missing or JSON-null field becomes an empty string, so the address line and the copy
        // data are never null.
        val symbolAndAddress = listOf(text(data?.get("coinSymbol")), text(data?.get("address")))
        activity.rechargeAddress = symbolAndAddress[1]
        activity.findViewById<TextView>(R.id.tv_address).text = symbolAndAddress[1]
        activity.findViewById<View>(R.id.btn_copy_address).setOnClickListener(ChargeAddressCopyListener(this, symbolAndAddress))
    }

    override fun onHandleError(code: Int, msg: String?) {
        super.onHandleError(code, msg)
        if (code != 0 && !activity.isFinishing) ViewUtils.showSnackBar(activity.findViewById(R.id.v_container), msg, false)
    }

    /**
     * A field that is absent or JSON null gives "", otherwise the field's string value.
     */
    private fun text(e: JsonElement?) = if (e == null || e.isJsonNull) "" else e.asString
}
