/*
 * Implements a verification-code input: an EditText whose text is mirrored into code, plus a send
 * button that requests a code by phone or by email and then runs a 90-second countdown. Attributes
 * read in init set the defaults. The owner fills country, phoneNumber or email, otype and, when
 * needed, the list from setGeetest before the button is tapped. A tap checks isPhone,
 * isNeedAccount, otype and the server's verifyType, then calls sendMobileVerifyCode or
 * sendEmailVerifyCode; a successful request leads into handleGetCodeState, whose countdown ends in
 * initSendState, which re-enables the button.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.api.HttpResult
import com.selvolio.chainup.util.NetworkUtils
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be
 * inflated from XML with context and attrs; defStyleAttr defaults to -1 and is passed on to
 * LinearLayout.
 */
class ComGetCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Operation type sent with every request; only the value 1 makes a tap consult verifyType. The
     * JvmName on the setter keeps the generated setter from clashing on the JVM with the explicit
     * setOtype below; the same applies to the other renamed accessors.
     */
    @set:JvmName("otypeSet") var otype = 0
    /**
     * Read with !! by sendMobileVerifyCode, so it must be set before a phone send.
     */
    @set:JvmName("countrySet") var country: String? = null
    private var hintText: String? = null
    /**
     * Read with !! by sendEmailVerifyCode, so it must be set before an email send.
     */
    @set:JvmName("emailSet") var email: String? = null
    @set:JvmName("phoneNumberSet") var phoneNumber: String? = null
    /**
     * Chooses the phone or email branch on tap and the hint in initSendState; the attribute
     * default is true.
     */
    private var isPhone = false
    private val showIcon: Boolean
    /**
     * Controls whether llGetCode, the send-button area, is shown; it can be changed later through
     * isGetCode(Boolean).
     */
    private var isGetCode = true
    /**
     * Holds pixels, because getDimension converts the dimension; it falls back to sp_13.
     */
    private val textSize: Float

    var etCode: EditText? = null
        private set
    var btnSendCode: TextView? = null
    private var llGetCode: LinearLayout? = null
    /**
     * Kept in step with etCode by the TextWatcher on every edit, so it is "" until the user types.
     */
    @get:JvmName("codeGet") var code = ""
    /**
     * When true, a tap first rejects an empty phone number or email with a toast; when false, that
     * check is skipped.
     */
    @set:JvmName("needAccountSet") var isNeedAccount = false
    /**
     * Alias of isNeedAccount; both accessors read and write the same backing field.
     */
    var needAccount: Boolean get() = isNeedAccount
        @JvmName("needAccountPropSet") set(value) { isNeedAccount = value }
    fun setNeedAccount(needAccount: Boolean) { isNeedAccount = needAccount }
    fun getCode(): String = code

    init {
        // The defaults given here are used only when the XML omits the attribute: isPhone,
        // showIcon and isGetCode default to true.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ComGetCodeView)
        hintText = array.getString(R.styleable.ComGetCodeView_ww_hit_text)
        isPhone = array.getBoolean(R.styleable.ComGetCodeView_ww_is_phone, true)
        showIcon = array.getBoolean(R.styleable.ComGetCodeView_ww_show_icon, true)
        textSize = array.getDimension(R.styleable.ComGetCodeView_ww_text, resources.getDimension(R.dimen.sp_13))
        isGetCode = array.getBoolean(R.styleable.ComGetCodeView_ww_is_get_code, true)

        // Must run after the attributes are read, because initView applies hintText, textSize,
        // showIcon and isGetCode to the inflated children.
        initView(context)
    }

    fun setGeetest(geetest: ArrayList<String>) {
        this.geetest = geetest
    }

    /**
     * Read only when a send runs with needTest true; entries 0, 1 and 2 are passed as the three
     * extra request parameters.
     */
    private var geetest: ArrayList<String>? = null

    /**
     * Updates the field and the hint at once; initSendState later overwrites the hint with the
     * phone or email default.
     */
    fun setHintText(hintText: String) {
        this.hintText = hintText
        etCode!!.hint = hintText
    }

    fun isPhone(isPhone: Boolean) {
        this.isPhone = isPhone
    }

    /**
     * Unlike isPhone(Boolean), this also applies the change to the view immediately.
     */
    fun isGetCode(isGetCode: Boolean) {
        this.isGetCode = isGetCode
        llGetCode!!.visibility = if (this.isGetCode) View.VISIBLE else View.GONE
    }

    fun setCountry(country: String) {
        this.country = country
    }

    fun setPhoneNumber(phoneNumber: String) {
        this.phoneNumber = phoneNumber
    }

    fun setOtype(otype: Int) {
        this.otype = otype
    }

    fun setEmail(email: String) {
        this.email = email
    }

    private fun initView(context: Context) {
        // attachToRoot is true, so the layout's children become children of this LinearLayout.
        val rootView = LayoutInflater.from(context).inflate(R.layout.com_get_code_view, this, true)
        val llContainer = rootView.findViewById<LinearLayout>(R.id.ll_container)
        val ivCode = rootView.findViewById<ImageView>(R.id.iv_code)
        etCode = rootView.findViewById(R.id.et_code)
        btnSendCode = rootView.findViewById(R.id.tv_send_code)
        llGetCode = rootView.findViewById(R.id.ll_get_code)
        llGetCode!!.visibility = if (isGetCode) View.VISIBLE else View.GONE
        etCode!!.hint = hintText
        // Sets the size on the paint directly in pixels, so it bypasses TextView's own unit
        // conversion.
        etCode!!.paint.textSize = textSize
        ivCode.visibility = if (showIcon) View.VISIBLE else View.GONE
        etCode!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Updating in onTextChanged means code already holds the full new text when the other
            // callbacks run.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                code = s.toString()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // Marks the input container as selected while the code field has focus
        etCode!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            llContainer.isSelected = hasFocus
        }
        // Validation order on tap: the account check when required, then the sliding-block check
        // only when otype is 1 and verifyType is 2, and only then the request.
        btnSendCode!!.setOnClickListener(OnClickListener {
            if (isPhone) {
                if (isNeedAccount) {
                    if (TextUtils.isEmpty(phoneNumber)) {
                        ToastUtils.showToast(context.applicationContext.getString(R.string.toast_no_mobile))
                        return@OnClickListener
                    }
                }

                if (otype == 1) {
                    when(PublicInfoManager.instance.verifyType){
                        2 -> {
                            // A null or empty list stops the tap with a toast, so the send path
                            // never indexes a missing list in this case.
                            if (geetest == null || geetest!!.isEmpty()) {
                                ToastUtils.showToast(context.getString(R.string.toast_no_sliding_block))
                                return@OnClickListener
                            }
                            sendMobileVerifyCode(context, true)
                        }
                        else -> sendMobileVerifyCode(context, false)
                    }
                } else {
                    sendMobileVerifyCode(context, false)
                }
            } else {

                // Email branch mirrors the phone branch, checking email instead of phoneNumber.
                if (isNeedAccount) {
                    if (TextUtils.isEmpty(email)) {
                        ToastUtils.showToast(context.applicationContext.getString(R.string.toast_no_email))
                        return@OnClickListener
                    }
                }

                if (otype == 1) {
                    when(PublicInfoManager.instance.verifyType){
                        2 -> {
                            if (geetest == null || geetest!!.isEmpty()) {
                                ToastUtils.showToast(context.getString(R.string.toast_no_sliding_block))
                                return@OnClickListener
                            }
                            sendEmailVerifyCode(context, true)
                        }
                        else -> sendEmailVerifyCode(context, false)
                    }
                } else {
                    sendEmailVerifyCode(context, false)
                }
            }
        })
    }


    /**
     * needTest chooses between sending the first three list entries and sending three empty
     * strings; the four request chains in this and the email method differ only in the endpoint
     * and those arguments.
     */
    fun sendMobileVerifyCode(context: Context, needTest: Boolean) {
        Log.d(TAG, "=====c:=$country:ph:$phoneNumber" + "oty:" + otype)
        if (needTest) {
            // The request runs on the io scheduler; its result is examined inside flatMap before
            // anything is moved to the main thread.
            HttpClient.instance.sendMobileVerifyCode(country!!, phoneNumber!!, otype, geetest!![0], geetest!![1], geetest!![2])
                    .subscribeOn(Schedulers.io())
                    .flatMap<Any> { stringHttpResult: HttpResult<*> ->
                        if (stringHttpResult.isSuccess) {
                            Log.d(TAG, "=======apply()====" + stringHttpResult.data)
                            // A successful result starts the countdown, which shows e.g. "90s" on
                            // the button straight away.
                            handleGetCodeState(context)
                        } else {
                            // On a server-side failure the message is shown and the button is
                            // re-enabled so the user can retry.
                            ToastUtils.toastOnUIThread(stringHttpResult.msg)
                            btnSendCode!!.isEnabled = true
                        }
                        null
                    }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onError(e: Throwable) {
                            // An error toast appears only when no network is available; any other
                            // error leaves the button state as it is.
                            if (NetworkUtils.isNetworkAvailable(ChainUpApp.appContext)) {
                            } else {
                                ToastUtils.toastOnUIThread(ChainUpApp.appContext.getString(R.string.warn_net_disconnect))
                            }
                        }

                        override fun onComplete() {
                            Log.d(TAG, "=======Complete====")
                            // Completion also starts a countdown, independently of the call made
                            // on success inside flatMap.
                            handleGetCodeState(context)
                        }

                        override fun onNext(t: Any) {}
                    })
        } else {
            // Without the sliding-block check the three extra parameters are empty strings.
            HttpClient.instance.sendMobileVerifyCode(country!!, phoneNumber!!, otype, "", "", "")
                    .subscribeOn(Schedulers.io())
                    .flatMap<Any> { stringHttpResult: HttpResult<*> ->
                        if (stringHttpResult.isSuccess) {
                            Log.d(TAG, "=======apply()====" + stringHttpResult.data)
                            handleGetCodeState(context)
                        } else {
                            ToastUtils.toastOnUIThread(stringHttpResult.msg)
                            btnSendCode!!.isEnabled = true
                        }
                        null
                    }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onError(e: Throwable) {
                            if (NetworkUtils.isNetworkAvailable(ChainUpApp.appContext)) {
                            } else {
                                ToastUtils.toastOnUIThread(ChainUpApp.appContext.getString(R.string.warn_net_disconnect))
                            }
                        }

                        override fun onComplete() {
                            Log.d(TAG, "=======Complete====")
                            handleGetCodeState(context)
                        }

                        override fun onNext(t: Any) {}
                    })
        }
    }

    /**
     * Same structure as sendMobileVerifyCode but needs only email; the tap handler ensures the
     * list is non-empty before needTest is true.
     */
    fun sendEmailVerifyCode(context: Context, needTest: Boolean) {
        Log.d(TAG, "==========email:=$email,ot:$otype")
        if (needTest) {
            // Passes list entries 0, 1 and 2 as the three extra parameters.
            HttpClient.instance.sendEmailVerifyCode(email!!, otype, geetest!![0], geetest!![1], geetest!![2])
                    .subscribeOn(Schedulers.io())
                    .flatMap<Any> { stringHttpResult: HttpResult<*> ->
                        if (stringHttpResult.isSuccess) {
                            Log.d(TAG, "=======apply()====" + stringHttpResult.data)
                            handleGetCodeState(context)
                        } else {
                            ToastUtils.toastOnUIThread(stringHttpResult.msg)
                            btnSendCode!!.isEnabled = true
                        }
                        null
                    }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onError(e: Throwable) {
                            if (NetworkUtils.isNetworkAvailable(ChainUpApp.appContext)) {
                            } else {
                                ToastUtils.toastOnUIThread(ChainUpApp.appContext.getString(R.string.warn_net_disconnect))
                            }
                        }

                        override fun onComplete() {
                            Log.d(TAG, "=======Complete====")
                            handleGetCodeState(context)
                        }

                        override fun onNext(t: Any) {}
                    })
        } else {
            // No sliding-block data: three empty strings are sent.
            HttpClient.instance.sendEmailVerifyCode(email!!, otype, "", "", "")
                    .subscribeOn(Schedulers.io())
                    .flatMap<Any> { stringHttpResult: HttpResult<*> ->
                        if (stringHttpResult.isSuccess) {
                            Log.d(TAG, "=======apply()====" + stringHttpResult.data)
                            handleGetCodeState(context)
                        } else {
                            ToastUtils.toastOnUIThread(stringHttpResult.msg)
                            btnSendCode!!.isEnabled = true
                        }
                        null
                    }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
                        override fun onSubscribe(d: Disposable) {}
                        override fun onError(e: Throwable) {
                            if (NetworkUtils.isNetworkAvailable(ChainUpApp.appContext)) {
                            } else {
                                ToastUtils.toastOnUIThread(ChainUpApp.appContext.getString(R.string.warn_net_disconnect))
                            }
                        }

                        override fun onComplete() {
                            Log.d(TAG, "=======Complete====")
                            handleGetCodeState(context)
                        }

                        override fun onNext(t: Any) {}
                    })
        }
    }

    //获取验证码 倒计时
    private fun handleGetCodeState(context: Context) {
        // interval(0, 1s) ticks at 0, 1, … 90 and take(91) stops after the ninety-first tick; map
        // turns these into 90, 89, … 0, so the label counts from 90s down to 0s, one step per
        // second, the first at once.
        val count = 90L
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(count + 1)
                .map { aLong -> count - aLong }
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        Log.d("=========", "====onSubscribe====")
                    }

                    override fun onNext(along: Long) {
                        Log.d("====onNext=====", "=====count:$count===along:$along")

                        // The label shows the remaining seconds with an "s" suffix, e.g. "45s"
                        // after 45 ticks.
                        btnSendCode!!.text = along.toString() + "s"
                        btnSendCode!!.setTextColor(ContextCompat.getColor(context, R.color.gray))
                        // Set on each tick so the button stays disabled for the whole countdown,
                        // even if a failure path has re-enabled it.
                        btnSendCode!!.isEnabled = false
                    }

                    override fun onError(e: Throwable) {
                        Log.d("========", "===onError")
                    }

                    override fun onComplete() {
                        Log.d("========", "===onComplete")
                        // Reached after the "0s" tick; restores the clickable idle state.
                        initSendState()
                    }
                })
    }

    //最终验证码基本显示
    fun initSendState() {
        // Public so the owner can reset the button and the hint without waiting for a countdown.
        btnSendCode!!.isEnabled = true
        btnSendCode!!.text = resources.getString(R.string.click_here)
        // The hint is picked by isPhone alone, replacing any hint given through the attribute or
        // setHintText.
        if (isPhone) {
            etCode!!.hint = StringUtils.getString(R.string.mobile_code)
        } else {
            etCode!!.hint = StringUtils.getString(R.string.email_code)
        }
        // Uses the application context for the colour, unlike the countdown, which uses the
        // context passed in.
        btnSendCode!!.setTextColor(ContextCompat.getColor(ChainUpApp.appContext, R.color.main_color))
    }

    companion object {
        /**
         * Log tag shared by the request methods; the countdown logs use their own literal tags.
         */
        val TAG = "ComGetCodeView"
    }
}
