/*
 * Lets a signed-in user rebind either the account's phone number or its email address, with the
 * mode taken from an intent extra that start2change sets. onCreate registers the activity with
 * EventBus, reads the mode and, only when LoginManager holds user data, calls initViews. initViews
 * sets up one shared layout for that mode, then attaches a text watcher and a confirm click
 * listener. The listener checks the entered codes in a fixed order and calls changeMobile or
 * changeEmail, which send the request and, on success, store the new account in LoginManager and
 * close the screen. onEvent4Area keeps areaCode and the new-code view in step with country picks.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.main1.ComSelectAreaView
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen that swaps one account identifier for another; the same layout serves both modes, and
 * initViews decides which views show and what each code view is told.
 */
class ChangeMobileOrEmailActivity : NewBaseActivity(){

    /**
     * Log tag used by the email watcher, both error handlers and onEvent4Area.
     */
    val TAG = ChangeMobileOrEmailActivity::class.java.simpleName

    companion object {

        /**
         * Intent extra key read in onCreate; CHANGE_MOBILE and CHANGE_EMAIL below are the two
         * values initViews branches on.
         */
        const val TYPE = "type"
        const val CHANGE_MOBILE = 0
        const val CHANGE_EMAIL = 1

        /**
         * Builds the intent with the mode under TYPE and starts the activity from the given
         * context.
         */
        fun start2change(context: Context, type:Int){
            val intent = Intent(context, ChangeMobileOrEmailActivity::class.java)
            intent.putExtra(TYPE, type)
            context.startActivity(intent)
        }
    }
    /**
     * Stays CHANGE_MOBILE when the extra is absent, because getIntExtra falls back to it. Any
     * other value matches neither branch in initViews, so only the Google-code visibility and the
     * button text get set.
     */
    var changeType = CHANGE_MOBILE
    /**
     * Assigned in onCreate to the activity itself; both success handlers pass it to
     * LoginManager.getInstance.
     */
    lateinit var context: Context
    /**
     * Assigned only when LoginManager has user data; otherwise it stays unset, initViews never
     * runs and the confirm button gets no listener.
     */
    lateinit var userInfoData: UserInfoData
    /**
     * Dialing code sent with a mobile change. It starts as "86", is handed to cv_new_code in
     * initViews, and is replaced whenever onEvent4Area receives a CountryInfo.
     */
    var areaCode :String = "86"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_mobile_or_email)
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already in place.
        if (!EventBus.getDefault().isRegistered(this@ChangeMobileOrEmailActivity)) {
            EventBus.getDefault().register(this@ChangeMobileOrEmailActivity)
        }
        context = this@ChangeMobileOrEmailActivity
        changeType = intent.getIntExtra(TYPE, CHANGE_MOBILE)
        // initViews depends on userInfoData, so it runs only inside this non-null block.
        LoginManager.getInstance().userInfoData?.let {
            userInfoData = it
            initViews()
        }
    }


    private fun initViews(){
        //是否开启谷歌验证
        when(userInfoData?.googleStatus) {
            0 -> findViewById<ComItemView>(R.id.cv_google_verify_code).visibility = View.GONE
            1 -> findViewById<ComItemView>(R.id.cv_google_verify_code).visibility = View.VISIBLE
        }
        // Set before the mode branch, so both modes show the same button label.
        findViewById<Button>(R.id.btn_next).text = getString(R.string.confirm)
        when(changeType){
            CHANGE_MOBILE->{
                findViewById<ComTitleView>(R.id.v_title)
                    .setTitle(getString(R.string.title_rebind_phone))
                findViewById<TextView>(R.id.tv_original_account_title)
                    .text = getString(R.string.original_mobile)
                findViewById<TextView>(R.id.tv_original_account)
                    .text = userInfoData.mobileNumber
                findViewById<TextView>(R.id.tv_new_account_title)
                    .text = getString(R.string.new_mobile)
                //选择地区
                findViewById<ComSelectAreaView>(R.id.cv_area).visibility = View.VISIBLE
                //获取新手机号
                findViewById<ComItemView>(R.id.cv_new_account)
                    .setHintText(getString(R.string.toast_no_mobile))
                findViewById<ComItemView>(R.id.cv_new_account)
                    .setLeftIcon(R.mipmap.ic_phone)
                findViewById<ComItemView>(R.id.cv_new_account)
                    .etInput.inputType = InputType.TYPE_CLASS_PHONE
                // Local holder shared by the text watcher and the click listener below; the
                // listener reads whatever the watcher last stored, not the field's text at setup.
                var newMobile:String = ""
                //获取原手机验证码
                findViewById<ComGetCodeView>(R.id.cv_original_code)
                    .setPhoneNumber("")
                // The code view for the current number gets a blank phone and country and
                // needAccount false. cv_new_code instead gets the typed number, areaCode and
                // needAccount true. Both use otype 3 as it stands.
                findViewById<ComGetCodeView>(R.id.cv_original_code)
                    .setCountry("")
                findViewById<ComGetCodeView>(R.id.cv_original_code)
                    .setOtype(3)
                findViewById<ComGetCodeView>(R.id.cv_original_code)
                    .setNeedAccount(false)
                findViewById<ComItemView>(R.id.cv_new_account)
                    .etInput.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }
                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {

                        }
                        // Runs after every edit: trims the text and pushes it into cv_new_code, so
                        // a code request always targets the current input; for example "  12345 "
                        // is stored and passed on as "12345".
                        override fun afterTextChanged(s: Editable?) {
                            newMobile = s.toString().trim()
                            findViewById<ComGetCodeView>(R.id.cv_new_code)
                                .setPhoneNumber(newMobile)
                        }
                    })
                //获取新手机验证码
                findViewById<ComGetCodeView>(R.id.cv_new_code)
                    .setCountry(areaCode)
                // Set once here from areaCode; later country picks reach this view through
                // onEvent4Area.
                findViewById<ComGetCodeView>(R.id.cv_new_code)
                    .setOtype(3)
                findViewById<ComGetCodeView>(R.id.cv_new_code)
                    .setNeedAccount(true)
                //下一步
                findViewById<Button>(R.id.btn_next).setOnClickListener(object :View.OnClickListener{
                    // Checks run in this order: current-number code, new number, new-number code,
                    // then the Google code only when googleStatus is 1. The first empty value
                    // shows a snackbar and returns without sending anything. With googleStatus 0
                    // and all three filled, changeMobile is called without googleCode, which keeps
                    // its default.
                    override fun onClick(v: View?) {
                        val originalSmsCode = findViewById<ComGetCodeView>(R.id.cv_original_code)
                            .getCode()
                        if (TextUtils.isEmpty(originalSmsCode)){
                            ViewUtils.showSnackBar(
                                findViewById<CoordinatorLayout>(R.id.v_container),
                                getString(R.string.toast_no_mobile_code)
                                ,false)
                            return
                        }
                        if (TextUtils.isEmpty(newMobile)){
                            ViewUtils.showSnackBar(
                                findViewById<CoordinatorLayout>(R.id.v_container),
                                getString(R.string.toast_no_mobile)
                                ,false)
                            return
                        }
                        val newSmsCode = findViewById<ComGetCodeView>(R.id.cv_new_code)
                            .getCode()
                        if (TextUtils.isEmpty(newSmsCode)){
                            ViewUtils.showSnackBar(
                                findViewById<CoordinatorLayout>(R.id.v_container),
                                getString(R.string.toast_no_mobile_code)
                                ,false)
                            return
                        }
                        if (userInfoData?.googleStatus == 1 ) {//开启谷歌验证
                            val googleCode = findViewById<ComItemView>(R.id.cv_google_verify_code).getText().toString().trim()
                            if (TextUtils.isEmpty(googleCode)){
                                ViewUtils.showSnackBar(
                                    findViewById<CoordinatorLayout>(R.id.v_container),
                                    getString(R.string.toast_no_google_code)
                                    ,false)
                                return
                            }
                            // areaCode is read at click time, so a country picked after the number
                            // was typed is still the one sent.
                            changeMobile(newSmsCode, originalSmsCode, areaCode, newMobile, googleCode)
                        }
                        else changeMobile(newSmsCode, originalSmsCode, areaCode, newMobile)
                    }
                })
            }
            CHANGE_EMAIL->{
                findViewById<ComTitleView>(R.id.v_title)
                    .setTitle(getString(R.string.title_rebind_email))

                findViewById<TextView>(R.id.tv_original_account_title)
                    .text = getString(R.string.original_email)
                findViewById<TextView>(R.id.tv_original_account)
                    .text = userInfoData.email
                //是否开启短信验证
                when(userInfoData?.isOpenMobileCheck) {
                    // Mobile check off: the SMS code view is hidden and cv_new_code gets a
                    // mobile-code hint.
                    0 ->{
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).visibility = View.GONE
                        findViewById<ComGetCodeView>(R.id.cv_new_code)
                            .setHintText(getString(R.string.toast_no_mobile_verification_code))
                    }
                    // Mobile check on: the SMS code view is shown and set to phone mode with a
                    // blank number and country, needAccount false and otype 4 as it stands.
                    1 -> {
                        findViewById<ComGetCodeView>(R.id.cv_new_code)
                            .setHintText(getString(R.string.toast_no_email_verification_code))
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code)
                            .setHintText(getString(R.string.toast_no_mobile_verification_code))
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code).visibility = View.VISIBLE

                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code)
                            .setPhoneNumber("")
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code)
                            .setCountry("")
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code)
                            .setOtype(4)
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code)
                            .setNeedAccount(false)
                        findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code)
                            .isPhone(true)
                    }
                }
                findViewById<TextView>(R.id.tv_new_account_title)
                    .text = getString(R.string.new_email)
                //选择地区
                findViewById<ComSelectAreaView>(R.id.cv_area).visibility = View.GONE
                //获取新邮箱
                findViewById<ComItemView>(R.id.cv_new_account)
                    .setHintText(getString(R.string.toast_no_email))
                // Email mode shows the email icon on the same input that mobile mode uses for the
                // phone number; the area picker was hidden just above.
                findViewById<ComItemView>(R.id.cv_new_account)
                    .setLeftIcon(R.mipmap.ic_email)
                //获取原邮箱验证码
                findViewById<ComGetCodeView>(R.id.cv_original_code)
                    .setEmail("")
                findViewById<ComGetCodeView>(R.id.cv_original_code)
                    .isPhone(false)
                findViewById<ComGetCodeView>(R.id.cv_original_code)
                    .setNeedAccount(false)
                // The code view for the current email gets a blank email, email mode, needAccount
                // false and AppConstant.CHANGE_EMAIL as its otype. cv_new_code below gets the same
                // otype but needAccount true.
                findViewById<ComGetCodeView>(R.id.cv_original_code)
                    .setOtype(AppConstant.CHANGE_EMAIL)
                //获取新邮箱验证码
                var newEmail = ""
                // Same pattern as the mobile watcher: the typed email is kept in newEmail for the
                // click listener and mirrored into cv_new_code.
                findViewById<ComItemView>(R.id.cv_new_account)
                    .etInput.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int
                        ) {

                        }
                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {

                        }
                        // Trims each edit, hands it to cv_new_code through setEmail and logs the
                        // value.
                        override fun afterTextChanged(s: Editable?) {
                            newEmail  = s.toString().trim()
                            findViewById<ComGetCodeView>(R.id.cv_new_code)
                                .setEmail(newEmail)
                            Log.d(TAG,"=======newEmail==1=="+newEmail)
                        }
                    })
                findViewById<ComGetCodeView>(R.id.cv_new_code)
                    .isPhone(false)
                // This runs after the isOpenMobileCheck branch, so whichever hint that branch set
                // on cv_new_code is replaced by this one.
                findViewById<ComGetCodeView>(R.id.cv_new_code)
                    .setHintText(getString(R.string.toast_no_email_code))
                findViewById<ComGetCodeView>(R.id.cv_new_code)
                    .setNeedAccount(true)
                findViewById<ComGetCodeView>(R.id.cv_new_code)
                    .setOtype(AppConstant.CHANGE_EMAIL)
                // Set after the watcher is attached; mobile mode sets the same input to
                // TYPE_CLASS_PHONE.
                findViewById<ComItemView>(R.id.cv_new_account)
                    .etInput.inputType =  InputType.TYPE_CLASS_TEXT
                //下一步
                findViewById<Button>(R.id.btn_next).setOnClickListener(object :View.OnClickListener{
                    // Order: the current email's code (cv_original_code), the new email, the new
                    // email's code (cv_new_code), then the extra codes.
                    override fun onClick(v: View?) {
                        val oldEmailCode = findViewById<ComGetCodeView>(R.id.cv_original_code)
                            .getCode()
                        if (TextUtils.isEmpty(oldEmailCode)){
                            ViewUtils.showSnackBar(
                                findViewById<CoordinatorLayout>(R.id.v_container),
                                getString(R.string.toast_no_email_code)
                                ,false)
                            return
                        }
                        if (TextUtils.isEmpty(newEmail)){
                            ViewUtils.showSnackBar(
                                findViewById<CoordinatorLayout>(R.id.v_container),
                                getString(R.string.toast_no_email)
                                ,false)
                            return
                        }
                        val newEmailCode = findViewById<ComGetCodeView>(R.id.cv_new_code)
                            .getCode()
                        if (TextUtils.isEmpty(newEmailCode)){
                            ViewUtils.showSnackBar(
                                findViewById<CoordinatorLayout>(R.id.v_container),
                                getString(R.string.toast_no_email_code)
                                ,false)
                            return
                        }
                        // Four combinations pick the extra codes: both flags 1 require SMS and
                        // Google codes; only mobile check asks for SMS; only Google asks for
                        // Google; any other pair, including values beyond 0 and 1, sends neither.
                        // For example, googleStatus 1 with isOpenMobileCheck 0 checks only the
                        // Google field.
                        if (userInfoData?.googleStatus == 1 && userInfoData?.isOpenMobileCheck == 1) {//开启谷歌验证 开启短信验证
                            val mobileCode = findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code)
                                .getCode()
                            if (TextUtils.isEmpty(mobileCode)){
                                ViewUtils.showSnackBar(
                                    findViewById<CoordinatorLayout>(R.id.v_container),
                                    getString(R.string.toast_no_mobile_code)
                                    ,false)
                                return
                            }
                            val googleCode = findViewById<ComItemView>(R.id.cv_google_verify_code).getText().toString().trim()
                            if (TextUtils.isEmpty(googleCode)){
                                ViewUtils.showSnackBar(
                                    findViewById<CoordinatorLayout>(R.id.v_container),
                                    getString(R.string.toast_no_google_code)
                                    ,false)
                                return
                            }
                            changeEmail(oldEmailCode, newEmail, newEmailCode, mobileCode, googleCode)
                        }else if (userInfoData?.googleStatus == 0 && userInfoData?.isOpenMobileCheck == 1) {//未开启谷歌验证 开启短信验证
                            val mobileCode = findViewById<ComGetCodeView>(R.id.cv_mobile_verify_code)
                                .getCode()
                            if (TextUtils.isEmpty(mobileCode)){
                                ViewUtils.showSnackBar(
                                    findViewById<CoordinatorLayout>(R.id.v_container),
                                    getString(R.string.toast_no_mobile_code)
                                    ,false)
                                return
                            }
                            changeEmail(oldEmailCode, newEmail, newEmailCode, mobileCode)
                        }else if (userInfoData?.googleStatus == 1 && userInfoData?.isOpenMobileCheck == 0) {//开启谷歌验证 未开启短信验证
                            val googleCode = findViewById<ComItemView>(R.id.cv_google_verify_code).getText().toString().trim()
                            if (TextUtils.isEmpty(googleCode)){
                                ViewUtils.showSnackBar(
                                    findViewById<CoordinatorLayout>(R.id.v_container),
                                    getString(R.string.toast_no_google_code)
                                    ,false)
                                return
                            }
                            // The named argument skips smsCode, so it keeps its default while
                            // googleCode is filled.
                            changeEmail(oldEmailCode, newEmail, newEmailCode, googleCode =  googleCode)
                        } else changeEmail(oldEmailCode, newEmail, newEmailCode)
                    }
                })
            }
        }
    }

    /**
     *更新手机号
     */
    fun changeMobile(newSmsCode:String,
                             originalSmsCode:String,
                             country:String,
                             newMobile:String = "",
                             googleCode:String = "") {
        // Arguments go to HttpClient in the order received. The request runs on the IO scheduler
        // and results arrive on the main thread, so the handlers can touch views and call finish.
        HttpClient.instance.changeMobile(newSmsCode,originalSmsCode,country,newMobile,googleCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                // On success the stored user record gets the number passed through
                // StringUtils.hideMoible, while the saved login account gets the full newMobile.
                // Both are saved before finish closes the screen.
                override fun onHandleSuccess(t: Any?) {
                    ViewUtils.showSnackBar(
                        findViewById<CoordinatorLayout>(R.id.v_container),
                        getString(R.string.toast_change_suc)
                        ,true)
                    LoginManager.getInstance(context).userInfoData.let {
                        it.mobileNumber = StringUtils.hideMoible(newMobile)
                        LoginManager.getInstance().saveUserData(it)
                    }
                    LoginManager.getInstance().loginInfo.let {
                        it.account = newMobile
                        LoginManager.getInstance().saveLoginInfo(it)
                    }
                    finish()
                }

                // The base handler runs first, then the server message is logged and shown;
                // nothing stored changes and the screen stays open for another try.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    Log.d(TAG,"===unbindMobileVerify:=err=" + msg)
                    ViewUtils.showSnackBar(
                        findViewById<CoordinatorLayout>(R.id.v_container),
                        msg
                        ,false)
                }
            })

    }

    /**
     *更新邮箱
     */
    fun changeEmail(oldEmailCode:String,
                            newEmail:String,
                            newEmailCode:String,
                            smsCode:String = "",
                            googleCode:String = "") {
        // Passes the five values straight to HttpClient; callers leave smsCode or googleCode at
        // their defaults when the matching check is off.
        HttpClient.instance.changeEmail(oldEmailCode,newEmail,newEmailCode,smsCode,googleCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                // Unlike the mobile path, the new email goes into both the user record and the
                // login account as entered, and both are saved before finish.
                override fun onHandleSuccess(t: Any?) {
                    ViewUtils.showSnackBar(
                        findViewById<CoordinatorLayout>(R.id.v_container),
                        getString(R.string.toast_change_suc)
                        ,true)
                    LoginManager.getInstance(context).userInfoData.let {
                        it.email = newEmail
                        LoginManager.getInstance().saveUserData(it)
                    }
                    LoginManager.getInstance().loginInfo.let {
                        it.account = newEmail
                        LoginManager.getInstance().saveLoginInfo(it)
                    }
                    finish()
                }

                // Same handling as the mobile error path: base handler first, then log and show
                // the server message, and the screen stays open.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    Log.d(TAG,"===unbindMobileVerify:=err=" + msg)
                    ViewUtils.showSnackBar(
                        findViewById<CoordinatorLayout>(R.id.v_container),
                        msg
                        ,false)
                }
            })

    }

    /**
     * 接收 CountryInfo
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        // ThreadMode.MAIN makes EventBus deliver on the main thread, so views can be updated here.
        // Storing the code in areaCode means the next mobile confirm sends it.
        areaCode = area.dialingCode
        // The safe call skips the update when findViewById finds no cv_new_code.
        findViewById<ComGetCodeView>(R.id.cv_new_code)?.let {
            it.setCountry(areaCode)
        }
        Log.d(TAG,"==========area:===="+area.toString())
        val locale = Locale.getDefault()
        val language = locale.getLanguage()
        // Locale.getLanguage gives a bare language code, so any Chinese locale matches "zh" and
        // shows cnName; every other language shows enName. Either way the dialing code follows
        // after a space.
        if (language.contentEquals("zh")) {
            findViewById<ComSelectAreaView>(R.id.cv_area).setAreaText(area.cnName + " " + area.dialingCode)
        } else {
            findViewById<ComSelectAreaView>(R.id.cv_area).setAreaText(area.enName + " " + area.dialingCode)
        }
    }
}
