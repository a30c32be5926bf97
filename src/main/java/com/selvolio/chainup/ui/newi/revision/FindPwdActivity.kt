/*
 * Runs the first stage of password recovery. The user types an account, and when the verify type
 * is 2 a three-part slider-captcha result goes with it to findPwdStep1. That call returns a token,
 * which is stored in a field and opens a bottom dialog. In the dialog a code is sent by email when
 * the account contains "@", otherwise by SMS, each with a 90-second countdown on the send button.
 * Confirming calls findPwdStep2 with the token and the typed code. Its response flags route the
 * user either to setting a new password or to an extra verification screen. The token is set only
 * when step 1 succeeds, so sending codes and step 2 depend on that call finishing first.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.google.gson.JsonObject
import com.timmy.tdialog.TDialog
import com.timmy.tdialog.base.BindViewHolder
import com.timmy.tdialog.listener.OnBindViewListener
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.manager.ActivityManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.wedegit.ClearEditText

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_find_pwd.*

/**
 *	Des：找回密码
 */
class FindPwdActivity : NewBaseActivity() {
    // Assigned in onCreate before initClicker runs, so every click and network callback that uses
    // it finds it initialised.
    lateinit var context: Context

    // Read once when the activity is constructed. The value 2 turns on the captcha button and the
    // three-string captcha request, and any other value sends the account alone.
    var verificationType = PublicInfoManager.getInstance().verifyType
    // Filled only when verificationType is 2. toNext passes entries 0, 1 and 2 in order as
    // challenge, validate and seccode, and treats an empty list as a missing captcha.
    var gee3test = arrayListOf<String>()
    // Empty until findPwdStep1 succeeds. It is then sent with every code request and with
    // findPwdStep2.
    var token: String = ""
    // Countdown seconds for the send button. With interval ticks t = 0, 1, 2…, the label shows
    // 90s, 89s…, and at t = 90 it is replaced by the get-code text.
    var countTotalTime = 90//倒计时
    // Latest trimmed text from the dialog's code field, updated on every keystroke and read by
    // findPwdStep2.
    var code: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        context = this
        ActivityManager.pushAct2Stack(this)
        // Outside type 2 the list stays empty, and it is never read on that path.
        if (verificationType == 2) {
            gee3test = Utils.gee3test(context)
        }

