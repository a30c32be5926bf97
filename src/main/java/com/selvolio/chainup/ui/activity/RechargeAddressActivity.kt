/*
 * Fetches the deposit address of one coin and shows it with a copy button. The "symbol" extra
 * names both the header and the getChargeAddress request. The reply's "address" fills tv_address,
 * and the copy button reads that text.
 */
package com.selvolio.chainup.ui.activity

import android.os.Bundle
import android.text.TextUtils

import com.google.gson.JsonObject
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_recharge_address.*

/**
 * Deposit address of the coin in the "symbol" extra (old deposit list), with a copy button.
 */
class RechargeAddressActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_address)
        // A missing extra becomes an empty symbol, which is still shown and sent in the request.
        val symbol = intent.getStringExtra("symbol") ?: ""
        tv_coin_name.text = symbol
        btn_copy_address.setOnClickListener {
            // Before the reply arrives, or when it had no address, the text is empty and copying
            // reports failure instead.
            if (TextUtils.isEmpty(tv_address.text)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.copy_failed), false)
            } else {
                Utils.copyString(tv_address)
                ViewUtils.showSnackBar(v_container, getString(R.string.copy_success), true)
            }
        }
        // The request is tied to the activity's lifecycle, runs on the io scheduler and delivers
        // its result on the main thread.
        HttpClient.getInstance().getChargeAddress(symbol)
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        val address = t?.get("address")
                        // A missing or JSON null address shows as empty text, which the copy
                        // button then treats as nothing to copy.
                        tv_address.text = if (address == null || address.isJsonNull) "" else address.asString
                    }
                })
    }
}
