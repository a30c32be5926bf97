/*
 * Shows the seller's side of an OTC order. It reads the order id from the launching intent,
 * fetches the order detail, and renders the buyer, amounts, payment method and a set of panels
 * that depends on the order status. From there the seller can release coins with an asset
 * password, file or cancel a complaint, chat, or call the buyer. Every successful action calls
 * getOrderDetail4OTC again, so initView redraws from fresh data each time. A Handler runnable
 * counts the shared `time` field down once per second. While the status is 1, a one-minute Rx
 * interval polls the order until the status changes.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.meldebex.news.util.DateUtils
import com.meldebex.news.util.JsonUtils
import com.timmy.tdialog.TDialog
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.otc.bean.PaymentBean
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.GlideUtils
import com.selvolio.chainup.util.SystemUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_sell_place_order.*
import java.util.concurrent.TimeUnit
import kotlin.ranges.IntRange

/**
 * Every server request re-reads orderId from the intent, and initView may run many times. Any
 * listener or timer it sets up must therefore stay correct when it is set up again.
 */
class SellPlaceOrderActivity : NewBaseActivity() {
    lateinit var context: Context

    var handler = Handler()
    /**
     * This is true only while the last rendered status is 1. It decides whether the countdown
     * reaching zero closes the screen.
     */
    private var awaitingPayment = false
    /**
     * Remaining seconds of the order's time limit. initView writes it and the runnable decrements
     * it.
     */
    var time: Int = 0
    var orderId: String = ""
    private var disposables = CompositeDisposable()
    /**
     * Makes sure only the first initView call starts the countdown chain. Later refreshes only
     * overwrite `time`, and a chain that is still running picks up the new value.
     */
    private var firstTimed: Boolean = true
    /**
     * The hand-off to OTCOrderStateActivity that the last render in status 3, 8 or 9 posted.
     */
    private var toOrderState = Runnable {}

    companion object {
        /**
         * Starts this screen with the order id stored under the ORDERID extra key.
         */
        fun enter2(context: Context, orderId: String) {
            val intent = Intent(context, SellPlaceOrderActivity::class.java)
            intent.putExtra(getORDERID(), orderId)
            context.startActivity(intent)
        }

        fun getORDERID(): String = ORDERID
        private const val ORDERID: String = "orderId"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_place_order)
        context = this

