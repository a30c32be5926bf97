/*
 * Builds label/key pairs from OTCSymbolManager for the type passed in, shows the labels, and
 * returns the tapped pair to the caller with RESULT_OK before finishing. The type and the
 * symbol_open value come back unchanged in the result, so the caller can tell which filter was
 * picked and restore its own state. Callers start it through the three-argument newIntent from an
 * Activity and read the answer in onActivityResult under REQUEST_CODE.
 */
package com.selvolio.chainup.otc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.OTCSymbolManager
import com.selvolio.chainup.ui.newi.NewBaseActivity
import kotlinx.android.synthetic.main.activity_otc_change_payment.*

/**
 * Picker of one hall filter, from the OTC public info (OTCSymbolManager): type 0 a payment method, 1 a
 * fiat currency, 2 a country (0 and 2 start with "all"). Answers request 9528 with the chosen label and
 * key (extras choose_item, choose_payment, choose_payment_key, symbol_open).
 */
class OTCChangePaymentActivity : NewBaseActivity() {

    companion object {
        const val REQUEST_CODE = 9528
        const val CHOOSE_TYPE = "choose_type"
        const val CHOOSE_ITEM = "choose_item"
        const val CHOOSE_PAYMENT = "choose_payment"
        const val CHOOSE_PAYMENT_KEY = "choose_payment_key"
        const val SYMBOL_OPEN = "symbol_open"

        /** Picks a filter of [chooseType] for the Activity [context] (result 9528). */
        fun newIntent(context: Context, chooseType: Int, symbolOpen: Int) {
            val intent = Intent(context, OTCChangePaymentActivity::class.java)
            intent.putExtra(CHOOSE_TYPE, chooseType)
            intent.putExtra(SYMBOL_OPEN, symbolOpen)
            (context as Activity).startActivityForResult(intent, REQUEST_CODE)
        }

        /** Adds a receiving account: the user's payment methods screen. */
        fun newIntent(context: Context) {
            // This overload picks nothing and returns no result; it only opens the payment methods
            // screen.
            PaymentMethodActivity.enter2(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_change_payment)
        // A missing type falls back to 0, the payment list.
        val chooseType = intent.getIntExtra(CHOOSE_TYPE, 0)
        val symbolOpen = intent.getIntExtra(SYMBOL_OPEN, 0)
        // label to key
        val items = ArrayList<Pair<String, String>>()
        val manager = OTCSymbolManager.getInstance()
        // Any type other than 0 and 1 takes the country branch, for example both 2 and 5.
        when (chooseType) {
            0 -> {
                // The "all" row comes first with an empty key; the fiat list has no such row.
                items.add(getString(R.string.otc_all) to "")
                manager.getPayments().forEach { items.add(it.title to it.key) }
            }
            1 -> manager.getpaycoin().forEach { items.add(it.title to it.key) }
            else -> {
                items.add(getString(R.string.otc_all) to "")
                // Countries are labelled by their English name and keyed by their numberCode.
                manager.getCountryNumberInfo().forEach { items.add(it.enName to it.numberCode) }
            }
        }
        val adapter = object : BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(R.layout.item_otc_choose, items) {
            override fun convert(helper: BaseViewHolder?, item: Pair<String, String>?) {
                helper?.setText(R.id.tv_choose_title, item?.first)
            }
        }
        rv_choose.layoutManager = LinearLayoutManager(this)
        rv_choose.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            // CHOOSE_ITEM carries back the type, not the tapped row's index.
            intent.putExtra(CHOOSE_ITEM, chooseType)
            intent.putExtra(CHOOSE_PAYMENT, items[position].first)
            intent.putExtra(CHOOSE_PAYMENT_KEY, items[position].second)
            intent.putExtra(SYMBOL_OPEN, symbolOpen)
            // Backing out without a tap sets no result, so the caller receives RESULT_CANCELED.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
