/*
 * Keeps the list of accounts in step with the server: onResume fetches it when logged in, and a
 * successful add clears the form and fetches it again. The add form takes the type from a radio
 * group and shows the bank fields only for bank transfer. It checks that name and account are
 * filled, then sends the type's key to addPayment4OTC. `payments` is the adapter's backing list
 * and is refilled in place on every fetch.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.bean.PaymentBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_payment_method.*

/**
 * The user's own OTC receiving accounts (a row opens PaymentInfoActivity) and the form that adds one:
 * Alipay, WeChat Pay or bank transfer (with bank name and bank of deposit).
 */
class PaymentMethodActivity : NewBaseActivity() {

    // These keys are sent as the payment type. BANK also decides whether the bank fields are read.
    companion object {
        const val ALIPAY = "otc.payment.alipay"
        const val WXPAY = "otc.payment.wxpay"
        const val BANK = "otc.payment.domestic.bank.transfer"

        fun enter2(context: Context) {
            context.startActivity(Intent(context, PaymentMethodActivity::class.java))
        }
    }

    private val payments = ArrayList<PaymentBean>()
    private lateinit var adapter: BaseQuickAdapter<PaymentBean, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_method)
        adapter = object : BaseQuickAdapter<PaymentBean, BaseViewHolder>(R.layout.item_otc_payment_method, payments) {
            override fun convert(helper: BaseViewHolder?, item: PaymentBean?) {
                GlideUtils.loadImage(mContext, item?.icon, helper?.getView(R.id.iv_payment_icon))
                helper?.setText(R.id.tv_payment_title, item?.title)
                helper?.setText(R.id.tv_payment_user, item?.userName)
                helper?.setText(R.id.tv_payment_account, item?.account)
            }
        }
        rv_payment_list.layoutManager = LinearLayoutManager(this)
        rv_payment_list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            PaymentInfoActivity.enter2(this, payments[position])
        }
        // Choosing Alipay or WeChat Pay only hides the bank fields; their text stays in the views
        // but is not sent.
        rg_payment_type.setOnCheckedChangeListener { _, checkedId ->
            ll_payment_bank.visibility = if (checkedId == R.id.rb_bank) View.VISIBLE else View.GONE
        }
        btn_add_payment.setOnClickListener { addPayment() }
    }

    override fun onResume() {
        super.onResume()
        if (LoginManager.getInstance().isLogined) {
            getUserPayment4OTC()
        }
    }

    private fun getUserPayment4OTC() {
        HttpClient.instance.getUserPayment4OTC("1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<PaymentBean>>() {
                override fun onHandleSuccess(t: ArrayList<PaymentBean>?) {
                    // Clearing before addAll stops repeated fetches from duplicating rows; a null
                    // list leaves it empty.
                    payments.clear()
                    t?.let { payments.addAll(it) }
                    adapter.notifyDataSetChanged()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }

    private fun addPayment() {
        // If no radio button is checked, the method shows a toast and returns before any field is
        // read.
        val payment = when (rg_payment_type.checkedRadioButtonId) {
            R.id.rb_alipay -> ALIPAY
            R.id.rb_wxpay -> WXPAY
            R.id.rb_bank -> BANK
            else -> {
                ToastUtils.showToast(getString(R.string.otc_choose_pay_way))
                return
            }
        }
        val userName = et_payment_user_name.text.toString().trim()
        val account = et_payment_account.text.toString().trim()
        // Only name and account are checked for being filled.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(account)) {
            ToastUtils.showToast(getString(R.string.otc_payment_fill_in))
            return
        }
        // For Alipay and WeChat Pay both bank values go out as empty strings, whatever the hidden
        // views hold.
        val bankName = if (payment == BANK) et_payment_bank_name.text.toString().trim() else ""
        val bankOfDeposit = if (payment == BANK) et_payment_bank_deposit.text.toString().trim() else ""
        // Both callbacks below cancel this dialog.
        showProgressDialog()
        HttpClient.instance.addPayment4OTC(payment, userName, account, bankName, bankOfDeposit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    // All four fields are cleared, the bank ones included; the radio choice is
                    // kept for the next entry.
                    et_payment_user_name.setText("")
                    et_payment_account.setText("")
                    et_payment_bank_name.setText("")
                    et_payment_bank_deposit.setText("")
                    // The list is fetched again instead of adding a row locally, so it shows what
                    // the server stored.
                    getUserPayment4OTC()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    // On failure the form keeps what was typed, so the user can send it again.
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }
}
