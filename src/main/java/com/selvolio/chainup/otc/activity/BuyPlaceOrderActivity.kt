/*
 * Shows one OTC buy order, loaded by the id passed in the launching intent, and handles the
 * buyer's actions on it. getOrderDetail4OTC fetches the order and passes it to initView.
 * initView fills the views, picks a layout by status, starts a one-time countdown and wires the
 * buttons. The confirm-payment and cancel-complaint calls re-fetch when done, and cancel-order
 * leaves the screen. A Handler runnable counts time down once a second, and in statuses 2 and 6 an
 * RxJava interval re-queries the order every minute until onDestroy or a status change clears it.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.meldebex.news.util.JsonUtils
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.timmy.tdialog.listener.OnViewClickListener
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.bean.OTCOrderDetailBean
import com.selvolio.chainup.otc.bean.PaymentBean
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.SystemUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_place_order.*

class BuyPlaceOrderActivity : NewBaseActivity() {
    // True only while the rendered order is in status 1. When the countdown reaches zero, it
    // finishes the activity only if this is set.
    private var awaitingPayment = false
    lateinit var context: Context
    // Seconds left. initView seeds it from limitTime and runnable decrements it.
    var time = 0//倒计时时间
    // Every network call overwrites it from the ORDERID intent extra first, so after any call it
    // matches that extra.
    var orderId = ""
    companion object {
        const val ORDERID = "orderId"
        fun getORDERID(): String = ORDERID
        /**
         * Starts this screen for the given order id. The id is stored under ORDERID, and every
         * request reads it back with !!, so a launch without it fails on the first fetch.
         */
        fun  enter2(context: Context,orderId:String) {
            var intent = Intent(context, BuyPlaceOrderActivity::class.java)
            intent.putExtra(ORDERID,orderId)
            context.startActivity(intent)
        }
    }
    // 处理rxjava的Disposable的变量
    private var mdDisposable: Disposable? = null
    // Holds the polling interval subscriptions. clear() disposes all of them but leaves the
    // container usable, so polling can start again after a later render.
    private var disposables = CompositeDisposable() //rxjava2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_order)
        context = this
        // onResume also fetches when the user is logged in, so a fresh start can send two detail
        // requests. Each result re-renders the whole screen.
        getOrderDetail4OTC()
    }

    override fun onResume() {
        super.onResume()
        // Fetches again every time the screen comes back, so status changes made elsewhere, such
        // as in the complaint screen, are shown.
        if(LoginManager.getInstance().isLogined()) {
            getOrderDetail4OTC()
        }
    }

    // Renders an order and rebinds every listener. It runs after every fetch, so each status
    // branch must set visibility fully for that status. A null bean is ignored and the previous
    // rendering stays.
    fun initView(bean: OTCOrderDetailBean?) {
        if(bean == null) return
        tv_seller.text = bean.seller.otcNickName
        ly_buyer.setOnClickListener {
            DealerInfoActivity.enter2(context, bean.seller.uid)
        }
        tv_total_price.text =
            BigDecimalUtils.showSNormal(bean.totalPrice.toString()) +
                    " " + RateManager.getLangCoin()

        tv_unit_price.text = BigDecimalUtils.showSNormal(bean.price.toString()) +
                " " + bean.paycoin
        tv_volume.text = BigDecimalUtils.showSNormal(bean.volume.toString()) +
                " " + bean.coin
        // The payment's account field holds a JSON string that is parsed into PaymentBean.
        var paymentBean = JsonUtils.jsonToBean(
            bean.payment.account,
            PaymentBean::class.java
        )

        btn_see_qrcode.setOnClickListener {
            ShowImageActivity.enter2(context,paymentBean.qrcodeImg)
        }
        tv_payment_title.text = getString(R.string.otc_order_account)
        // Only these three payment kinds change the account rows. Any other value leaves them as
        // the layout or an earlier render set them. Bank transfer shows the bank name rows and
        // hides the QR row, and the two wallet kinds show the QR button.
        when(paymentBean.payment){
            "otc.payment.domestic.bank.transfer" -> {
                tv_usernameOrbankname.text = paymentBean.userName
                tv_account_title.text =  getString(R.string.otc_bank_num)
                tv_account_bank_name_lit_layout.visibility = View.VISIBLE
                tv_account_bank_name_layout.visibility = View.VISIBLE
                tv_account_bank_name_lit.text = paymentBean.bankOfDeposit
                tv_account_bank_name.text = paymentBean.bankName
                tv_account.text = paymentBean.account
                ll_qrcode.visibility = View.GONE
            }
            "otc.payment.alipay" -> {
                tv_usernameOrbankname.text = paymentBean.userName
                tv_account_title.text =  getString(R.string.otc_alipay)
                tv_account.text = paymentBean.account
                ll_qrcode.visibility = View.VISIBLE
            }
            "otc.payment.wxpay" -> {
                tv_usernameOrbankname.text = paymentBean.userName
                tv_account_title.text =  getString(R.string.otc_wx_a)
                tv_account.text = paymentBean.account
                ll_qrcode.visibility = View.VISIBLE
            }

        }
        var sequence = bean.sequence
        // A null sequence leaves the reference empty. Otherwise only the last six characters are
        // shown: a 10-character sequence gives indices 4..9. A sequence shorter than six
        // characters makes substring throw.
        tv_ref_no.text = if(sequence == null ) sequence
        else sequence.substring(sequence.length-6..sequence.length-1)
        tv_sequence.text = sequence

        // Reset before the status switch so that only status 1 leaves it true.
        awaitingPayment = false
        handler.removeCallbacks(toOrderState)
        when(bean.status){
            1->{
                tv_pay_warn.visibility = View.VISIBLE
                ll_ready_pay.visibility = View.VISIBLE
                ll_wait_coin.visibility = View.GONE
                ll_wait_complain.visibility = View.GONE
                awaitingPayment = true
                tv_count_down.visibility = View.VISIBLE
                tv_state.text = getString(R.string.otc_please_payment)
                tv_state.setTextColor(ContextCompat.getColor(context,R.color.red))
                ll_complain_command.visibility = View.GONE
            }
            // Statuses 2 and 6 also start the one-minute polling. Every render in these statuses
            // adds one more interval to disposables.
            2,
            6->{
                tv_pay_warn.visibility = View.GONE
                ll_ready_pay.visibility = View.GONE
                ll_wait_coin.visibility = View.VISIBLE
                ll_wait_complain.visibility = View.GONE
                tv_count_down.visibility = View.GONE
                tv_state.text = getString(R.string.otc_waiting_put_coin)
                tv_state.setTextColor(ContextCompat.getColor(context,R.color.white))
                ll_complain_command.visibility = View.GONE

                getOrderStateEachMin()
            }
            // Statuses 3, 4, 8 and 9 keep the current views, wait three seconds, then open
            // OTCOrderStateActivity and close this screen. Statuses 3 and 8 pass true as the first
            // flag, and 4 and 9 pass false. Each render's hand-off takes the place of one an earlier
            // render posted, so the screen is opened once.
            3->{
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        OTCOrderStateActivity.enter2(context,true,false,orderId)
                        finish()
                    }
                }.also { toOrderState = it }, 3000)
            }
            4->{
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        OTCOrderStateActivity.enter2(context,false,false,orderId)
                        finish()
                    }
                }.also { toOrderState = it }, 3000)
            }
            5->{
                tv_pay_warn.visibility = View.VISIBLE
                ll_ready_pay.visibility = View.GONE
                ll_wait_coin.visibility = View.GONE
                ll_wait_complain.visibility = View.VISIBLE
                tv_pay_warn.visibility = View.GONE
                tv_count_down.visibility = View.GONE
                tv_state.text = getString(R.string.otc_complaint_processing)
                tv_state.setTextColor(ContextCompat.getColor(context,R.color.white))
                ll_complain_command.visibility = View.VISIBLE
                tv_complainCommand.setText(bean.complainCommand)
            }
            8->{
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        OTCOrderStateActivity.enter2(context,true,false,orderId)
                        finish()
                    }
                }.also { toOrderState = it }, 3000)
            }
            9->{
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        OTCOrderStateActivity.enter2(context,false,false,orderId)
                        finish()
                    }
                }.also { toOrderState = it }, 3000)
            }
        }
        //倒计时
        time = bean.limitTime/1000
        // Only the first render posts the tick. Later renders just reset time, and the runnable
        // already running picks up the new value. Example: limitTime 900000 ms gives time 900, and
        // the first tick shows 899 seconds as 14 minutes 59 seconds.
        if(firstTimed) {
            firstTimed = false
            handler.postDelayed(runnable, 1000)
        }
        btn_cancel_order.setOnClickListener {
            showCancelOrderDialog()
        }
        btn_confirm_pay.setOnClickListener {
            showConfirmPayDialog()
        }
        //聊天
        iv_chat.setOnClickListener {
            OTCIMActivity.newIntent(
                context,
                bean.seller.uid,
                bean.sequence,
                bean.coin,
                bean.totalPrice.toString(),
                Utils.getOrderType(this, bean.status),
                bean.paycoin,bean.seller.otcNickName
                )
        }
        // This local shadows the time field. It holds the current epoch millis and is used only
        // for the complaint check below.
        val time = System.currentTimeMillis()
        if(bean.payTime != 0L) {
            // Complaint is enabled once more than 300 seconds have passed since payTime. Example:
            // payTime 1,000,000 ms and now 1,301,000 ms gives 1301 - 300 - 1000 = 1 > 0. The check
            // runs only at render, so the button changes only on the next fetch.
            if(time/1000 - 300 - bean.payTime/1000 > 0) {
                btn_complain.setEnabled(true)
                btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_able)
            } else {
                btn_complain.setEnabled(false)
                btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_unable)
            }
            btn_complain.setOnClickListener {
                OTCComplaintActivity.newIntent(
                    context, orderId)
            }
        } else {
            // A payTime of zero keeps complaint disabled, and in that case no click listener is
            // bound here.
            btn_complain.setEnabled(false)
            btn_complain.setBackgroundResource(R.drawable.otc_bg_confirm_unable)
        }
        iv_call_phone1.setOnClickListener {
            SystemUtils.systemCallPhone(
                context,
                bean.seller.countryCode.toString()+ bean.seller.mobileNumber.toString())
        }
        iv_call_phone.setOnClickListener {
            SystemUtils.systemCallPhone(
                context,
                bean.seller.countryCode.toString()+ bean.seller.mobileNumber.toString())
        }
        // Withdrawing the complaint and contacting support are enabled only when the order's
        // isComplainUser flag is 1.
        if(bean.isComplainUser == 1) {
            btn_cancel_complain.isEnabled = true
            btn_cancel_complain.background = getDrawable(R.drawable.otc_bg_confirm_able)
            btn_contact_service.isEnabled = true
            btn_contact_service.background = getDrawable(R.drawable.otc_bg_confirm_able)
        } else {
            btn_cancel_complain.isEnabled = false
            btn_cancel_complain.background = getDrawable(R.drawable.otc_bg_confirm_unable)
            btn_contact_service.isEnabled = false
            btn_contact_service.background = getDrawable(R.drawable.otc_bg_confirm_unable)
        }
        // Opens the chat by complaint id rather than by seller uid.
        btn_contact_service.setOnClickListener {
            OTCIMActivity.newIntent(
                context,
                bean.complainId,
                bean.coin,
                bean.totalPrice.toString(),
                Utils.getOrderType(this, bean.status),
                bean.paycoin
            )
        }
        btn_cancel_complain.setOnClickListener {
            cancelComplain4OTC()
        }
        // The copy listeners read the text when clicked, so they copy whatever the latest render
        // set.
        copy()
    }

    // Makes sure the ticking runnable is posted only once per activity instance, however many
    // times initView runs.
    private var firstTimed = true
    // The hand-off to OTCOrderStateActivity that the last render in status 3, 4, 8 or 9 posted.
    private var toOrderState = Runnable {}
    var handler: Handler = Handler()
    // Each tick decrements time, clamps -1 to 0, shows minutes and seconds, and posts itself again
    // while time is positive. At zero it stops, and it finishes the activity if awaitingPayment is true.
    var runnable: Runnable = object : Runnable {
        override fun run() {
            time--
            if (time == -1) time = 0
            var list = formatLongToTimeStr(time.toLong()).split(":")
            // formatLongToTimeStr returns an empty string once the activity is finishing or
            // destroyed, and that splits into one element. The list[1] access then throws, the
            // exception is caught here, and the tick skips the text update.
            try {
                tv_count_down.text =
                    list[0] + getString(R.string.otc_minutes) +
                            list[1] + getString(R.string.otc_second)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if(time > 0) {
                handler.postDelayed(this, 1000)
            }else{
                if(awaitingPayment) {
                    finish()
                }
            }
        }
    }

    private fun copy() {
        copyAction(tv_usernameOrbankname)
        copyAction(tv_account)
        copyAction(tv_ref_no)
        copyAction(tv_sequence)
    }

    // Binds a click on the view that copies its current text through Utils.copyString and confirms
    // with a toast.
    private fun copyAction(textView: TextView) {
        textView.setOnClickListener {
            Utils.copyString(textView)
            ToastUtils.showToast(getString(R.string.copy_success))
        }
    }

    // Splits a count of seconds into zero-padded minutes and seconds: 125 gives minute 2 and
    // second 5, so "02:05". Minutes have no cap, so 6000 gives "100:00".
    fun formatLongToTimeStr(seconds: Long): String {
        //判断Activity是否Destroy
        if(isFinishing || isDestroyed)  return ""
        var minute = 0
        var second = 0
        second = seconds.toInt()
        if (second > 60) {
            minute = second / 60
            second %= 60
        }
        var strtime =""
        strtime= if(minute<10){
            "0$minute:"
        }else{
            "$minute:"
        }
        strtime +=  if(second<10){
            "0$second"
        }else{
            "$second"
        }
        return strtime
    }


    /**
     * 显示取消订单dialog
     */
    private fun showCancelOrderDialog() {
        // Shared by the bind and click listeners. Confirm cancels the order only after the user
        // has ticked the checkbox.
        var isTurelyChecked = false
        TDialog.Builder((context as AppCompatActivity).supportFragmentManager)
            .setLayoutRes(R.layout.dialog_cancel_order_otc)
            .setScreenWidthAspect(context, 0.8f)
            .setGravity(Gravity.CENTER)
            .setDimAmount(0.8f)
            .setCancelableOutside(false)
            .setOnBindViewListener(object : OnBindViewListener {
                override fun bindView(viewHolder: BindViewHolder) {
                    val textView = viewHolder.getView<TextView>(R.id.textView)
                    val cb = viewHolder.getView<CheckBox>(R.id.cb)
                    // Tapping the label toggles the checkbox, which fires the change listener
                    // below and updates isTurelyChecked.
                    textView.setOnClickListener{
                        cb.isChecked = !cb.isChecked
                    }
                    cb.setOnCheckedChangeListener{ buttonView: CompoundButton?, isChecked: Boolean ->
                        isTurelyChecked =  isChecked
                    }
                }
            })
            .addOnClickListener(R.id.btn_cancel,R.id.btn_confirm)
            .setOnViewClickListener(OnViewClickListener { viewHolder, view, dialog ->
                when(view.id) {
                    R.id.btn_cancel -> {
                        dialog.dismiss()
                    }
                    // An unticked box keeps the dialog open and shows a toast. A ticked box
                    // dismisses the dialog before the cancel request starts.
                    R.id.btn_confirm -> {
                        if(isTurelyChecked) {
                            dialog.dismiss()
                            cancelOrder4OTC()
                        } else {
                            ToastUtils.showToast(getString(R.string.otc_payment_prompt))
                        }
                    }
                }
            })
            .create()
            .show()
    }


    /**
     * 显示订单确认付款dialog
     */
    private fun showConfirmPayDialog() {
        // Asks for confirmation and then calls confirmPay2Buyer4OTC. The listener does not check
        // pos.
        DialogUtil.showDialogWithTitle(context,"付款确认","请确认您已向卖方付款。 恶意点击将直接冻结账户！",
            object : DialogUtil.ConfirmListener{
                override fun click(pos: Int) {
                    confirmPay2Buyer4OTC()
                }
            })
    }

    // Shows a progress dialog during the request. On success initView renders on the main thread.
    // On error the dialog is dismissed and the server message appears as a toast.
    private fun getOrderDetail4OTC() {
        orderId = intent?.getStringExtra(ORDERID)!!
        showProgressDialog()
        HttpClient.getInstance().getOrderDetail4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCOrderDetailBean>() {
                override fun onHandleSuccess(t: OTCOrderDetailBean?) {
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

    /**
     * 确认付款
     */
    private fun confirmPay2Buyer4OTC() {
        // On success the order is fetched again, so the screen switches to the layout for its new
        // status.
        orderId = intent?.getStringExtra(ORDERID)!!
        showProgressDialog()
        HttpClient.getInstance().confirmPay2Buyer4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any?>() {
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
     * 取消订单
     */
    private fun cancelOrder4OTC() {
        // On success the screen does not re-render. It opens OTCOrderStateActivity with both flags
        // false and finishes.
        orderId = intent?.getStringExtra(ORDERID)!!
        showProgressDialog()
        HttpClient.getInstance().cancelOrder4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    OTCOrderStateActivity.enter2(context,false,false,orderId)
                    finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }
    //取消申诉
    private fun cancelComplain4OTC() {
        // Withdraws the complaint, then fetches again so the status layout updates.
        orderId = intent?.getStringExtra(ORDERID)!!
        showProgressDialog()
        HttpClient.getInstance().cancelComplain4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any?>() {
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

    //用于循环查询订单状态
    private fun getOrderStateEachMin() {
        // Emits at once and then every 60 seconds, with results on the main thread. The
        // subscription stays in disposables until loopOrderState or onDestroy clears it.
        disposables.add(
            Observable.interval(0, 60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(getObserver())
        )
    }

    // onError and onComplete do nothing, so an error from the interval ends polling without
    // notice.
    fun getObserver(): DisposableObserver<Long> = object : DisposableObserver<Long>() {
        override fun onNext(time: Long) {
            Log.d("x","$time" + "time")
            loopOrderState()
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }
    }

    // Queries the order without a progress dialog and decides whether to keep polling. Polling
    // stops when the status is missing or is anything other than 2, 6 or 9, and the screen is then
    // rendered for the new status.
    fun loopOrderState() {
        orderId = intent?.getStringExtra(ORDERID)!!
        HttpClient.getInstance().getOrderDetail4OTC(orderId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<OTCOrderDetailBean>() {
                override fun onHandleSuccess(it: OTCOrderDetailBean?) {
                    val status = it?.status
                    // && binds tighter than ||, so this reads: null, or not 2 and not 6 and not 9.
                    if (status == null || status != 2
                        && status != 6
                        && status != 9) {
                            disposables.clear()
                            initView(it)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }



    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling, the countdown tick and a pending hand-off so that none of them touches
        // views or opens a screen after destruction.
        disposables.clear()
        handler.removeCallbacks(runnable)
        handler.removeCallbacks(toOrderState)
    }

}
