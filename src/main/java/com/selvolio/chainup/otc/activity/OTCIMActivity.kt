package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity
import kotlinx.android.synthetic.main.activity_otcim.*

/**
 * Entry of the chat about one OTC order: with the counterparty (uid, order sequence, nickname) or with
 * support about a complaint (complainId). Shows the order it is about; the chat service itself is not
 * part of this app.
 */
class OTCIMActivity : NewBaseActivity() {

    companion object {
        const val UID = "uid"
        const val SEQUENCE = "sequence"
        const val COMPLAIN_ID = "complainId"
        const val COIN = "coin"
        const val TOTAL_PRICE = "totalPrice"
        const val ORDER_TYPE = "orderType"
        const val PAYCOIN = "paycoin"
        const val NICKNAME = "nickName"

        /** Chat with the counterparty of the order [sequence]. */
        fun newIntent(
            context: Context, uid: Int, sequence: String?, coin: String, totalPrice: String,
            orderType: String, paycoin: String, nickName: String
        ) {
            val intent = Intent(context, OTCIMActivity::class.java)
            intent.putExtra(UID, uid)
            intent.putExtra(SEQUENCE, sequence)
            intent.putExtra(COIN, coin)
            intent.putExtra(TOTAL_PRICE, totalPrice)
            intent.putExtra(ORDER_TYPE, orderType)
            intent.putExtra(PAYCOIN, paycoin)
            intent.putExtra(NICKNAME, nickName)
            context.startActivity(intent)
        }

        /** Chat with support about the complaint [complainId]. */
        fun newIntent(
            context: Context, complainId: Int, coin: String, totalPrice: String, orderType: String, paycoin: String
        ) {
            val intent = Intent(context, OTCIMActivity::class.java)
            intent.putExtra(COMPLAIN_ID, complainId)
            intent.putExtra(COIN, coin)
            intent.putExtra(TOTAL_PRICE, totalPrice)
            intent.putExtra(ORDER_TYPE, orderType)
            intent.putExtra(PAYCOIN, paycoin)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otcim)
        tv_im_title.text = if (intent.hasExtra(COMPLAIN_ID)) {
            getString(R.string.otc_im_support) + " #" + intent.getIntExtra(COMPLAIN_ID, 0)
        } else {
            intent.getStringExtra(NICKNAME)
        }
        tv_im_order_type.text = intent.getStringExtra(ORDER_TYPE)
        tv_im_total.text = "${intent.getStringExtra(TOTAL_PRICE)} ${intent.getStringExtra(PAYCOIN)}"
        tv_im_coin.text = intent.getStringExtra(COIN)
        tv_im_sequence.text = intent.getStringExtra(SEQUENCE)
    }
}
