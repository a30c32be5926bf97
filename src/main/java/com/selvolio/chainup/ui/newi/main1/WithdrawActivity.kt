/*
 * Lets the user withdraw a single coin, set up from a FundCoinInfoBean passed in the launching
 * intent. onCreate loads the bean, then initView fills the labels, fee rules, default address and
 * the live real-amount preview, and initClickListener wires the buttons. Address picks and coin
 * picks come back through onActivityResult, which updates the views or reruns initView. The
 * confirm button checks the form and stores fee and amount in fields before it opens the
 * verification dialog, whose callback reads those fields to send the withdrawal request.
 */
package com.selvolio.chainup.ui.newi.main1

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.listener.OnBindViewListener
import com.timmy.tdialog.listener.OnViewClickListener
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.address.AddressBean
import com.selvolio.chainup.bean.fund.FundCoinInfoBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.otc.DecimalDigitsInputFilter
import com.selvolio.chainup.ui.dialog.ConfirmVerifyDialog
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ViewUtils
import com.selvolio.chainup.wedegit.ClearEditText
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.VerifyObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import android.support.v4.content.ContextCompat

class WithdrawActivity : NewBaseActivity() {

    lateinit var context: Context
    val TAG = WithdrawActivity::class.java.simpleName
    /**
     * Id of the chosen withdrawal address. It is set from the first saved address in initView or
     * from a picked address in onActivityResult, and is sent as a string to doWithdraw.
     */
    var addressId = 0

    /**
     * fee and amount are written only by the confirm click handler and read later by the verify
     * dialog callback, so that handler must run before showVerifyDialog.
     */
    var fee = ""
    var amount = ""
    var symbol = ""
    var tokenBase = ""
    var tagType = 0
    /**
     * True only when tagType is 2. In that case the submit check refuses an empty tag, while
     * tagType 1 shows the tag row but lets the tag be empty.
     */
    var isShowTag = false

    /**
     * Number of decimals allowed in the amount and fee inputs, applied through
     * DecimalDigitsInputFilter.
     */
    var coinPrecision = 0

