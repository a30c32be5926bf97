/*
 * Shows a modal verification-code dialog for Google authenticator, SMS or e-mail codes, chosen by
 * the type code passed to the constructor. onCreate configures the embedded ComGetCodeView, titles
 * and buttons from that type, and a text watcher keeps authCode in step with the input. The send
 * methods call HttpClient on the io scheduler and, on success, start a 90-second main-thread
 * countdown on the view's send button. initSendState restores the button afterwards. The confirm
 * button hands control to onConfirmClickListener, which can then read authCode.
 */
package com.selvolio.chainup.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.ui.newi.ComGetCodeView
import com.selvolio.chainup.util.NetworkUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ComDialog(
    context: Context,
    themeResId: Int,
    verType: Int = 0, account: String = "", private val countryCode: String = ""
) : Dialog(context, themeResId) {
    private var tvSubTitle: TextView? = null
    private var tvAccount: TextView? = null
    /**
     * Mutable because getAccount masks it in place for SMS; callers that need the raw value must
     * read it before getAccount runs.
     */
    private var myAccount: String = account
    // The account doubles as the mobile number / e-mail the code is sent to
    private val mobileCode: String = account
    private val ver_type: Int = verType

    /**
     * Type codes other than the three known ones fall back to the SMS title, matching the
     * fallbacks in getHint and onCreate.
     */
    private fun getSubTittle(): String {
        return when (ver_type) {
            GOOGLE_CODE -> {
                context.getString(R.string.google_code)
            }
            MESSAGE_CODE -> {
                context.getString(R.string.mobile_code)
            }
            EMAIL_CODE -> {
                context.getString(R.string.email_code)
            }
            else -> {
                context.getString(R.string.mobile_code)
            }
        }
    }

    /**
     * Returns what tv_account shows and overwrites myAccount as a side effect: empty for Google
     * codes, masked for SMS, unchanged otherwise.
     */
    private fun getAccount():String{
        return when (ver_type) {
            GOOGLE_CODE -> {
                myAccount = ""
                myAccount
            }
            MESSAGE_CODE -> {
                // Masks any run of eleven digits as three kept, four starred, four kept; for
                // example 13812345678 becomes 138****5678. Shorter numbers have no match and stay
                // unchanged.
                myAccount = myAccount.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")
                myAccount
            }
            EMAIL_CODE -> {
                myAccount
            }
            else -> {
                myAccount
            }
        }
    }

    /**
     * Picks the prompt shown inside the code field when it is empty, using the same type fallback
     * as the title.
     */
    private fun getHint(): String {
        return when (ver_type) {
            GOOGLE_CODE -> {
                context.getString(R.string.toast_no_google_code)
            }
            MESSAGE_CODE -> {
                context.getString(R.string.toast_no_mobile_code)
            }
            EMAIL_CODE -> {
                context.getString(R.string.toast_no_email_code)
            }
            else -> {
                context.getString(R.string.toast_no_mobile_code)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_com_dialog)
        setOrientation()

        val tvTitle = findViewById<TextView>(R.id.tv_title)

        codeView = findViewById(R.id.v_smsCode)

        // The phone number and e-mail are set here, before getAccount masks myAccount further
        // down, so the code view receives the full unmasked account.
        codeView?.setHintText(getHint())
        codeView?.setCountry(countryCode)
        codeView?.setPhoneNumber(myAccount)
        codeView?.setEmail(myAccount)

        codeView?.etCode?.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
                Log.d(TAG, "======code1=====" + s.toString())
                // Drops leading and trailing characters at or below a space, so pasted codes with
                // spaces or newlines still compare cleanly; authCode is null until the first edit.
                authCode = s.toString().trim { it <= ' ' }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        var code = codeView!!.code
        Log.d(TAG, "====code1111===" + code)

        codeView!!.otype = AppConstant.MOBILE_LOGIN
        // Google codes pass false to both isGetCode and isPhone, since no code is sent. SMS and
        // unknown types pass true to both, and e-mail passes true then false.
        if (ver_type == GOOGLE_CODE) {
            codeView!!.isGetCode(false)
            codeView!!.isPhone(false)
        } else if (ver_type == MESSAGE_CODE) {
            codeView!!.isGetCode(true)
            codeView!!.isPhone(true)
        } else if (ver_type == EMAIL_CODE) {
            codeView!!.isGetCode(true)
            codeView!!.isPhone(false)
        } else {
            codeView!!.isGetCode(true)
            codeView!!.isPhone(true)
        }

        tvSubTitle = findViewById(R.id.tv_sub_title)
        tvSubTitle!!.text = getSubTittle()
        tvAccount = findViewById(R.id.tv_account)
        tvAccount!!.text = getAccount()

        // Cancelling resets the send button while the dialog is still showing, since initSendState
        // does nothing once it is dismissed, and it also clears the login token.
        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            codeView!!.initSendState()
            LoginManager.getInstance().clearToken()
            dismiss()
        }

        var btnConfirm = findViewById<Button>(R.id.btn_confirm)
        // The back key and outside taps cannot close the dialog, so the two buttons are the only
        // way out.
        setCancelable(false)

        // Without a registered listener, the confirm button neither reports nor dismisses.
        btnConfirm.setOnClickListener{
            if (onConfirmClickListener != null) {
                onConfirmClickListener!!.onClick(it)
                dismiss()
                codeView!!.initSendState()
            }
        }

    }

    var codeView: ComGetCodeView? = null

    /**
     * Makes the dialog window span the full screen width, size its height to the content and sit
     * centred; onCreate calls it after setContentView so the window exists.
     */
    fun setOrientation() {

        val params = window!!.attributes

        if (params != null) {

            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window!!.setGravity(Gravity.CENTER)

            window!!.attributes = params

        }
    }

    /**
     * Requests an SMS code for countryCode plus the unmasked mobileCode. On failure the server
     * message is shown and the send button re-enabled so the user can retry.
     */
    fun sendMobileVerifyCode(context: Context) {
        HttpClient.instance.sendMobileVerifyCode(countryCode,mobileCode, AppConstant.MOBILE_LOGIN)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap<Any> { stringHttpResult ->
                if (stringHttpResult.isSuccess) {
                    Log.d(TAG, "=======apply()====" + stringHttpResult.data)
                    handleGetCodeState(context)
                } else {
                    Log.d(TAG, "========2222222222222=" + stringHttpResult.msg + ":")
                    ToastUtils.toastOnUIThread(stringHttpResult.msg)
                    codeView!!.btnSendCode?.isEnabled = true
                }
                null
            }
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }


                override fun onError(e: Throwable) {
                    // Only a lost connection gets a toast; other errors are silently ignored.
                    if (!NetworkUtils.isNetworkAvailable(ChainUpApp.appContext)) {
                        ToastUtils.toastOnUIThread(ChainUpApp.appContext.getString(R.string.warn_net_disconnect))
                    }

                }

                override fun onComplete() {
                    Log.d(TAG, "=======Complete====")
                    handleGetCodeState(context)
                }

                override fun onNext(o: Any) {

                }
            })

    }

    /**
     * The e-mail counterpart of sendMobileVerifyCode, sending to the same unmasked account. Its
     * stream errors are only logged, never shown to the user.
     */
    fun sendEmailVerifyCode(context: Context) {
        HttpClient.instance.sendEmailVerifyCode(mobileCode, AppConstant.EMAIL_LOGIN)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap<Any> { stringHttpResult ->
                if (stringHttpResult.isSuccess) {
                    Log.d(TAG, "=======apply()====" + stringHttpResult.data)
                    handleGetCodeState(context)
                } else {
                    ToastUtils.toastOnUIThread(stringHttpResult.msg)
                    codeView!!.btnSendCode?.isEnabled = true
                }
                null
            }
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {

                }


                override fun onError(e: Throwable) {
                    Log.d(TAG, "========" + e.message)
                }

                override fun onComplete() {
                    Log.d(TAG, "=======Complete====")
                    handleGetCodeState(context)
                }

                override fun onNext(o: Any) {

                }
            })
    }

    /**
     * Emits 91 ticks, mapped from 90 down to 0, one per second from the moment of subscription.
     * The button therefore reads 90s through 0s, greyed and disabled, and is restored by
     * onComplete after about 90 seconds.
     */
    private fun handleGetCodeState(context: Context) {
        val count = 90

        // Counts down from count to 0, one step per second
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(count + 1.toLong())
            .map { aLong -> count - aLong }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {

                override fun onNext(along: Long) {
                    Log.d("====onNext=====", "=====count:$count===along:$along")
                    codeView!!.btnSendCode?.text = "${along}s"
                    codeView!!.btnSendCode?.setTextColor(ContextCompat.getColor(context, R.color.gray))
                    codeView!!.btnSendCode?.isEnabled = false
                }

                override fun onSubscribe(d: Disposable) {
                    Log.d("=========", "====onSubscribe====")
                }

                override fun onError(e: Throwable) {
                    Log.d("========", "===onError")
                }

                override fun onComplete() {
                    Log.d("========", "===onComplete")
                    initSendState()
                }
            })
    }



    /**
     * The isShowing check means a countdown that ends after the dialog is gone leaves the button
     * untouched.
     */
    fun initSendState() {
        if (isShowing) {
            codeView!!.btnSendCode?.isEnabled = true
            codeView!!.btnSendCode?.text = context.resources.getString(R.string.click_here)
            codeView!!.btnSendCode?.setTextColor(ContextCompat.getColor(ChainUpApp.appContext, R.color.main_color))
        }
    }

    /**
     * Holds the trimmed text of the code field; the confirm listener can read it in onClick.
     */
    var authCode: String? = null
    @set:JvmName("onConfirmClickListenerSet") var onConfirmClickListener: OnConfirmClickListener? = null
    fun setOnConfirmClickListener(l: OnConfirmClickListener?) { onConfirmClickListener = l }

    interface OnConfirmClickListener {
        fun onClick(v: View)
    }

    companion object {
        val TAG = "ComDialog"
         val VER_TYPE = "ver_type"
         val ACCOUNT = "account"
         val COUNTRY_CODE = "country_code"
         /**
          * Compared against verType to pick titles, hints, masking and send behaviour.
          */
         val GOOGLE_CODE = 1
         val MESSAGE_CODE = 2
         val EMAIL_CODE = 3
    }

}