        // Must follow setContentView, because initClicker reaches the layout's views through
        // synthetic properties.
        initClicker()
    }

    private fun initClicker() {

        btn_geetest.visibility = if (verificationType == 2) View.VISIBLE else View.GONE
        ib_back.setOnClickListener {
            finish()
        }

        // Called on each account text change. Empty text dims the next button to 0.6 and makes it
        // unclickable. Non-empty text restores it and calls toNext, which installs a fresh click
        // listener that replaces the previous one.
        psv_account.setOnTextListener(object : PwdSetView.OnTextListener {
            override fun showText(text: String): String {
                if (TextUtils.isEmpty(text)) {
                    btn_next.alpha = 0.6f
                    btn_next.isClickable = false
                } else {
                    btn_next.alpha = 1f
                    btn_next.isClickable = true
                    toNext()
                }
                return text
            }
        })


    }

    // Sets what the next button does. With type 2 and no captcha result it only shows a toast.
    // Otherwise it sends the account, and for other types the defaults (type 0, empty captcha
    // strings) are used.
    private fun toNext() {
        btn_next.setOnClickListener {
            if (verificationType == 2) {
                if (gee3test.isEmpty()) {
                    ToastUtils.showToast(getString(R.string.toast_no_sliding_block))
                } else {
                    findPwdStep1(psv_account.text, verificationType, gee3test[0], gee3test[1], gee3test[2])
                }
            } else {
                findPwdStep1(psv_account.text)

            }
        }
    }

    // Opened only from findPwdStep1's success callback, so token is already set whenever its
    // buttons act.
    private fun showSafetyDialog() {
        TDialog.Builder(supportFragmentManager)
                .setLayoutRes(R.layout.dialog_bottom_safety_verify)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.CENTER)
                .setDimAmount(0.8f)
                .setCancelableOutside(true)
                .setOnBindViewListener(object : OnBindViewListener {
                    override fun bindView(viewHolder: BindViewHolder?) {
                        if (viewHolder != null) {
                            // Echoes the account typed on the main screen so the user can see
                            // where the code will go.
                            viewHolder.setText(R.id.tv_account, psv_account.text)
                        }

                        viewHolder?.getView<ClearEditText>(R.id.et_input_code)?.apply {

                            addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(p0: Editable?) {

                                }

                                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                                }

                                // The send button is clickable whenever the raw text is non-empty.
                                // Confirm depends on the trimmed text, so input of only spaces
                                // enables send but leaves confirm disabled at 0.6 alpha.
                                override fun onTextChanged(p0: CharSequence?, p1: Int, before: Int, count: Int) {
                                    viewHolder.getView<TextView>(R.id.btn_send_code).isClickable = !TextUtils.isEmpty(p0)
                                    code = p0.toString().trim()
                                    if (TextUtils.isEmpty(code)) {
                                        viewHolder.getView<TextView>(R.id.btn_confirm).isClickable = false
                                        viewHolder.getView<TextView>(R.id.btn_confirm).alpha = 0.6f
                                    } else {
                                        viewHolder.getView<TextView>(R.id.btn_confirm).isClickable = true
                                        viewHolder.getView<TextView>(R.id.btn_confirm).alpha = 1f
                                    }
                                }

                            })
                        }


                    }
                })
                .addOnClickListener(R.id.btn_choose_verify, R.id.btn_confirm, R.id.btn_send_code)
                .setOnViewClickListener { viewHolder, view, tDialog ->
                    when (view.id) {
                        // Only shows a toast; the verification method does not change.
                        R.id.btn_choose_verify -> {
                            //选择验证方式
                            ToastUtils.showToast("切换验证方式")
                        }

                        R.id.btn_confirm -> {

                            // The dialog is dismissed before step 2, so only the progress dialog
                            // is visible while the request runs. The code field keeps the value
                            // last typed.
                            tDialog.dismiss()
                            findPwdStep2()
                        }

                        R.id.btn_send_code -> {
                            if (psv_account.text.contains("@")) {// 邮箱发送
                                sendEmailVerifyCode(view as TextView)
                            } else {// 手机发送
                                sendMobileVerifyCode(view as TextView)

                            }
                        }
                    }
                }
                .setGravity(Gravity.BOTTOM)
                .create()
                .show()
    }

    // Captcha arguments default to type 0 and empty strings. On success it hides the progress
    // dialog, reads "token" from the response into the field, and opens the code dialog. On error
    // it runs the base handling, hides the progress dialog and toasts the message.
    private fun findPwdStep1(registerCode: String, verificationType: Int = 0, geetest_challenge: String = "", geetest_validate: String = "", geetest_seccode: String = "") {
        showProgressDialog(getString(R.string.loading))
        HttpClient.getInstance().findPwdStep1(registerCode, verificationType, geetest_challenge, geetest_validate, geetest_seccode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(t: JsonObject?) {
                        cancelProgressDialog()
                        token = t!!.get("token").asString
                        showSafetyDialog()

                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }

                })
    }

    // Missing flags default to "0". When both are "0" it goes straight to ResetPwdActivity with
    // the token. Otherwise both flags are passed as ints, so a non-numeric flag string would throw
    // from toInt.
    private fun findPwdStep2() {
        showProgressDialog(getString(R.string.loading))

        HttpClient.getInstance().findPwdStep2(token, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {

                    override fun onHandleSuccess(t: JsonObject?) {
                        cancelProgressDialog()
                        // 是否开启实名认证
                        val isCertificateNumber = t?.get("isCertificateNumber")?.asString
                                ?: "0"
                        // 是否开启谷歌验证码
                        val isGoogleAuth = t?.get("isGoogleAuth")?.asString ?: "0"

                        // 如果是实名验证，或者是谷歌验证就跳转到 找回密码实名和谷歌验证
                        if (isCertificateNumber == "0" && isGoogleAuth == "0") {
                            // 跳转到设置新密码
                            ResetPwdActivity.enter2(context, token)
                        } else {
                            FindPwd2verifyActivity.enter2(context, token, isCertificateNumber.toInt(), isGoogleAuth.toInt())
                        }


                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })

    }

    /**
     * 发送手机验证码
     */
    private fun sendMobileVerifyCode(view: TextView) {
        view.isClickable = false
        // The tapped button is disabled first. flatMap swaps a successful result for a one-second
        // interval, so the countdown starts only after sendMobileCode succeeds; a refusal shows its
        // message and frees the button.
        HttpClient.getInstance().sendMobileCode(null, null, AppConstant.FIND_PWD_MOBILE, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { countdownAfterSend(it, view) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    // Kept from onSubscribe so onNext can stop the interval. The interval never
                    // completes on its own.
                    private var disposable: Disposable? = null
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: Long) {
                        view.text = "${countTotalTime - t}s"
                        view.setTextColor(ContextCompat.getColor(context, R.color.c_637498))
                        // On tick 90, about 91 seconds after the response, the get-code label,
                        // clickability and main color come back, and the subscription is disposed.
                        if (t.toInt() == countTotalTime) {
                            view.text = getString(R.string.get_code)
                            view.isClickable = true
                            view.setTextColor(ContextCompat.getColor(context, R.color.main_color))
                            disposable?.dispose()
                        }
                    }

                    // A failed request (e.g. no network) shows a message and frees the button.
                    override fun onError(e: Throwable) {
                        ToastUtils.showToast(getString(R.string.warn_net_exception))
                        view.isClickable = true
                    }
                })

    }

    private fun sendEmailVerifyCode(view: TextView) {
        view.isClickable = false
        // Works the same way as the SMS path, using sendEmailCode with the email purpose constant
        // and the same countdown handling.
        HttpClient.getInstance().sendEmailCode(null, AppConstant.FIND_PWD_EMAIL, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { countdownAfterSend(it, view) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    private var disposable: Disposable? = null
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: Long) {
                        view.text = "${countTotalTime - t}s"
                        view.setTextColor(ContextCompat.getColor(context, R.color.c_637498))
                        // Same end condition as the SMS countdown. Disposing here is the only
                        // thing that stops the interval.
                        if (t.toInt() == countTotalTime) {
                            view.text = getString(R.string.get_code)
                            view.isClickable = true
                            view.setTextColor(ContextCompat.getColor(context, R.color.main_color))
                            disposable?.dispose()
                        }
                    }

                    override fun onError(e: Throwable) {
                        ToastUtils.showToast(getString(R.string.warn_net_exception))
                        view.isClickable = true
                    }
                })
    }

    companion object {
        /**
         * Starts the screen with no extras, because the activity reads nothing from its intent.
         */
        fun enter2(context: Context) {
            val intent = Intent(context, FindPwdActivity::class.java)
            context.startActivity(intent)
        }
    }
}
