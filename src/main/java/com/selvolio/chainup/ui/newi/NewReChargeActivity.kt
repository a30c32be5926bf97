/*
 * Shows a deposit screen for one coin. The coin name arrives as an intent extra, and the screen
 * shows that name and the coin's icon. It then requests the coin's charge address from HttpClient
 * and hands the result to a ChargeAddressObserver. When a coin is picked on another screen, it
 * comes back through onActivityResult, which repeats the same fetch-and-display steps for the new
 * name.
 */
package com.selvolio.chainup.ui.newi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.util.GlideUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NewReChargeActivity : NewBaseActivity(){

    val TAG = NewReChargeActivity::class.java.simpleName
    var coinName = ""//币种名称
    var rechargeAddress: String = ""
    /**
     * Assigned in onCreate before any use, and the icon loads in onActivityResult depend on it
     * already being set.
     */
    lateinit var context:Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_re_charge)
        context =this
        coinName=intent.getStringExtra("coinName")
        findViewById<TextView>(R.id.tv_coin_name).text=coinName
        GlideUtils.loadCoinIcon(context,coinName, findViewById<ImageView>(R.id.iv_coin))
        Log.d(TAG, "======CoinName:====" + coinName)
        // The fetch runs only after coinName has been read, because the request is keyed by it.
        getChargeAddress()
        initClickListener()
    }
    private fun initClickListener() {
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_right2nd).setOnClickListener {
            // Both the icon and the text open the deposit cash flow. They read coinName when
            // clicked, so a coin changed in onActivityResult carries through.
            CashFlowActivity.newIntent(this@NewReChargeActivity,"deposit",coinName)
        }
        findViewById<TextView>(R.id.tv_righttext).setOnClickListener {
            CashFlowActivity.newIntent(this@NewReChargeActivity,"deposit",coinName)
        }
    }
    private fun getChargeAddress() {
        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the observer can update views. Each call starts a new subscription.
        HttpClient.getInstance().getChargeAddress(coinName).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ChargeAddressObserver(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2018 && resultCode == Activity.RESULT_OK) {
            // A missing result extra gives an empty name.
            coinName = data?.getStringExtra("selected_coin") ?: ""
            // The localized all-coins label is mapped to an empty name, so that label is never
            // sent as a coin name.
            if (coinName == getString(R.string.select_all_coin)) {
                coinName = ""
            }
            getChargeAddress()
            findViewById<TextView>(R.id.tv_coin_name).text=coinName
            GlideUtils.loadCoinIcon(context,coinName, findViewById<ImageView>(R.id.iv_coin))
        }
    }
}