    /**
     * Coin data behind every label and check. It is lateinit, so any use before onCreate assigns
     * it will throw.
     */
    lateinit var bean: FundCoinInfoBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_withdraw)
        // If the intent has no "bean" extra, onCreate returns here, before the layout's views are
        // filled and before any click listeners are set.
        var parcelableExtra: FundCoinInfoBean? = if (intent!!.getParcelableExtra<Parcelable>("bean") != null) {
            intent.getParcelableExtra<Parcelable>("bean") as FundCoinInfoBean
        } else {
            return
        }
        parcelableExtra?.let { bean = it }

        Log.d(TAG, "======CoinName:====" + bean.toString())
        initView()
        initClickListener()
    }

    /**
     * 提币详情
     */
    fun initView() {
        findViewById<TextView>(R.id.tv_coin_name_selected)?.run {
            this.text = bean.coinName
        }
        // 可用余额
        findViewById<TextView>(R.id.tv_available_balance)?.run {
            this.text = (BigDecimalUtils.showSNormal(bean.normalBalance) + " " + bean.coinName)
        }
        //文本提示 输入数量
        findViewById<ClearEditText>(R.id.et_amount)?.run {
            this.hint = getString(com.selvolio.chainup.R.string.toast_min_vol) + BigDecimalUtils.showSNormal(bean.withdrawMin.toString())
        }
        //币种名称
        findViewById<TextView>(R.id.tv_coin_name)?.run {
            this.text = bean.coinName
        }

        GlideUtils.loadCoinIcon(context, bean.coinName,findViewById<ImageView>(R.id.iv_coin))

        symbol = bean.coinName
        // tagType and tokenBase fall back to 0 and "" when the coin lookup gives null, and a
        // tagType of 0 hides the tag row.
        val coinByName = PublicInfoManager.getCoinByName(symbol)
        tokenBase = coinByName?.tokenBase ?: ""
        tagType = coinByName?.tagType ?: 0
        coinPrecision = PublicInfoManager.instance.getCoinShowPrecision(symbol)
        Log.d(TAG, "===coinPrecision:$coinPrecision====")
        // Tag types 1 and 2 show the tag row. Any other value hides it, although the default
        // address parsing below can show it again.
        if (tagType == 1 || tagType == 2) {
            findViewById<LinearLayout>(R.id.ly_tag)?.run {
                this.visibility = View.VISIBLE
            }
        } else {
            findViewById<LinearLayout>(R.id.ly_tag)?.run {
                this.visibility = View.GONE
            }
        }
        isShowTag = tagType == 2
        findViewById<ClearEditText>(R.id.et_fee)?.run {
            // The fee field starts at feeMin, so the default fee is always the lowest allowed one.
            this.setText(BigDecimalUtils.showSNormal(bean.feeMin))
        }
        // A fixed fee (feeMin equals feeMax) makes the field read-only, and it never gets the
        // decimal filter or the watcher. For example, with min and max both 0 the fee section is
        // hidden, and with both 0.01 it reads fee + "0.01" + coin.
        if (BigDecimalUtils.showDNormal(bean.feeMax) == BigDecimalUtils.showDNormal(bean.feeMin)) {
            findViewById<ClearEditText>(R.id.et_fee)?.run {
                this.isFocusableInTouchMode = false
                this.isFocusable = false
            }
            if (BigDecimalUtils.showDNormal(bean.feeMin) == 0.0) {
                findViewById<TextView>(R.id.tv_fee_section)?.run {
                    this.visibility = View.GONE
                }
            } else {
                findViewById<TextView>(R.id.tv_fee_section)?.run {
                    this.visibility = View.VISIBLE
                    this.text = getString(R.string.fee) + BigDecimalUtils.showSNormal(bean.feeMax) + bean.coinName
                }
            }
        } else {
            findViewById<ClearEditText>(R.id.et_fee)?.run {
                this.isFocusableInTouchMode = true
                this.isFocusable = true
            }
            // For a fee range such as 0.001 to 0.01 the section reads fee_section + "0.001~0.01" +
            // coin. The confirm handler reuses this same text as its out-of-range error.
            findViewById<TextView>(R.id.tv_fee_section)?.run {
                this.text = getString(R.string.fee_section) + BigDecimalUtils.showSNormal(bean.feeMin) + "~" + BigDecimalUtils.showSNormal(bean.feeMax) + bean.coinName
            }
//限制手续费小数位数
            findViewById<ClearEditText>(R.id.et_fee)?.run {
                this.setFilters(arrayOf<InputFilter>(DecimalDigitsInputFilter(coinPrecision)))
            }

            findViewById<ClearEditText>(R.id.et_fee)?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {
                    val fee = if (!TextUtils.isEmpty(p0.toString())) {
                        p0.toString().toDouble()
                    } else {
                        0.0
                    }
                    val amountText = findViewById<ClearEditText>(R.id.et_amount)?.text.toString()
                    val amountOrZero = if (TextUtils.isEmpty(amountText)) "0.0" else amountText
                    // Real amount equals the typed amount minus the typed fee, with an empty
                    // amount counted as 0.0. For example, amount 1.5 and fee 0.01 give 1.49.
                    var remainder = BigDecimalUtils.sub(amountOrZero, fee.toString()).toString()

                    // A negative result, such as amount 0.005 with fee 0.01, puts the red too-low
                    // message in place of the real amount.
                    if (remainder.toDouble() < 0) {
                        findViewById<TextView>(R.id.tv_real_amount)?.run {
                            this.setTextColor(ContextCompat.getColor(this@WithdrawActivity.context, R.color.red))
                            this.setText(getString(R.string.asset_withdraw_too_low))
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_real_amount)?.run {
                            this.setTextColor(ContextCompat.getColor(this@WithdrawActivity.context, R.color.main_font_color))
                            this.text = BigDecimalUtils.showSNormal(remainder) + bean.coinName
                        }
                    }
                }
            })

        }
        //默认显示第一个提币地址，地址与标签以"_"分隔
        if (!bean.withdrawAddressMap.isNullOrEmpty()) {
            // Only the first saved address is shown by default. Its id is copied into addressId
            // below even when its address text is empty.
            val data = bean.withdrawAddressMap.get(0).address
            if (!TextUtils.isEmpty(data)) {

                // A stored address such as "abc_123" splits into "abc" as the address and "123" as
                // the tag. With no underscore the tag row is hidden.
                val arrayAddress = data!!.split("_".toRegex()).toTypedArray()

                if (arrayAddress.size > 1) {
                    findViewById<LinearLayout>(R.id.ly_tag)?.run {
                        this.visibility = View.VISIBLE
                    }
                    findViewById<TextView>(R.id.tv_tag)?.run {
                        this.text = arrayAddress[1]
                    }
                } else {
                    findViewById<LinearLayout>(R.id.ly_tag)?.run {
                        this.visibility = View.GONE
                    }
                }
                findViewById<TextView>(R.id.tv_address)?.run {
                    this.text = arrayAddress[0]
                }
            }
            addressId = bean.withdrawAddressMap[0].id
        }
        //实际到帐数量
        findViewById<TextView>(R.id.tv_real_amount)?.run {
            // Initial preview of the real amount, worked out as withdrawMin minus feeMin with no
            // formatting and no negative check. For example, min 1 and fee 0.01 show "0.99" +
            // coin.
            val remainder = BigDecimalUtils.sub(bean.withdrawMin.toString(), bean.feeMin.toString()).toString()
            this.text = remainder + bean.coinName
        }

        findViewById<ClearEditText>(R.id.et_amount)?.run {
            // Amount input gets the same decimal limit as the fee, taken from the coin's display
            // precision.
            this.setFilters(arrayOf<InputFilter>(DecimalDigitsInputFilter(coinPrecision)))
        }

        findViewById<ClearEditText>(R.id.et_amount)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // An empty amount is treated as 0.0, which with a fee above zero shows the too-low
            // message.
            override fun afterTextChanged(p0: Editable?) {
                val inputAmount = if (!TextUtils.isEmpty(p0.toString())) {
                    p0.toString().toDouble()
                } else {
                    0.0
                }

                // Subtracts the value in the fee field (empty counted as 0), as the fee watcher
                // does.
                val fee = findViewById<ClearEditText>(R.id.et_fee)?.text.toString()
                var remainder = BigDecimalUtils.sub(inputAmount.toString(), if (TextUtils.isEmpty(fee)) "0" else fee).toString()

                if (remainder.toDouble() < 0) {
                    findViewById<TextView>(R.id.tv_real_amount)?.run {
                        this.setTextColor(ContextCompat.getColor(this@WithdrawActivity.context, R.color.red))
                        this.setText(getString(R.string.asset_withdraw_too_low))
                    }
                } else {
                    findViewById<TextView>(R.id.tv_real_amount)?.run {
                        this.setTextColor(ContextCompat.getColor(this@WithdrawActivity.context, R.color.main_font_color))
                        this.setText(BigDecimalUtils.showSNormal(remainder) + bean.coinName)
                    }
                }
            }

        })


    }

    private fun initClickListener() {

        //        提币教程
        findViewById<TextView>(R.id.btn_show_tips)?.setOnClickListener {
            showTipsDialog()
        }

        findViewById<ImageButton>(R.id.ib_back)?.setOnClickListener {
            finish()
        }
        //提币记录
        findViewById<ImageView>(R.id.iv_right2nd)?.run {
            this.setOnClickListener {
                // Both the icon and the right-hand text open the same CashFlowActivity record
                // list, filtered to "withdraw" and the current symbol.
                com.selvolio.chainup.ui.newi.CashFlowActivity.newIntent(this@WithdrawActivity, "withdraw", symbol)
            }
        }
        findViewById<TextView>(R.id.tv_righttext)?.run {
            this.setOnClickListener {
                com.selvolio.chainup.ui.newi.CashFlowActivity.newIntent(this@WithdrawActivity, "withdraw", symbol)
            }
        }

        //        选择地址
        findViewById<Button>(R.id.btn_select_address)?.setOnClickListener {
            // The picked address comes back through onActivityResult.
            WithdrawAddressActivity.enter4Result(this@WithdrawActivity, symbol)
        }
        // 全部提币
        findViewById<Button>(R.id.btn_all_amount)?.setOnClickListener {
            findViewById<ClearEditText>(R.id.et_amount)?.run {
                // Fills the amount field with the whole available balance. The watcher then
                // reacts, and the preview below is worked out again from normalBalance minus the
                // fee in the fee field.
                this.setText(bean.normalBalance)
            }
            val fee = findViewById<ClearEditText>(R.id.et_fee)?.text.toString()
            val remainder = BigDecimalUtils.sub(bean.normalBalance, if (TextUtils.isEmpty(fee)) "0" else fee).toString()
            if (remainder.toDouble() < 0) {
                findViewById<TextView>(R.id.tv_real_amount)?.run {
                    this.setTextColor(ContextCompat.getColor(this@WithdrawActivity.context, R.color.red))
                    this.setText(getString(R.string.asset_withdraw_too_low))
                }
            } else {
                findViewById<TextView>(R.id.tv_real_amount)?.run {
                    this.setTextColor(ContextCompat.getColor(this@WithdrawActivity.context, R.color.main_font_color))
                    this.text = BigDecimalUtils.showSNormal(remainder) + bean.coinName
                }
            }
        }


//        提交确认
        findViewById<Button>(R.id.btn_confirm_withdraw)?.setOnClickListener { v ->
            fee = findViewById<ClearEditText>(R.id.et_fee)?.text.toString()
            // The amount sent is read back from the real-amount label with the coin name stripped,
            // so it is the net figure after the fee, not the value typed in et_amount.
            amount = (findViewById<TextView>(R.id.tv_real_amount)?.text.toString().trim()).replace(bean.coinName, "")
            val sAmount = findViewById<ClearEditText>(R.id.et_amount)?.getText().toString().trim()
            val tag = findViewById<TextView>(R.id.tv_tag)?.getText().toString()
            symbol = findViewById<TextView>(R.id.tv_coin_name)?.text.toString()
            val address = findViewById<TextView>(R.id.tv_address).text.toString()
            val minAmount = bean.withdrawMin
            if (TextUtils.isEmpty(sAmount) || sAmount.toDouble() <= minAmount) {
                ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.subtitle_withdraw_min) + bean.withdrawMin, false)
                return@setOnClickListener
            }
            if (!TextUtils.isEmpty(bean.normalBalance) && sAmount.toDouble() > bean.normalBalance.toDouble()) {
                ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_withdraw_too_max), false)
                return@setOnClickListener
            }
            // Each check below that returns stops the submission. The tag is required only when
            // isShowTag is set.
            if (isShowTag && TextUtils.isEmpty(tag)) {
                ViewUtils.showSnackBar(findViewById<View>(R.id.v_container), getString(R.string.toast_no_tag), false)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(fee)) {
                ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_no_fee), false)
                return@setOnClickListener
            }
            // The fee must lie within [feeMin, feeMax] inclusive. For example, with the range
            // 0.001 to 0.01, a fee of 0.02 is refused and the fee section text is shown.
            if (fee.toDouble() > bean.feeMax || fee.toDouble() < bean.feeMin) {
                ViewUtils.showSnackBar(findViewById(R.id.v_container), findViewById<TextView>(R.id.tv_fee_section)?.text.toString(), false)
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(address)) {
                ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.toast_no_withdraw_address), false)
                return@setOnClickListener
            }
            // The real-amount label must hold a number (not the too-low message), and balance
            // minus fee minus the net amount must not be negative. For example, balance 10, fee
            // 0.01 and amount 9.995 leave -0.005, which is refused.
            if (amount.toDoubleOrNull() == null || BigDecimalUtils.sub(BigDecimalUtils.sub(bean.normalBalance, fee).toPlainString(), amount).toDouble().compareTo(0) == -1) {
                ViewUtils.showSnackBar(findViewById(R.id.v_container), getString(R.string.asset_withdraw_too_low), false)
                return@setOnClickListener
            }

            // This is reached only after every returning check has passed, and fee and amount are
            // already stored for the dialog callback.
            showVerifyDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Result holding an "address" parcelable. A value with an underscore is split into
                // address and tag in the same way as in initView.
                2088 -> {
                    val addressBean = data?.getParcelableExtra<AddressBean.Address>("address")
                    var address: String? = addressBean?.address
                    if (!TextUtils.isEmpty(address)) {
                        var array = address!!.split("_".toRegex()).toTypedArray()
                        if (array.size > 1) {
                            findViewById<LinearLayout>(R.id.ly_tag)?.run {
                                this.visibility = View.VISIBLE
                            }
                            findViewById<TextView>(R.id.tv_tag)?.run {
                                this.setText(array[1])
                            }
                        } else {
                            findViewById<LinearLayout>(R.id.ly_tag)?.run {
                                this.visibility = View.GONE
                            }
                        }
                        findViewById<TextView>(R.id.tv_address)?.run {
                            this.setText(array[0])
                        }
                    } else {
                        // With no address text the tag view is hidden, but tv_address keeps its
                        // earlier value. addressId is still replaced whenever the bean is not
                        // null.
                        findViewById<TextView>(R.id.tv_tag)?.run {
                            this.visibility = View.GONE
                        }
                    }
                    if (addressBean != null) {
                        addressId = addressBean.id
                    }

                }
                // Coin choice result. The "all coins" label becomes an empty symbol, and then the
                // bean is fetched again and initView redraws the whole form.
                2018 -> {
                    symbol = data?.getStringExtra("selected_coin") ?: ""
                    if (symbol == getString(com.selvolio.chainup.R.string.select_all_coin)) { //如果是全部，传空字符串
                        symbol = ""
                    }
                    bean = SymbolManager.instance.getFundCoinByName(symbol)
                    initView()
                }
            }
        }
    }

    private fun showVerifyDialog() {
        //操作类型
        var dialog = ConfirmVerifyDialog()
        // Not cancelable, so the dialog closes only through its own controls.
        dialog.isCancelable = false
        val bundle = Bundle()
        // Tells the shared verification dialog that it is confirming a crypto withdrawal.
        bundle.putInt("operationType", AppConstant.CRYPTO_WITHDRAW)
        dialog.arguments = bundle
        dialog.show(supportFragmentManager, "test")

        dialog.setConfirmVerifyListener(object : ConfirmVerifyDialog.ConfirmVerifyListener {
            override fun confirmCert(loginPwd: String?, smsCode: String?, googleCode: String?, emailCode: String?) {
                Log.d(TAG, "====smsCode ?===" + !smsCode.isNullOrEmpty() + "===Google ? ==" + !googleCode.isNullOrEmpty())
                // Sends addressId, fee, both codes, amount and symbol on the io scheduler and
                // handles the result on the main thread. smsCode and googleCode are forced
                // non-null, so a null code throws here.
                HttpClient.instance.doWithdraw(
                        addressId.toString(),
                        fee,
                        smsCode!!,
                        googleCode!!, amount, symbol).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : VerifyObserver<String>(this@WithdrawActivity) {
                            // On success a confirmation toast is shown and the screen closes.
                            override fun onHandleSuccess(data: String?) {
                                Toast.makeText(this@WithdrawActivity, getString(R.string.toast_confirm_withdraw), Toast.LENGTH_SHORT).show()
                                finish()
                            }
                        })
            }
        })

    }

    private fun showTipsDialog() {
        // Tips dialog at 80% of the screen width with a 0.8 dim. It closes on an outside tap or
        // when tv_know is tapped.
        TDialog.Builder(supportFragmentManager)
                .setLayoutRes(R.layout.dialog_show_eos_tips)
                .setScreenWidthAspect(context, 0.8f)
                .setGravity(Gravity.CENTER)
                .setDimAmount(0.8f)
                .setCancelableOutside(true)
                .setOnBindViewListener(OnBindViewListener { })
                .addOnClickListener(R.id.tv_know)
                // 点击“知道了”关闭弹窗
                .setOnViewClickListener(OnViewClickListener { _, view, tDialog ->
                    if (view.id == R.id.tv_know) {
                        tDialog.dismiss()
                    }
                })
                .create()
                .show()
    }
}
