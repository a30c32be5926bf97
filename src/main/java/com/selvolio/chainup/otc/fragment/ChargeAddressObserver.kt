/*
 * Fills an OTCRechargeFragment's address text and copy button from the getChargeAddress reply, and
 * shows request errors in its container.
 */
package com.selvolio.chainup.otc.fragment

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ViewUtils
import kotlinx.android.synthetic.main.fragment_otcrecharge.*

/**
 * Shows the deposit address that getChargeAddress returns ({"coinSymbol", "address"}) on an
 * OTCRechargeFragment page and arms its copy button with [coinSymbol, address].
 */
class ChargeAddressObserver(val fragment: OTCRechargeFragment) : NetObserver<JsonObject>() {

    override fun onHandleSuccess(data: JsonObject?) {
        // A reply that arrives after the fragment is detached or its view is destroyed is dropped,
        // because the page's views no longer exist.
        if (!fragment.isAdded || fragment.view == null) return
        // Index 0 holds the symbol and index 1 the address; a missing or JSON null field becomes
        // an empty string.
        val split = listOf(text(data?.get("coinSymbol")), text(data?.get("address")))
        fragment.rechargeAddress = split[1]
        fragment.tv_address.text = split[1]
        fragment.btn_copy_address.setOnClickListener(ChargeAddressCopyListener(this, split))
    }

    override fun onHandleError(code: Int, msg: String?) {
        super.onHandleError(code, msg)
        // Error code 0 shows no snackbar.
        if (code != 0 && fragment.view != null) ViewUtils.showSnackBar(fragment.v_container, msg, false)
    }

    private fun text(e: JsonElement?) = if (e == null || e.isJsonNull) "" else e.asString
}