        // onResume also runs right after onCreate, so a logged-in user triggers a second detail
        // request at launch.
        getOrderDetail4OTC()
    }

    override fun onResume() {
        super.onResume()
        if (LoginManager.getInstance().isLogined)
            getOrderDetail4OTC()
    }

    /**
     * A null detail leaves the screen untouched. Each call rebinds every click listener, so
     * handlers always see the latest orderDetail.
     */
    fun initView(orderDetail: OTCOrderDetailBean?) {
        if (orderDetail == null)
            return
        tv_buyer.text = orderDetail.buyer.otcNickName
        ly_buyer.setOnClickListener {
            DealerInfoActivity.enter2(context, orderDetail.buyer.uid)
        }
        tv_total_price.text = "${BigDecimalUtils.showSNormal(
                orderDetail
                        .totalPrice
                        .toString()
        )} ${RateManager.getLangCoin()}"
        tv_unit_price.text = "${BigDecimalUtils.showSNormal(orderDetail.price.toString())} ${orderDetail.paycoin}"
        tv_volume.text = "${BigDecimalUtils.showSNormal(orderDetail.volume.toString())} ${orderDetail.coin}"
        // The payment account arrives as a JSON string that is parsed into a PaymentBean. Title
        // and icon are then copied onto it so PaymentInfoActivity gets a complete bean. If parsing
        // yields null, null is passed on.
        val paymentBean = JsonUtils.jsonToBean(orderDetail.payment.account, PaymentBean::class.java)
        GlideUtils.loadImage(context, orderDetail.payment.icon, iv_pay_1st)
        tv_pay_1st.text = orderDetail.payment.title.toString()
        paymentBean?.title = orderDetail.payment.title.toString()
        paymentBean?.icon = orderDetail.payment.icon
        ly_pay_1st.setOnClickListener {
            PaymentInfoActivity.enter2(context, paymentBean)
        }
        var sequence = orderDetail.sequence
        // Shows the last six characters as the reference number. For example, "20190001234567"
        // gives "234567". This needs a sequence of at least six characters, because a shorter one
        // makes the start index negative.
        tv_ref_no.text = sequence?.substring(IntRange(sequence.length - 6, sequence.length - 1))
        tv_sequence.text = sequence
        // Reset first so that only the status-1 branch turns it back on.
        awaitingPayment = false
        handler.removeCallbacks(toOrderState)
        when (orderDetail.status) {
            1 -> {//初始订单（未付款）
                btn_sell.visibility = View.VISIBLE
                btn_sell.background = getDrawable(R.drawable.otc_bg_confirm_unable)
                btn_sell.isEnabled = false
                ll_ready_coin.visibility = View.GONE
                ll_wait_complain.visibility = View.GONE
                awaitingPayment = true
                tv_count_down.visibility = View.VISIBLE
                tv_state.text = getString(R.string.otc_waiting_payment)
                tv_state.setTextColor(ContextCompat.getColor(context, R.color.green))
                ll_complain_command.visibility = View.GONE
                // Only status 1 starts polling. Each refresh that still sees status 1 adds another
                // interval to disposables.
                getOrderStateEachMin()
            }
            // The release button shown here is btn_confirm_4_sell inside ll_ready_coin. btn_sell
            // is hidden, so its background change has no visible effect.
            2 -> {//已付款（未放币）
                btn_sell.visibility = View.GONE
                btn_sell.background = getDrawable(R.drawable.otc_bg_confirm_able)
                btn_confirm_4_sell.isEnabled = true
                ll_ready_coin.visibility = View.VISIBLE
                ll_wait_complain.visibility = View.GONE
                tv_count_down.visibility = View.GONE
                tv_state.text = getString(R.string.otc_wait_coin)
                tv_state.setTextColor(ContextCompat.getColor(context, R.color.white))
                ll_complain_command.visibility = View.GONE
            }
            3 -> {
                // Statuses 3, 8 and 9 show no panel changes. After 3 seconds the screen hands off
                // to OTCOrderStateActivity and finishes. Status 9 passes false for both flags,
                // while 3 and 8 pass true. Each render's hand-off takes the place of one an
                // earlier render posted, so the next screen opens once.
                handler.postDelayed(Runnable {
                    OTCOrderStateActivity.enter2(context, true, true, orderId)
                    finish()
                }.also { toOrderState = it }, 3000)
            }
            5 -> {//投诉中(用户按钮)
                btn_sell.visibility = View.GONE
                ll_ready_coin.visibility = View.GONE
                ll_wait_complain.visibility = View.VISIBLE
                tv_count_down.visibility = View.GONE
                tv_state.text = getString(R.string.otc_complaint_processing)
                tv_state.setTextColor(ContextCompat.getColor(context, R.color.white))
                ll_complain_command.visibility = View.VISIBLE
                tv_complainCommand.text = orderDetail.complainCommand
            }
            6 -> {//放币中(用户按钮)
                btn_sell.visibility = View.GONE
                ll_ready_coin.visibility = View.VISIBLE
                ll_wait_complain.visibility = View.GONE
                tv_count_down.visibility = View.GONE
                tv_state.text = getString(R.string.otc_wait_coin)
                tv_state.setTextColor(ContextCompat.getColor(context, R.color.white))
                ll_complain_command.visibility = View.GONE
            }
            8 -> {
                handler.postDelayed(Runnable {
                    OTCOrderStateActivity.enter2(context, true, true, orderId)
                    finish()
                }.also { toOrderState = it }, 3000)
            }
            9 -> {
                handler.postDelayed(Runnable {
                    OTCOrderStateActivity.enter2(context, false, false, orderId)
                    finish()
                }.also { toOrderState = it }, 3000)
            }
        }

        // The limit comes in milliseconds and the countdown works in whole seconds. For example,
        // 900000 ms becomes 900. Integer division drops any leftover fraction of a second.
        time = orderDetail.getLimitTime() / 1000 //秒
        if (firstTimed) {
            firstTimed = false
            // The first tick comes one second after the first detail load.
            handler.postDelayed(runnable, 1000)
        }
        tv_ctime.text = DateUtils.longToString("yyyy-MM-dd HH:mm:ss", orderDetail.ctime)
        btn_sell.text = "放币${orderDetail.coin}"
        // Both release buttons open the same password dialog.
        btn_sell.setOnClickListener {
            showPayCoinDialog()
        }
        btn_confirm_4_sell.setOnClickListener {
            showPayCoinDialog()
        }
        val todayTime = System.currentTimeMillis()
        // A zero payTime means the buyer has not paid, so complaints stay disabled.
        if (orderDetail.payTime != 0L) {
            //付款时间大于5分钟 才能投诉
            val isCanComplain = todayTime - 5 * 60 * 1000 - orderDetail.payTime > 0
            if (isCanComplain) {
                btn_complain.isEnabled = true
                btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_able)
            } else {
                btn_complain.isEnabled = false
                btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_unable)
            }
            btn_complain.setOnClickListener {
                OTCComplaintActivity.newIntent(context, orderId)
            }
        } else {
            btn_complain.isEnabled = false
            btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_unable)
        }
        iv_chat.setOnClickListener {
            // Opens chat with the buyer, passing the order's coin, total and a status label from
            // Utils.getOrderType.
            OTCIMActivity.newIntent(context, orderDetail.buyer.uid, orderDetail.sequence, orderDetail.coin, orderDetail.totalPrice.toString(), Utils.getOrderType(this@SellPlaceOrderActivity, orderDetail.status), orderDetail.paycoin, orderDetail.buyer.otcNickName)
        }
        iv_call_phone1.setOnClickListener {
            // Dials the country code and mobile number joined with no separator.
            SystemUtils.systemCallPhone(context, "${orderDetail.buyer.countryCode}${orderDetail.buyer.mobileNumber}")
        }
        iv_call_phone.setOnClickListener {
            SystemUtils.systemCallPhone(context, "${orderDetail.buyer.countryCode}${orderDetail.buyer.mobileNumber}")
        }

        //isComplainUser： 0 正常 1 投诉中
        if (orderDetail.isComplainUser == 1) {
            btn_cancel_complain.isEnabled = true
            btn_cancel_complain.setBackground(getDrawable(R.drawable.otc_bg_confirm_able))
            btn_contact_service.isEnabled = true
            btn_contact_service.setBackground(getDrawable(R.drawable.otc_bg_confirm_able))
        } else {
            btn_cancel_complain.isEnabled = false
            btn_cancel_complain.setBackground(getDrawable(R.drawable.otc_bg_confirm_unable))
            btn_contact_service.isEnabled = false
            btn_contact_service.setBackground(getDrawable(R.drawable.otc_bg_confirm_unable))
        }
        btn_contact_service.setOnClickListener {
            // Support chat is keyed by complainId instead of the buyer uid.
            OTCIMActivity.newIntent(context, orderDetail.complainId, orderDetail.coin, orderDetail.totalPrice.toString(), Utils.getOrderType(this@SellPlaceOrderActivity, orderDetail.status), orderDetail.paycoin)
        }
        btn_cancel_complain.setOnClickListener {
            cancelComplain4OTC()
        }

    }

    /**
     * Runs on the main-thread handler once a second. It shows minutes and seconds, and reposts
     * itself while time stays above zero. When it reaches zero during status 1, the activity
     * finishes.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            time -= 1
            // A refresh can set time to 0 before a tick. The decrement then gives -1, which is
            // clamped so the display reads "00" and "00".
            if (time == -1) {
                time = 0
            }
            val list = formatLongToTimeStr(time.toLong()).split(":")
            // While finishing, formatLongToTimeStr returns "". Splitting that gives a single
            // element, so list[1] throws, and the exception is caught here.
            try {
                tv_count_down.text = "${list[0]}${getString(R.string.otc_minutes)}${list[1]}${getString(R.string.otc_second)}"
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Once the chain stops at zero, firstTimed is already false, so later refreshes do not
            // restart it.
            if (time > 0) {
                handler.postDelayed(this, 1000)
            } else {
                if (awaitingPayment) {
                    finish()
                }
            }
        }
    }

    /**
     * Turns seconds into a zero-padded "MM:SS" string. For example, 125 gives minute 2 and second
     * 5, so "02:05". 45 gives "00:45", and 6000 gives "100:00", because minutes are not capped.
     */
    fun formatLongToTimeStr(seconds: Long): String {
        // Returns an empty string once the activity is finishing or destroyed, which the
        // runnable's try block absorbs.
        if (isFinishing || isDestroyed) {
            return ""
        }
        var minute = 0
        var second = seconds.toInt()
        if (second >= 60) {
            minute = second / 60
            second %= 60
        }
        var str = if (minute < 10) {
            "0${minute}:"
        } else {
            "${minute}:"
        }
        if (second < 10) {
            str += "0${second}"
        } else {
            str += "${second}"
        }
        return str
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the status-polling intervals so no more ticks call loopOrderState.
        disposables.clear()
        // Removes any pending countdown tick so the runnable stops touching views, and a pending
        // hand-off so no screen opens after this one is gone.
        handler.removeCallbacks(runnable)
        handler.removeCallbacks(toOrderState)
    }

    private fun getOrderDetail4OTC() {
        // Reads the id under the key from BuyPlaceOrderActivity.getORDERID(). It throws
        // NullPointerException if the extra or the intent is absent.
        orderId = intent?.getStringExtra(BuyPlaceOrderActivity.getORDERID()) ?: throw NullPointerException()
        showProgressDialog()
        HttpClient.instance.getOrderDetail4OTC(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<OTCOrderDetailBean>() {
                    // Hides the progress dialog before rendering. initView ignores a null body.
                    override fun onHandleSuccess(t: OTCOrderDetailBean?) {
                        cancelProgressDialog()
                        initView(t)
                    }


                    // On failure the previous rendering stays on screen, and only the server
                    // message is toasted.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })
    }

    /**
     * Sends the asset password to confirm coin release. On success it re-fetches the detail so the
     * new status redraws the screen.
     */
    private fun confirmOrder2Seller4OTC(payPwd: String) {//确认收币
        orderId = intent?.getStringExtra(BuyPlaceOrderActivity.getORDERID()) ?: throw NullPointerException()
        showProgressDialog()
        HttpClient.instance.confirmOrder2Seller4OTC(orderId, payPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        cancelProgressDialog()
                        getOrderDetail4OTC()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })
    }

    private fun showPayCoinDialog() {
        // Captured by the dialog's listeners. The checkbox writes it and the confirm click reads
        // it, so each dialog starts unchecked.
        var isTurelyChecked = false

        // This requires that context is this AppCompatActivity, which onCreate guarantees.
        var fragmentManager = (context as AppCompatActivity).supportFragmentManager
        TDialog.Builder(fragmentManager)
                .setLayoutRes(R.layout.dialog_confirm_pay_coin_otc)
                .setScreenWidthAspect(context, 0.8f)
                .setGravity(Gravity.CENTER)
                .setDimAmount(0.8f)
                .setCancelableOutside(false)
                .setOnBindViewListener { viewHolder ->
                    // the user has to confirm the payment was received before releasing
                    viewHolder.getView<CheckBox>(R.id.cb_confirm_receipt)?.setOnCheckedChangeListener { _, isChecked ->
                        isTurelyChecked = isChecked
                    }
                }
                .addOnClickListener(R.id.btn_cancel, R.id.btn_confirm)
                .setOnViewClickListener { holder, view, tDialog ->
                    when (view.id) {
                        R.id.btn_cancel -> {
                            tDialog.dismiss()
                        }
                        R.id.btn_confirm -> {
                            // Skips the confirm click when the activity is closing, leaving the
                            // request unsent.
                            if (isFinishing || isDestroyed) {
                                return@setOnViewClickListener
                            }
                            // The password is read only after the receipt checkbox is ticked.
                            // Otherwise a toast asks for confirmation and the dialog still closes.
                            if (isTurelyChecked) {
                                if (holder.getView<View>(R.id.et_asset_pwd) == null)
                                    return@setOnViewClickListener
                                // A blank or whitespace-only password returns before dismiss, so
                                // the dialog stays open for the seller to type.
                                if (TextUtils.isEmpty((holder.getView<View>(R.id.et_asset_pwd) as EditText).text.toString().trim())) {
                                    ToastUtils.showToast(getString(R.string.hint_assets_pass_dialog))
                                    return@setOnViewClickListener
                                }
                                // The password is trimmed before sending, matching the emptiness
                                // check above.
                                confirmOrder2Seller4OTC((holder.getView<View>(R.id.et_asset_pwd) as EditText).text.toString().trim())
                            } else {
                                ToastUtils.showToast(getString(R.string.otc_confirm_receipt_payment))
                            }
                            tDialog.dismiss()
                        }
                    }
                }
                .create()
                .show()
    }

    /**
     * Withdraws the complaint for this order, then re-fetches the detail so the panels reflect the
     * new state.
     */
    private fun cancelComplain4OTC() {
        orderId = intent?.getStringExtra(BuyPlaceOrderActivity.getORDERID()) ?: throw NullPointerException()
        showProgressDialog()
        HttpClient.instance.cancelComplain4OTC(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        cancelProgressDialog()
                        getOrderDetail4OTC()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })
    }

    /**
     * Ticks immediately, then every minute. The subscription is added to disposables, so clearing
     * that set stops every poll at once.
     */
    private fun getOrderStateEachMin() {
        disposables.add(Observable.interval(0, 1, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(getObserver()))

    }

    /**
     * Each tick starts a status check. Errors and completion are ignored, and an error ends that
     * interval's stream.
     */
    fun getObserver(): DisposableObserver<Long> =
            object : DisposableObserver<Long>() {
                override fun onNext(value: Long) {
                    loopOrderState()
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {

                }

            }

    /**
     * Polls quietly without a progress dialog. Once the status has left 1 it stops polling and
     * redraws the screen for the new status.
     */
    fun loopOrderState() {
        orderId = intent?.getStringExtra(BuyPlaceOrderActivity.getORDERID()) ?: throw NullPointerException()
        HttpClient.instance.getOrderDetail4OTC(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<OTCOrderDetailBean>() {
                    override fun onHandleSuccess(t: OTCOrderDetailBean?) {
                        val orderStatus = t?.status
                        // Any status other than 1, or a missing body, clears all polling
                        // intervals. The countdown runnable keeps running, and the redraw clears
                        // awaitingPayment, so it no longer closes the screen.
                        if (orderStatus == null || orderStatus != 1) {
                            disposables.clear()
                            initView(t)
                        }
                    }

                    // A failed poll only toasts, and the interval keeps ticking.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)
                    }
                })
    }

}
