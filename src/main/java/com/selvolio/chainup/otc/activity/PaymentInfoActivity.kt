/*
 * Shows one payment method that enter2 passes in as a Parcelable PaymentBean extra. initView reads
 * the bean, loads its icon and title, then branches on its payment key. WeChat and Alipay show the
 * user name, the account and the QR code area. Domestic bank transfer shows the bank name and the
 * deposit bank, and hides the QR area. Any other key leaves the layout as it is.
 */
package com.selvolio.chainup.otc.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.otc.bean.PaymentBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.GlideUtils

import kotlinx.android.synthetic.main.activity_payment_info.*

class PaymentInfoActivity : NewBaseActivity() {

    lateinit var context: Context

    var paymentBean: PaymentBean? = null
    // Starts as the ALIPAY type value 1. initView branches on the bean's payment string, not on
    // this field.
    var payment = ALIPAY

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_info)
        context = this
        initView()
    }


    // Private constants are exposed through getters; the type values are 1 for Alipay, 2 for
    // WeChat Pay and 3 for bank transfer.
    companion object {

        private const val PAYMENT_KEY = "payment"

        val PAYMENT: String
            get() = this.PAYMENT_KEY


        private const val ALIPAY_TYPE = 1

        val ALIPAY: Int
            get() = this.ALIPAY_TYPE


        private const val WECHATPAY_TYPE = 2

        val WECHATPAY: Int
            get() = this.WECHATPAY_TYPE


        private const val BANKPAY_TYPE = 3

        val BANKPAY: Int
            get() = this.BANKPAY_TYPE

        /**
         * The extra key is PAYMENT, the same key initView uses to read the bean back.
         */
        fun enter2(context: Context, payment: PaymentBean) {
            val intent = Intent(context, PaymentInfoActivity::class.java)
            intent.putExtra(PAYMENT, payment)
            context.startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    fun initView(){
        paymentBean = if (intent != null) intent.getParcelableExtra(PAYMENT) else null
        GlideUtils.loadImage(context, paymentBean?.icon, iv_pay_icon)
        tv_payment.text = paymentBean?.title.toString()

        // Passes the bean's qrcodeImg to ShowImageActivity when the QR image is tapped.
        iv_pay_qrcodeImg.setOnClickListener {
            ShowImageActivity.enter2(context, paymentBean?.qrcodeImg!!)
        }
        when (paymentBean?.payment) {
            "otc.payment.wxpay" -> {
                tv_username.text = paymentBean?.userName
                tv_account_title.text = getString(R.string.otc_wx_a)
                tv_pay_account.text = paymentBean?.account
                ll_bank4deposit.visibility = View.GONE
                rl_pay_qrcode.visibility = View.VISIBLE
            }
            "otc.payment.alipay" -> {
                tv_username.text = paymentBean?.userName
                tv_account_title.text = getString(R.string.otc_alipay)
                tv_pay_account.text = paymentBean?.account
                ll_bank4deposit.visibility = View.GONE
                rl_pay_qrcode.visibility = View.VISIBLE
            }
            "otc.payment.domestic.bank.transfer" -> {
                tv_username.text = paymentBean?.userName
                tv_account_title.text = getString(R.string.otc_bank_name)
                tv_pay_account.text = paymentBean?.bankName
                ll_bank4deposit.visibility = View.VISIBLE
                tv_bank4deposit.text = paymentBean?.bankOfDeposit
                rl_pay_qrcode.visibility = View.GONE
            }
        }
    }

}
