/*
 * Runs the registration step in which a verification code is sent and then checked. It reads an
 * account and country code from the launching intent, then asks for the code by email when the
 * account contains "@" and by SMS otherwise. A per-second countdown then runs on the send button.
 * When the code input reports completion, reg4Step2 sends the account and the typed code, and on
 * success it opens PwdSetting4RegisterActivity and closes this screen. Each send makes the button
 * unclickable until the countdown reaches countTotalTime, which paces how often a code can be
 * requested.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.RegStep2Bean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.HttpResult
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class VerifyCodeActivity : NewBaseActivity() {

    /**
     * Set from the ACCOUNT extra in onCreate; whether it contains "@" picks the email or mobile
     * path, both on start and on resend.
     */
    var account: String = ""
    var countryCode: String = "86"
    /**
     * Countdown length in seconds; ticks start at 0, so the first tick shows "90s" and the reset
     * happens when a tick equals this value.
     */
    var countTotalTime = 90
    /**
     * Disposed in onDestroy.
     */
    private var mdDisposable: Disposable? = null
    /**
     * Assigned to this activity in onCreate; used for color lookups and for starting the next
     * screen from the network callback.
     */
    lateinit var context: Context


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_code)
        context = this
        // The !! requires both extras to be present, as enter2 always puts them; a missing extra
        // throws here.
        account = intent?.getStringExtra(ACCOUNT)!!
        countryCode = intent?.getStringExtra(COUNTRY_CODE)!!
        // A code is requested as soon as the screen opens, before the click handlers are attached.
        if (account.contains("@")) {
            sendEmailVerifyCode()
        } else {
            sendMobileVerifyCode()
        }
        initClicker()
    }

    private fun initClicker() {
        findViewById<TextView>(R.id.tv_account).text = account
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener { finish() }
        // Only textCompleted triggers verification; intermediate edits are ignored.
        findViewById<Super4EditText>(R.id.set_code).setTextChangedListener(object : Super4EditText.TextChangedListener {
            override fun textCompleted(text: CharSequence) {
                reg4Step2(account, text.toString().trim())
            }

            override fun textChanged(text: CharSequence) {
            }
        })
        // Resend makes the same email-or-mobile choice as onCreate.
        findViewById<TextView>(R.id.btn_send_code).setOnClickListener {
            if (account.contains("@")) {
                sendEmailVerifyCode()
            } else {
                sendMobileVerifyCode()
            }
        }

    }

    /**
     * Subscribes on the io scheduler and observes on the main thread, so the callbacks can dismiss
     * the dialog and touch views. On error the input is cleared, so completing a new code calls
     * this again.
     */
    private fun reg4Step2(registerCode: String, numberCode: String) {
        showProgressDialog(getString(R.string.loading))
        HttpClient.getInstance().reg4Step2(registerCode, numberCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<RegStep2Bean>() {
                    override fun onHandleSuccess(t: RegStep2Bean?) {
                        cancelProgressDialog()
                        // A successful response must carry a non-null body; it is passed on with
                        // the account as registerCode.
                        PwdSetting4RegisterActivity.enter2(context, t!!, registerCode)
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                        findViewById<Super4EditText>(R.id.set_code).clearText()
                    }

                })
    }

    override fun onDestroy() {
        super.onDestroy()
        mdDisposable?.dispose()
    }

    /**
     * 发送手机验证码 有验证返回值
     */
    private fun sendMobileVerifyCode() {
        // Made unclickable before the request so taps while waiting cannot send again.
        findViewById<TextView>(R.id.btn_send_code).isClickable = false
        HttpClient.getInstance().sendMobileCode(countryCode, account, AppConstant.REGISTER_MOBILE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    Log.d("-----------", it.toString())
                    // Only a successful send starts the countdown; otherwise the message is shown
                    // and the button is made clickable again.
                    countdownAfterSend(it, findViewById(R.id.btn_send_code))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    // Keeps this subscription so onNext can stop the interval after the final
                    // tick.
                    var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: Long) {
                        // Example with countTotalTime 90: t=0 shows "90s", t=30 shows "60s", and
                        // t=90 sets "0s" before the branch below replaces it.
                        findViewById<TextView>(R.id.btn_send_code).text = (countTotalTime - t.toInt()).toString() + "s"
                        findViewById<TextView>(R.id.btn_send_code).setTextColor(ContextCompat.getColor(context, R.color.c_637498))
                        // On the final tick the text, click state and color are restored and the
                        // interval is disposed, ending this observer's updates.
                        if (t.toInt() == countTotalTime) {
                            findViewById<TextView>(R.id.btn_send_code).text = getString(R.string.get_code)
                            findViewById<TextView>(R.id.btn_send_code).isClickable = true
                            findViewById<TextView>(R.id.btn_send_code).setTextColor(ContextCompat.getColor(context, R.color.c_E3ECFF))
                            disposable?.dispose()
                        }
                    }

                    override fun onComplete() {
                    }

                    // A failed request (e.g. no network) shows a message and frees the button.
                    override fun onError(e: Throwable) {
                        ToastUtils.showToast(getString(R.string.warn_net_exception))
                        findViewById<TextView>(R.id.btn_send_code).isClickable = true
                    }

                })
    }

    private fun sendEmailVerifyCode() {
        findViewById<TextView>(R.id.btn_send_code).isClickable = false
        HttpClient.getInstance().sendEmailCode(account, AppConstant.REGISTER_EMAIL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // As on the mobile path, only a successful send starts the countdown.
                .flatMap { countdownAfterSend(it, findViewById(R.id.btn_send_code)) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    var disposable: Disposable? = null

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    // Same countdown and reset rule as the mobile path.
                    override fun onNext(t: Long) {
                        findViewById<TextView>(R.id.btn_send_code).text = (countTotalTime - t.toInt()).toString() + "s"
                        findViewById<TextView>(R.id.btn_send_code).setTextColor(ContextCompat.getColor(context, R.color.c_637498))
                        if (t.toInt() == countTotalTime) {
                            findViewById<TextView>(R.id.btn_send_code).text = getString(R.string.get_code)
                            findViewById<TextView>(R.id.btn_send_code).isClickable = true
                            findViewById<TextView>(R.id.btn_send_code).setTextColor(ContextCompat.getColor(context, R.color.c_E3ECFF))
                            disposable?.dispose()
                        }
                    }

                    override fun onComplete() {
                    }

                    // A failed request (e.g. no network) shows a message and frees the button.
                    override fun onError(e: Throwable) {
                        ToastUtils.showToast(getString(R.string.warn_net_exception))
                        findViewById<TextView>(R.id.btn_send_code).isClickable = true
                    }
                })
    }

    companion object {
        private const val ACCOUNT = "account"
        private const val COUNTRY_CODE = "country_code"
        /**
         * Puts the two extras onCreate requires; countryCode defaults to "86" and is used only by
         * the mobile path.
         */
        fun enter2(context: Context, account: String, countryCode: String = "86") {
            val intent = Intent(context, VerifyCodeActivity::class.java)
            intent.putExtra(ACCOUNT, account)
            intent.putExtra(COUNTRY_CODE, countryCode)
            context.startActivity(intent)
        }
    }

}

/**
 * The step after a code send, taken on the main thread: a successful send starts the one-second
 * countdown; a refusal shows the server's message and makes [sendButton] clickable again.
 */
internal fun countdownAfterSend(result: HttpResult<*>, sendButton: View): Observable<Long> =
        if (result.isSuccess) {
            Observable.interval(1, TimeUnit.SECONDS)
        } else {
            ToastUtils.toastOnUIThread(result.msg)
            sendButton.isClickable = true
            Observable.empty<Long>()
        }
