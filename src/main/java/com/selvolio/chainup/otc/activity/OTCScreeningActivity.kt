/*
 * Filter screen for OTC listings. It holds three choices (payment method, fiat currency,
 * block-trade flag), each as a display text plus a key, and sends the keys back to the caller when
 * the done button is pressed. Each row opens OTCChangePaymentActivity with type 0, 1 or 2, and
 * onActivityResult updates the matching pair and symbolOpen. onResume then runs setdata to redraw
 * the labels, so returning from the picker refreshes the screen. Reset puts every pair back to its
 * default, with the currency defaulting to CNY.
 */
package com.selvolio.chainup.otc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils

import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity
import kotlinx.android.synthetic.main.activity_otc_screening.*

class OTCScreeningActivity : NewBaseActivity() {

    // Which picker type the last result belongs to: 0 payment, 1 currency, 2 block-trade flag, the
    // same numbers passed to OTCChangePaymentActivity.
    private var chooseItem = 0

    //币种
    private var payCoin = ""
    // Key returned as payCoin; starts as CNY, matching the otc_CNY label that onCreate puts in
    // payCoin.
    private var payCoinKey = "CNY"

    //支付方式
    private var payment = ""
    private var paymentKey = ""

    // Value the picker returns under symbol_open, handed back to it on every later launch so it
    // gets its previous state.
    private var symbolOpen = 0

    //大宗标志
    private var numberCode = ""
    private var numberCodeKey = ""

    companion object {

        /**
         * Needs an Activity context, because it casts to Activity to start for a result with
         * request code 9527.
         */
        fun newIntent(context: Context){
            val intent = Intent(context,OTCScreeningActivity::class.java)
            (context as Activity).startActivityForResult(intent,9527)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_screening)
        // Default label set before any result, so setdata shows otc_CNY for the currency on first
        // display.
        payCoin = getString(R.string.otc_CNY)
        onSelectClick()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the picker, because onActivityResult is
        // delivered before onResume.
        setdata()
    }

    /**
     * 事件监听
     */
    fun onSelectClick(){
        // 重置
        activity_otc_screening_reset_btn.setOnClickListener {
            resetData()
        }
        //完成
        activity_otc_screening_done_btn.setOnClickListener {
            // Returns the keys, not the display texts; the payment and block-trade keys are empty
            // when nothing or the all entry is chosen.
            val intent = Intent()
            intent.putExtra("isBlockTrade", numberCodeKey)
            intent.putExtra("payCoin", payCoinKey)
            intent.putExtra("payment", paymentKey)
            setResult(Activity.RESULT_OK, intent)

            finish()
        }
        //支付方式
        activity_otc_screening_pay_type_layout.setOnClickListener {
            OTCChangePaymentActivity.newIntent(this, 0,symbolOpen)
        }
        //法币币种
        activity_otc_screening_currency_type_layout.setOnClickListener {
            OTCChangePaymentActivity.newIntent(this, 1,symbolOpen)
        }
        //大宗标志
        activity_otc_screening_region_type_layout.setOnClickListener {
            OTCChangePaymentActivity.newIntent(this, 2,symbolOpen)
        }
    }


    /**
     * 重置数据
     */
    fun resetData(){
        // Restores both the labels and both halves of every pair so the state matches a fresh
        // screen; symbolOpen is kept as it was.
        activity_otc_screening_edittext.setText("")
        activity_otc_screening_pay_type.text = getString(R.string.otc_choose_pay_way)
        activity_otc_screening_currency_type.text = getString(R.string.otc_CNY)
        activity_otc_screening_region_type.text = getString(R.string.otc_choose_contry)
        payment = ""
        payCoin = getString(R.string.otc_CNY)
        numberCode = ""

        payCoinKey = "CNY"
        paymentKey = ""
        numberCodeKey = ""
    }

    /**
     * 赋值
     */
   fun setdata(){
       // An empty text shows the prompt string instead; after choosing the all entry, payment is
       // empty, so the pay row shows otc_choose_pay_way in gray.
       activity_otc_screening_pay_type.text = if (payment == "") getString(R.string.otc_choose_pay_way) else payment
       activity_otc_screening_currency_type.text = if (payCoin == "") getString(R.string.otc_CNY) else payCoin

       activity_otc_screening_region_type.text = if (numberCode == "") getString(R.string.otc_choose_contry) else numberCode
       // A chosen value is drawn in otc_screening_text, and the prompt in gray.
       if (!TextUtils.isEmpty(payment)){
           activity_otc_screening_pay_type.setTextColor(ContextCompat.getColor(this, R.color.otc_screening_text))
       }else{
           activity_otc_screening_pay_type.setTextColor(ContextCompat.getColor(this, R.color.gray))
       }
       if (!TextUtils.isEmpty(numberCode)){
           activity_otc_screening_region_type.setTextColor(ContextCompat.getColor(this, R.color.otc_screening_text))
       }else{
           activity_otc_screening_region_type.setTextColor(ContextCompat.getColor(this, R.color.gray))
       }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with request code 9528 and RESULT_OK change state; a cancelled picker
        // leaves all choices as they were.
        if (requestCode == OTCChangePaymentActivity.REQUEST_CODE
            && resultCode == Activity.RESULT_OK) {
            chooseItem = data?.getIntExtra("choose_item", 0)!!
            when (chooseItem) {
                0 -> {
                    payment = data?.getStringExtra("choose_payment") ?: ""
                    paymentKey = data?.getStringExtra("choose_payment_key") ?: ""
                    // Choosing the otc_all entry clears both text and key, so all is treated the
                    // same as no filter.
                    if (payment == getString(R.string.otc_all)){
                        payment = ""
                        paymentKey = ""
                    }
                }

                1 -> {
                    // No check for the all entry here: whatever the picker returns for the
                    // currency is kept.
                    payCoin = data?.getStringExtra("choose_payment") ?: ""
                    payCoinKey = data?.getStringExtra("choose_payment_key") ?: ""
                }

                2 -> {
                    numberCode = data?.getStringExtra("choose_payment") ?: ""
                    numberCodeKey =data?.getStringExtra("choose_payment_key") ?: ""
                    if (numberCode == getString(R.string.otc_all)){
                        numberCode = ""
                        numberCodeKey = ""
                    }
                }
                else -> {
                }
            }
            // Read for every accepted result whatever chooseItem is, defaulting to 0 when missing.
            symbolOpen = data?.getIntExtra("symbol_open", 0)!!
        }

    }
}
