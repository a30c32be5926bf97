/*
 * Runs an OTC sell screen for one advert: loads the ad's detail and the user's own payment methods
 * on every resume, fills in price and limits, and links the coin-amount and cash-amount fields so
 * typing in one recomputes the other. Each amount watcher detaches the opposite watcher while it
 * writes the other field, and re-attaches it in afterTextChanged. A handler-driven countdown of
 * countTotalTime seconds closes the screen at zero. On confirm, the inputs and the chosen payment
 * account are checked and sent as a sell order. A reply carrying a sequence opens
 * SellPlaceOrderActivity.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.DecimalDigitsInputFilter
import com.selvolio.chainup.otc.bean.OTCADDetailBean
import com.selvolio.chainup.otc.bean.PaymentBean
import com.selvolio.chainup.otc.bean.TempPayBean
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sell.*

class SellActivity : NewBaseActivity() {
    // Seconds left on the countdown, lowered by one on each tick of runnable.
    var countTotalTime = 60
    lateinit var context: Context
    // Stays -1 until getADDetail4OTC reads the id from the intent; it is sent as the advert id
    // when the order is placed.
    var advertID = -1
    // The user's own payment methods, appended by getMyPayment4OTC; initView uses them to filter
    // the ad's payment methods.
    var myPaymentKeys = ArrayList<TempPayBean>()
    // The ad's payment methods that also appear in myPaymentKeys; initView clears and rebuilds it
    // on each detail load.
    var ordersPaymentKeys = ArrayList<TempPayBean>()
    // Holds at most one entry, the payment last picked in choosePayment; confirm refuses to submit
    // while it is empty.
    var changePaymentKeys = ArrayList<TempPayBean>()
    var handler = Handler()
    // Both watchers are kept in fields so each can detach and re-attach the other, which stops the
    // two fields from rewriting each other in a loop.
    var symbolTextWatcher: TextWatcher? = null
    var cashTextWatcher: TextWatcher? = null

    companion object {
        val ADVERTID = "advertId"
        /**
         * Starts the screen with the advert id stored under ADVERTID.
         */
        fun enter2(context: Context, advertID: Int) {
            val intent = Intent(context, SellActivity::class.java)
            intent.putExtra(ADVERTID, advertID)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell)
        context = this
        // This placeholder listener opens the order screen without data; initView replaces it with
        // the validating listener once the detail has loaded.
        btn_confirm.setOnClickListener {
            startActivity(Intent(context, SellPlaceOrderActivity::class.java))
        }
        btn_cancel.setOnClickListener {
            finish()
        }
    }

    // The last positive countdown value, saved by runnable so that onResume can restart the
    // countdown from there rather than from 60.
    var countRemainingTime = 0
    // Fills the screen from an ad detail; a null bean returns early and leaves every view
    // unchanged.
    fun initView(bean: OTCADDetailBean?) {
        if (null == bean) {
            return
        }
        ordersPaymentKeys.clear()
        // Each resume loads the detail again: the previous load's watchers go first, or the two sets
        // would keep answering each other's writes.
        et_symbol_amount.removeTextChangedListener(symbolTextWatcher)
        et_cash_amount.removeTextChangedListener(cashTextWatcher)
        var showPrecisionAmount = PublicInfoManager.getInstance().getCoinShowPrecision(bean.coin)//数量精度
        var showPrecisionTotal = RateManager.getCoinPrecision()//总价总额精度
        v_title.setTitle(getString(R.string.otc_sell) + bean?.coin)
        GlideUtils.loadCoinIcon(context, bean?.coin, iv_coin)
        tv_price.text = getString(R.string.otc_price) + "${bean.price} ${bean.payCoin}"
        tv_limit.text = "${bean.minTrade}-${bean.maxTrade}" + bean.payCoin
        // Largest coin amount the cash limit allows, maxTrade divided by price at the coin's show
        // precision; for example, maxTrade 1000 at price 5 gives 200.
        var maxVolume =
            BigDecimalUtils.div("${bean.maxTrade}", "${bean.price}", showPrecisionAmount)
        et_symbol_amount.hint = getString(R.string.otc_can_sell) + maxVolume
        tv_coin.text = bean.coin
        et_cash_amount.hint = getString(R.string.otc_can_sell) + "${bean.maxTrade}"
        tv_cash.text = bean.payCoin
        // Records which field the user last typed in, "volume" for the coin field or "price" for
        // the cash field, and is sent as the order type.
        var curType = "price"
        // Fills both fields with the maxima, detaching both watchers first so neither value is
        // recomputed from the other; curType is left as it was.
        btn_all.setOnClickListener { _ ->
            et_cash_amount.removeTextChangedListener(cashTextWatcher)
            et_symbol_amount.removeTextChangedListener(symbolTextWatcher)
            et_cash_amount.setText("${bean.maxTrade}")
            et_symbol_amount.setText("${maxVolume}")
            et_cash_amount.addTextChangedListener(cashTextWatcher)
            et_symbol_amount.addTextChangedListener(symbolTextWatcher)
            if (!TextUtils.isEmpty(et_symbol_amount.text.toString().trim())) {
                if (!TextUtils.isEmpty(et_cash_amount.text.toString().trim())) {
                    btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_able)
                    btn_confirm.isEnabled = true
                    return@setOnClickListener
                }
            }
            btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
            btn_confirm.isEnabled = false
        }
        symbolTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                et_cash_amount.addTextChangedListener(cashTextWatcher)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Recomputes cash as amount × price at the pay coin's precision, for example 2 × 6.5
            // gives 13. The cash watcher is detached first so that this setText does not divide
            // the value back into this field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_cash_amount.removeTextChangedListener(cashTextWatcher)
                if (!TextUtils.isEmpty(s)) {
                    var total = BigDecimalUtils.mul(
                        "$s",
                        "${bean.price}",
                        PublicInfoManager.getInstance().getCoinShowPrecision(bean.payCoin)
                    )
                    et_cash_amount.setText(total.toPlainString())
                } else {
                    et_cash_amount.setText("")
                }
                curType = "volume"
                // The confirm button is enabled only when both fields hold non-blank text; any
                // other state disables it.
                if (!TextUtils.isEmpty(et_symbol_amount.text.toString().trim())) {
                    if (!TextUtils.isEmpty(et_cash_amount.text.toString().trim())) {
                        btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_able)
                        btn_confirm.isEnabled = true
                        return
                    }
                }
                btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                btn_confirm.isEnabled = false
            }
        }
        et_symbol_amount.addTextChangedListener(symbolTextWatcher)
        var amountPri = PublicInfoManager.getInstance().getCoinShowPrecision(bean.coin)
        // Limits typed coin amounts to the coin's show precision, and the cash field below to the
        // rate precision.
        et_symbol_amount.filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(amountPri))
        cashTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                et_symbol_amount.addTextChangedListener(symbolTextWatcher)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Mirror of the coin watcher: it divides cash by price at the coin precision, so 13 at
            // price 6.5 gives 2.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                et_symbol_amount.removeTextChangedListener(symbolTextWatcher)
                if (!TextUtils.isEmpty("$s"))
                    et_symbol_amount.setText(
                        BigDecimalUtils.div("$s", "${bean.price}", PublicInfoManager.getInstance()
                            .getCoinShowPrecision(bean.coin)).toPlainString()
                    )
                else
                    et_symbol_amount.setText("")

                curType = "price"
                if (!TextUtils.isEmpty(et_symbol_amount.text.toString().trim())) {
                    if (!TextUtils.isEmpty(et_cash_amount.text.toString().trim())) {
                        btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_able)
                        btn_confirm.isEnabled = true
                        return
                    }
                }
                btn_confirm.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                btn_confirm.isEnabled = false
            }
        }
        et_cash_amount.addTextChangedListener(cashTextWatcher)
        et_cash_amount.filters =
            arrayOf<InputFilter>(DecimalDigitsInputFilter(showPrecisionTotal))

        //初始化支付方式

        var hasPayCounter = bean.payments!!.size
        for (i in 0 until hasPayCounter){
            // The payments!! above throws if the ad has no payment list; each entry is copied into
            // a TempPayBean so it can be compared with the user's own methods.
            ordersPaymentKeys.add(TempPayBean(bean.payments!![i].title, bean.payments!![i].key, bean.payments!![i].icon))
        }
        // Keeps only the ad's methods that equal an entry in myPaymentKeys, which
        // getMyPayment4OTC fills before it asks for the detail.
        ordersPaymentKeys.retainAll(myPaymentKeys)

        var curPayment = 0
        tv_payment.visibility = View.VISIBLE
        iv_payment.visibility = View.GONE
        // The sheet's pick lands in changePaymentKeys, which the confirm listener below sends.
        tv_switch_payment.setOnClickListener {
            curPayment = choosePayment(ordersPaymentKeys)
        }
        // Loads the first ad payment icon into iv_payment while that view is still hidden;
        // choosePayment shows it once a payment is picked.
        if (curPayment < hasPayCounter) {
            GlideUtils.loadImage(context, bean.payments!![curPayment].icon, iv_payment)
        }

        initPayments(bean)

        // Starts the countdown tick one second from now, in place of one that onResume posted, so
        // a single tick runs each second.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 1000)
        btn_confirm.setOnClickListener {
            if (TextUtils.isEmpty(et_asset_pwd.text.toString().trim())) {
                ToastUtils.showToast(getString(R.string.otc_input_pwd))
                return@setOnClickListener
            }
            var volume = et_symbol_amount.text.toString().trim()
            var totalPrice = et_cash_amount.text.toString()
            // Checks the cash total against the ad's limits using BigDecimalUtils.compareTo
            // results of -1 and 1; with minTrade 100, a total of 99 is rejected as below the
            // minimum.
            if (BigDecimalUtils.compareTo(totalPrice, "${bean.minTrade}") == -1) {
                ToastUtils.showToast(getString(R.string.otc_single_min))
                return@setOnClickListener
            } else if (BigDecimalUtils.compareTo(totalPrice, "${bean.maxTrade}") == 1) {
                ToastUtils.showToast(getString(R.string.otc_single_max))
                return@setOnClickListener
            }
            // Requires a picked payment whose account is non-empty.
            if (changePaymentKeys.size == 0 || TextUtils.isEmpty(
                    changePaymentKeys[0].account
                )
            ) {
                ToastUtils.showToast(getString(R.string.otc_choose_pay_way))
                return@setOnClickListener
            }
            sellOrderEnd4OTC(
                advertID.toString(),
                volume,
                "${bean.price}",
                totalPrice,
                changePaymentKeys[0].account,
                et_asset_pwd.text.toString(),
                curType
            )
        }
    }

    // Shows up to three of the ad's payment icons; lists longer than three show only the first
    // three. A null list would fall to the else branch, but in initView's flow payments!! has
    // already run.
    private fun initPayments(item: OTCADDetailBean?) {
        val payments = item?.payments
        when (payments?.size) {
            0 -> {
                iv_pay_1st.visibility = View.GONE
                iv_pay_2nd.visibility = View.GONE
                iv_pay_3rd.visibility = View.GONE
            }
            1 -> {
                iv_pay_1st.visibility = View.VISIBLE
                iv_pay_2nd.visibility = View.GONE
                iv_pay_3rd.visibility = View.GONE

                GlideUtils.loadImage(context, payments[0].icon, iv_pay_1st)
            }
            2 -> {
                iv_pay_1st.visibility = View.VISIBLE
                iv_pay_2nd.visibility = View.VISIBLE
                iv_pay_3rd.visibility = View.GONE

                GlideUtils.loadImage(context, payments[0].icon, iv_pay_1st)
                GlideUtils.loadImage(context, payments[1].icon, iv_pay_2nd)
            }
            else -> {
                iv_pay_1st.visibility = View.VISIBLE
                iv_pay_2nd.visibility = View.VISIBLE
                iv_pay_3rd.visibility = View.VISIBLE

                GlideUtils.loadImage(context, payments?.get(0)?.icon, iv_pay_1st)
                GlideUtils.loadImage(context, payments?.get(1)?.icon, iv_pay_2nd)
                GlideUtils.loadImage(context, payments?.get(2)?.icon, iv_pay_3rd)
            }
        }
    }

    // Reads the advert id from the intent, fetches the ad detail on the IO scheduler and hands the
    // result to initView on the main thread; on error it only shows the message.
    private fun getADDetail4OTC() {
        showProgressDialog()
        advertID = intent?.getIntExtra(BuyActivity.ADVERTID, -1)!!
        HttpClient.instance.getADDetail4OTC("$advertID")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCADDetailBean>() {
                override fun onHandleSuccess(t: OTCADDetailBean?) {
                    cancelProgressDialog()
                    initView(t)

                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    // The string templates turn any null argument into the text "null" before it is sent.
    private fun sellOrderEnd4OTC(
        advertId: String?,
        volume: String?, price: String?, totalPrice: String?, payment: String?, capitalPwd: String?
        , type: String?
    ) {
        showProgressDialog()
        HttpClient.instance.sellOrderEnd4OTC(
            advertId = "$advertId", volume = "$volume", price = "$price", totalPrice = "$totalPrice", payment = "$payment", capitalPword = "$capitalPwd"
            , type = "$type"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    cancelProgressDialog()
                    // Only a reply holding "sequence" moves on to the order screen and closes this
                    // one; any other success reply just dismisses the progress dialog.
                    if (t!!.has("sequence")) {
                        var sequence = t.get("sequence").asString
                        SellPlaceOrderActivity.enter2(context, sequence)
                        finish()
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    // One countdown tick: for example, 60 becomes 59 and the button shows "59s" plus the cancel
    // text. The tick reposts itself every second while the count is above zero, and closes the
    // screen when the count reaches zero.
    var runnable = object : Runnable {
        override fun run() {
            countTotalTime -= 1
            // Clamps the count so a tick after zero cannot make it negative.
            if (countTotalTime == -1) countTotalTime = 0
            // formatLongToTimeStr returns only two-digit seconds with no colon, so element 0 is
            // the whole string.
            val timeStrArr = formatLongToTimeStr(countTotalTime.toLong()).split(":")
            try {
                btn_cancel.text = "${timeStrArr[0]}s ${getString(R.string.otc_cancel)}"
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (countTotalTime > 0) {
                countRemainingTime = countTotalTime
                handler.postDelayed(this, 1000)
            } else {
                btn_cancel.text = "60s ${getString(R.string.otc_cancel)}"
                finish()
            }
        }
    }

    // Shows a bottom sheet of payment titles plus a final cancel entry and stores the pick in
    // changePaymentKeys. With more than two methods, the list position maps straight to the index.
    // With two or fewer, an add-payment entry comes first and shifts every title by one.
    fun choosePayment(ordersPaymentKeys: ArrayList<TempPayBean>): Int {
        val stringList = ArrayList<String>()
        var curPayment = 0
        if (ordersPaymentKeys.size > 2) {
            for (item in ordersPaymentKeys) {
                stringList.add(item.title)
            }
        } else {
            stringList.add(getString(R.string.otc_add_shou_way))
            for (item in ordersPaymentKeys) {
                stringList.add(item.title)
            }
        }
        stringList.add(getString(R.string.otc_cancel))
        DialogUtil.showBottomDialog(
            context,
            stringList,
            object : DialogUtil.ConfirmListener {
                // The last position is cancel in both layouts and changes nothing.
                override fun click(pos: Int) {
                    if (ordersPaymentKeys.size > 2) {
                        if (pos != stringList.size-1) {
                            curPayment = pos
                            if (changePaymentKeys.size > 0) {
                                changePaymentKeys.clear()
                                changePaymentKeys.add(ordersPaymentKeys[curPayment])
                            } else
                                changePaymentKeys.add(ordersPaymentKeys[curPayment])
                            if (ordersPaymentKeys.isNotEmpty()){
                                tv_payment.visibility = View.VISIBLE
                                iv_payment.visibility = View.VISIBLE

                                GlideUtils.loadImage(context, ordersPaymentKeys[curPayment].icon, iv_payment)
                            }else{
                                tv_payment.visibility = View.GONE
                                iv_payment.visibility = View.GONE
                            }
                        }
                    } else {
                        // For example, with methods A and B the list is [add, A, B, cancel]:
                        // position 0 opens the payment screen, and position 2 stores
                        // ordersPaymentKeys[1]. curPayment keeps the shifted value 2.
                        if (pos != stringList.size-1) {
                            if (pos == 0) {
                                OTCChangePaymentActivity.newIntent(context)
                            } else {
                                curPayment = pos
                                if (changePaymentKeys.size > 0) {
                                    changePaymentKeys.clear()
                                    changePaymentKeys.add(ordersPaymentKeys[curPayment - 1])
                                } else
                                    changePaymentKeys.add(ordersPaymentKeys[curPayment - 1])
                                if (ordersPaymentKeys.isNotEmpty()){
                                    tv_payment.visibility = View.VISIBLE
                                    iv_payment.visibility = View.VISIBLE
                                    GlideUtils.loadImage(context, ordersPaymentKeys[curPayment - 1].icon, iv_payment)
                                }else{
                                    tv_payment.visibility = View.GONE
                                    iv_payment.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
        )
        return curPayment
    }

    // Fetches the user's payment methods with the argument "1", appends them to myPaymentKeys and
    // then loads the ad detail, which is matched against them; t!! throws on a null success body.
    private fun getMyPayment4OTC() {
        showProgressDialog()
        HttpClient.instance.getUserPayment4OTC("1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<ArrayList<PaymentBean>>() {
                override fun onHandleSuccess(t: ArrayList<PaymentBean>?) {
                    cancelProgressDialog()
                    if (t!!.isNotEmpty()) {
                        for (item in t)
                            myPaymentKeys.add(TempPayBean(item.title, item.payment, item.icon))
                    }
                    getADDetail4OTC()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    // Reloads the payment methods and then the ad detail on every resume while logged in. A
    // countdown that was stopped by onPause resumes from its saved value.
    override fun onResume() {
        super.onResume()
        if (LoginManager.getInstance().isLogined) {
            getMyPayment4OTC()
        }
        if (countRemainingTime != 0) {
            countTotalTime = countRemainingTime
            handler.postDelayed(runnable, 1000)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while the screen is in the background so it cannot finish the
        // activity unseen; onDestroy does the same.
        handler.removeCallbacks(runnable)
    }

    // Pads seconds to two digits, so 5 gives "05" and 42 gives "42". It returns an empty string
    // once the activity is finishing or destroyed.
    fun formatLongToTimeStr(seconds: Long): String {
        var str: String = ""
        if (isFinishing || isDestroyed) return str
        var second: Int
        second = seconds.toInt()
        if (second < 10) {
            str += "0$second"
        } else
            str += second.toString() + ""
        return str
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
    }
}
