/*
 * Shows one screen that binds either a mobile number or an email to the logged-in account, chosen
 * by an int extra. onCreate registers for EventBus, reads that extra and loads the cached user
 * data before initView picks one of two setup paths. Each path shows the fields it needs and keeps
 * the typed account in a local variable that a TextWatcher updates. It checks the required codes
 * when the confirm button is clicked and then calls a request method that subscribes on the io
 * scheduler and observes on the main thread. On success the cached user data is updated and saved
 * before the screen finishes, and area choices arrive as CountryInfo events that change areaCode.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.activity_bind_phone_or_email2.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindPhoneOrEmailActivity : NewBaseActivity() {

    val TAG = BindPhoneOrEmailActivity::class.java.simpleName
    lateinit var context: Context
    /**
     * Stays -1 until onCreate reads the extra; -1 matches neither bind constant, so initView would
     * configure nothing.
     */
    var type = -1
    /**
     * Dialing code passed to cv_sms_code and to bindMobile until an area event replaces it.
     */
    var areaCode = "86"
    /**
     * Set in onCreate from LoginManager; if no user data is cached, onCreate returns before
     * assigning it and before initView runs.
     */
    lateinit var userInfoData: UserInfoData
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone_or_email2)
        // EventBus throws on a second registration of the same subscriber, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        context = this
        type = intent.getIntExtra(TYPE_BIND, -1)
        // The Elvis return ends onCreate when getUserInfoData yields null, which leaves the form
        // unconfigured.
        userInfoData = LoginManager.getInstance().getUserInfoData() ?: return
        initView(type)
    }

    /**
     * Only CODE_BIND_MOBILE and CODE_BIND_EMAIL configure the layout; any other value leaves it as
     * inflated.
     */
    fun initView(type: Int) {
        when (type) {
            CODE_BIND_MOBILE -> {
                bindMobile4UI()
            }
            CODE_BIND_EMAIL -> {
                bindEmail4UI()
            }
        }
    }

    /**
     * Sets up email binding: hides the area picker, shows the Google and SMS code fields only when
     * the user's flags equal 1, and wires the confirm button.
     */
    private fun bindEmail4UI() {
        Log.d(TAG, "=====bindEmail========")
        cv_account.apply {
            getEtInput().inputType =
                    InputType.TYPE_CLASS_TEXT
        }
        v_title.title = getString(R.string.title_bind_email)
        cv_area.visibility = View.GONE
        cv_account.hintText = getString(R.string.toast_no_email)
        cv_account.leftIcon = R.mipmap.ic_email
        if (userInfoData.getGoogleStatus() == 1) {
            cv_google_verify_code.visibility = View.VISIBLE
        } else {
            cv_google_verify_code.visibility = View.GONE
        }
        if (userInfoData.isOpenMobileCheck() == 1) {
            cv_sms_code.visibility = View.VISIBLE
        } else {
            cv_sms_code.visibility = View.GONE
        }
//        设置验证码的type与标题
        cv_email_code.otype = AppConstant.BIND_EMAIL_EMAIL
        // The email code view is told it needs an account; the watcher below pushes the typed
        // email into it on every edit.
        cv_email_code.isPhone(false)
        cv_email_code.needAccount = true
        // Captured by the watcher and the click listener, so a click always reads the latest text;
        // it starts empty, so clicking before typing shows the no-email message.
        var email:String = ""
        cv_account.getEtInput().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                email = s.toString()
                Log.d(TAG, "====em:++" + email)
                cv_email_code.email = email
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d(TAG, "======onTextChanged:======" + s)
            }
        })
        // Both stay empty when their check is off, and the empty strings are then sent to
        // bindEmail.
        var smsCode:String = ""
        var googleCode:String = ""
        // The SMS view is only configured when mobile check is on, with blank phone and country
        // and needAccount false.
        if (userInfoData.isOpenMobileCheck() == 1) {
            cv_sms_code.apply {
                isPhone(true)
                otype = 4
                phoneNumber = ""
                country = ""
                needAccount = false
            }
        }
        // Checks run in order: email, email code, SMS code if mobile check is on, then Google code
        // if Google is on; the first empty one shows a snackbar and stops the click.
        btn_confirm.setOnClickListener {
            if (TextUtils.isEmpty(email)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_email), false)
                return@setOnClickListener
            }
            val emailCode:String = cv_email_code.getCode()
            if (TextUtils.isEmpty(emailCode)) {
                ViewUtils.showSnackBar(
                    v_container,
                    getString(R.string.toast_no_email_code),
                    false
                )
                return@setOnClickListener
            }
            if (userInfoData.isOpenMobileCheck() == 1) {
                smsCode = cv_sms_code.getCode()
                if (TextUtils.isEmpty(smsCode)) {
                    ViewUtils.showSnackBar(
                        v_container,
                        getString(R.string.toast_no_mobile_code),
                        false
                    )
                    return@setOnClickListener
                }
            }
            //如果谷歌已开启，则谷歌验证码不能为空
            if (userInfoData.getGoogleStatus() == 1) {
                // Trimmed, so a code of only spaces counts as empty.
                googleCode = cv_google_verify_code.getText().toString().trim()
                if (TextUtils.isEmpty(googleCode)) {
                    ViewUtils.showSnackBar(
                        v_container,
                        getString(R.string.toast_no_google_code),
                        false
                    )
                    return@setOnClickListener
                }
            }
            bindEmail(email, emailCode, smsCode, googleCode)
        }
    }

    /**
     * Sets up mobile binding: shows the area picker, hides the email code field, shows the Google
     * field when the Google status is 1, and points the SMS view at areaCode and the typed number.
     */
    private fun bindMobile4UI() {
        v_title.title = getString(R.string.title_bind_phone)
        cv_area.visibility = View.VISIBLE
        if (userInfoData.getGoogleStatus() == 1) {
            cv_google_verify_code.visibility = View.VISIBLE
        } else {
            cv_google_verify_code.visibility = View.GONE
        }
        cv_email_code.visibility = View.GONE

        // Updated by the watcher after each edit and read by the click listener, the same pattern
        // as the email path.
        var mobile:String = ""
        cv_account.hintText = getString(R.string.toast_no_mobile)
        cv_account.leftIcon = R.mipmap.ic_phone
        // The SMS view gets the current areaCode here; later area changes reach it through
        // onEvent4Area.
        cv_sms_code.apply {
            isPhone(true)
            otype = 2
            country = areaCode
            needAccount = true
        }
        cv_account.getEtInput().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mobile = s.toString()
                Log.d(TAG, "====mobile:++" + mobile)
                cv_sms_code.phoneNumber = mobile
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d(TAG, "======onTextChanged:======" + s)
            }
        })
        // Runs right after the watcher is added, before any edit, so it logs the starting value.
        Log.d(TAG, "======mobile:======" + mobile)

        // The SMS code is read first, but the number is checked before it, then the Google code
        // when Google is on.
        btn_confirm.setOnClickListener {
            val mobilecode = cv_sms_code.getCode()
            var googleCode: String = ""
            if (TextUtils.isEmpty(mobile)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile), false)
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(mobilecode)) {
                ViewUtils.showSnackBar(
                    v_container,
                    getString(R.string.toast_no_mobile_code),
                    false
                )
                return@setOnClickListener
            }
            if (userInfoData.getGoogleStatus() == 1) {
                googleCode = cv_google_verify_code.getText().toString().trim()
                if (TextUtils.isEmpty(googleCode)) {
                    ViewUtils.showSnackBar(
                        v_container,
                        getString(R.string.toast_no_google_code),
                        false
                    )
                    return@setOnClickListener
                }
            }

            // areaCode is read at click time, so the most recent area event is used.
            bindMobile(areaCode, mobile, mobilecode, googleCode)
        }
    }

    /**
     * Sends the bind request off the main thread and handles the result on the main thread.
     */
    private fun bindEmail(email: String, emaiCode: String, smsCode: String, googleCode: String) {
        HttpClient.instance.bindEmail(email, emaiCode, smsCode, googleCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        ViewUtils.showSnackBar(
                            v_container,
                            getString(R.string.toast_bind_email_suc),
                            true
                        )
                        // Re-reads the user data from LoginManager, sets the new email and saves
                        // it back before closing the screen.
                        val userInfoData:UserInfoData = LoginManager.getInstance(context).getUserInfoData()
                        userInfoData.setEmail(email)
                        LoginManager.getInstance().saveUserData(userInfoData)
                        finish()
                    }

                    // Runs the base error handling first, then shows the server message; the
                    // screen stays open so the user can retry.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ViewUtils.showSnackBar(
                            v_container,
                            msg,
                            true
                        )
                    }
                }
            )
    }

    /**
     * Same flow as bindEmail, using the dialing code, number, SMS code and Google code.
     */
    private fun bindMobile(country: String, mobile: String, smsCode: String, googleCode: String) {
        HttpClient.instance.bindMobile(country, mobile, smsCode, googleCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        ViewUtils.showSnackBar(
                            v_container,
                            getString(R.string.toast_bind_mobile_suc),
                            true
                        )
                        val userInfoData:UserInfoData = LoginManager.getInstance(context).getUserInfoData()
                        // On success the cached user is marked as having mobile check on and given
                        // the bound number before saving.
                        userInfoData.setOpenMobileCheck(1)
                        userInfoData.setMobileNumber(mobile)
                        LoginManager.getInstance().saveUserData(userInfoData)
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        Log.d(TAG, "===bindMobile:=err=" + msg)
                        // The screen stays open after an error so the user can retry.
                        ViewUtils.showSnackBar(v_container, msg, true)
                    }
                }
            )
    }

    /**
     * Receives area choices on the main thread; it updates areaCode and the SMS view's country,
     * then shows the chosen area in the picker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaCode = area.dialingCode
        cv_sms_code?.let { cv_sms_code.country = areaCode }
        Log.d(TAG, "==========area:====" + area.toString())
        // With a default locale language of "zh" the Chinese name is shown, otherwise the English
        // one; for dialing code 86 the text is the name, a space, then 86.
        if(Locale.getDefault().language.contentEquals("zh")){
            cv_area.areaText = area.cnName + " " + area.dialingCode
        }else{
            cv_area.areaText = area.enName + " " + area.dialingCode
        }

    }

    companion object {
        /**
         * Values accepted by initView; the default -1 matches neither.
         */
        const val CODE_BIND_MOBILE: Int = 0
        const val CODE_BIND_EMAIL: Int = 2
        const val TYPE_BIND: String = "bind_type"

        /**
         * Opens this screen with the given bind type as the TYPE_BIND extra; pass CODE_BIND_MOBILE
         * or CODE_BIND_EMAIL, since any other value leaves the form unconfigured.
         */
        fun enter2(context: Context, type:Int) {
            val intent = Intent(context, BindPhoneOrEmailActivity::class.java)
            intent.putExtra(TYPE_BIND, type)
            context.startActivity(intent)
        }
    }
}
