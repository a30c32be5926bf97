/*
 * Lets the user either change the current login password or set a new one during password
 * recovery, with the mode chosen by an integer extra read in onCreate. onCreate stores the mode
 * and then reads either the recovery token from the intent or the cached user info from
 * LoginManager. initView then sets the title, shows or hides input views and attaches a button
 * listener for that mode. The change path validates the fields, picks which verification codes are
 * required from googleStatus and isOpenMobileCheck, and calls changeLoginPwd, while the recovery
 * path validates and calls resetPwdStep3 with the token. Both requests run on the io scheduler,
 * report back on the main thread and close the screen on success.
 */
package com.selvolio.chainup.ui.newi

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_pwd_setting.*

/**
 * 密码设置
 */
class PwdSettingActivity : NewBaseActivity() {
    // Log tag built from the class's simple name, used by the debug logs in onCreate.
    val TAG = PwdSettingActivity::class.java.simpleName
    // Mode read from the TYPE_PWD extra; it stays -1 when the extra is missing, and then initView
    // matches no branch and the button gets no listener.
    var type = -1
    // Only assigned in CHANGE_PWD mode; because it is lateinit, reading it in any other mode
    // throws.
    lateinit var userInfoData: UserInfoData
    // Recovery token, only assigned in FIND_PWD mode and sent with resetPwdStep3.
    lateinit var token: String

    // Intent extra key and its two accepted values; callers start this activity with TYPE_PWD set
    // to CHANGE_PWD or FIND_PWD.
    companion object {
        const val TYPE_PWD = "type_pwd"
        const val CHANGE_PWD = 1
        const val FIND_PWD = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_setting)
        type = intent.getIntExtra(TYPE_PWD, -1)
        Log.d(TAG, "====type:==$type")
        if (type == FIND_PWD) {
            // The caller must supply a "token" extra; token is a non-null String, so a missing
            // extra makes this assignment fail at runtime.
            token = intent.getStringExtra("token")
        } else if (type == CHANGE_PWD) {
            // With no cached user info, onCreate returns here, before the verification view is
            // configured and before initView, so the CHANGE_PWD branch never reads the
            // uninitialized userInfoData.
            userInfoData = LoginManager.getInstance().userInfoData ?: return
            Log.d(TAG, "userInfo ==" + userInfoData.toString())
        }
        // The SMS code view is configured in both modes before initView, which then decides
        // whether it is shown.
        cv_verification_code.otype = 5
        cv_verification_code.setCountry("")
        cv_verification_code.setPhoneNumber("")
        cv_verification_code.setNeedAccount(false)
        initView()
    }

    fun initView() {
        when (type) {
            CHANGE_PWD -> {
                //修改密码
                v_title.setTitle(getString(R.string.title_change_pwd))
                //是否绑定了Google验证
                when (userInfoData.googleStatus) {
                    // Values other than 0 and 1 leave the layout's own visibility unchanged.
                    0 -> cv_google_verify_code.visibility = View.GONE
                    1 -> cv_google_verify_code.visibility = View.VISIBLE
                    else -> {
                    }
                }
                //手机验证
                when (userInfoData.isOpenMobileCheck()) {
                    0->cv_verification_code.visibility=View.GONE
                    1-> cv_verification_code.visibility=View.VISIBLE
                    else -> { }
                }

                // The checks run in order, and the first failure shows a snackbar and stops, so
                // only one message appears per click.
                btn_confirm.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        var smsAuthCode = cv_verification_code.code
                        var loginPwd = cv_original_pwd.text.toString().trim()
                        var newLoginPwd = cv_new_pwd.text.toString().trim()
                        var confirmPwd = cv_confirm_pwd.text.toString().trim()
                        if (TextUtils.isEmpty(loginPwd)) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_pass), false)
                            return
                        }
                        if (TextUtils.isEmpty(newLoginPwd)) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.hint_input_new_pwd), false)
                            return
                        }
                        if (TextUtils.isEmpty(confirmPwd)) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_confirm_pass), false)
                            return
                        }
                        // StringUtils.checkPass is applied only to the new password, never to the
                        // original one.
                        if (!StringUtils.checkPass(newLoginPwd)) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.new_pass_toast), false)
                            return
                        }
                        // Both values were trimmed, so passwords that differ only in leading or
                        // trailing spaces count as equal.
                        if (newLoginPwd != confirmPwd) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.toast_pass_inconsistent), false)
                            return
                        }
                        // The three branches below test googleStatus against 0 or 1, so at most
                        // one request is sent per click; any other googleStatus value sends none.
                        if (userInfoData.googleStatus == 0) {
                            //不需要google验证
                            if (userInfoData.isOpenMobileCheck() == 1 && TextUtils.isEmpty(smsAuthCode)) {
                                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile_code), false)
                                return
                            }
                            // Named arguments leave googleCode at its default value.
                            changeLoginPwd(smsAuthCode = smsAuthCode, loginPwd = loginPwd, newLoginPwd = newLoginPwd)
                        }
                        if (userInfoData.googleStatus == 1 && userInfoData.isOpenMobileCheck() == 0) {
                            //需要google验证
                            var googleCode = cv_google_verify_code.text.toString().trim()
                            if (TextUtils.isEmpty(googleCode)) {
                                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_google_code), false)
                                return
                            }
                            // Example: with googleStatus 1, isOpenMobileCheck 0 and a Google code
                            // entered, this call runs with smsAuthCode at its default and the
                            // entered Google code.
                            changeLoginPwd(loginPwd = loginPwd, newLoginPwd = newLoginPwd, googleCode = googleCode)
                        }
                        if (userInfoData.googleStatus == 1 && userInfoData.isOpenMobileCheck() == 1) {
                            var googleCode = cv_google_verify_code.text.toString().trim()
                            // With both checks on, the SMS code is checked before the Google code,
                            // so a user missing both sees the SMS message first.
                            if (TextUtils.isEmpty(smsAuthCode)) {
                                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile_code), false)
                                return
                            }
                            if (TextUtils.isEmpty(googleCode)) {
                                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_google_code), false)
                                return
                            }
                            // Positional arguments follow the declaration order: SMS code, old
                            // password, new password, Google code.
                            changeLoginPwd(smsAuthCode, loginPwd, newLoginPwd, googleCode)
                        }


                    }
                })
            }
            FIND_PWD -> {
                //找回密码
                v_title.setTitle(getString(R.string.find_pwd))
                // Recovery asks for neither the old password nor any verification code, so those
                // inputs are hidden and the token from onCreate is sent instead.
                cv_original_pwd.visibility = View.GONE
                cv_google_verify_code.visibility = View.GONE
                cv_verification_code.visibility = View.GONE
                btn_confirm.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val newPwd = cv_new_pwd.text.toString().trim()
                        val confirmPwd = cv_confirm_pwd.text.toString().trim()
                        if (TextUtils.isEmpty(newPwd)) {
                            ViewUtils.showSnackBar(v_container, "新密码不能为空", false)
                            return
                        }
                        if (TextUtils.isEmpty(confirmPwd)) {
                            ViewUtils.showSnackBar(v_container, "确认密码不能为空", false)
                            return
                        }
                        if (!StringUtils.checkPass(newPwd)) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.new_pass_toast), false)
                            return
                        }
                        if (newPwd != confirmPwd) {
                            ViewUtils.showSnackBar(v_container, getString(R.string.toast_pass_inconsistent), false)
                            return
                        }
                        // confirmPwd equals newPwd at this point. The request runs on the io
                        // scheduler and its callbacks run on the main thread, where the views can
                        // be touched.
                        HttpClient.getInstance().resetPwdStep3(confirmPwd, token)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : ResetPwdObserver() {
                                    override fun onHandleSuccess(t: String?) {
                                        ViewUtils.showSnackBar(v_container, "密码重置成功", true)
                                        // The safe call skips the update when no user info is
                                        // cached; otherwise the cached loginPwdLevel is recomputed
                                        // from the new password with checkPassSecurity.
                                        LoginManager.getInstance().userInfoData?.loginPwdLevel = StringUtils.checkPassSecurity(confirmPwd)
                                        // Closes the screen right after showing the success
                                        // snackbar.
                                        finish()
                                    }

                                    override fun onHandleError(code: Int, msg: String) {
                                        // The base handling runs first, then the server message is
                                        // shown.
                                        super.onHandleError(code, msg)
                                        ViewUtils.showSnackBar(v_container, msg, false)
                                    }

                                    // Shows a message telling the user to start recovery again;
                                    // unlike success, the screen stays open.
                                    override fun onResetPwd() {
                                        //提示错误信息，重新找回密码
                                        ViewUtils.showSnackBar(v_container, " token已过期，请重新找回密码", false)
                                    }
                                })

                    }
                })

            }
        }
    }


    /**修改登录密码
     * @param googleCode Google验证码，不需要时为空
     */
    fun changeLoginPwd(
        smsAuthCode: String = "",
        loginPwd: String,
        newLoginPwd: String,
        googleCode: String = ""
    ) {
        // Runs the request on the io scheduler and delivers the result on the main thread.
        HttpClient.getInstance().changeLoginPwd(smsAuthCode, loginPwd, newLoginPwd, googleCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        ViewUtils.showSnackBar(v_container, "密码修改成功", true)
                        //修改LoginManager中的密码
                        var loginInfo = LoginManager.getInstance().loginInfo
                        // Replaces the password held in LoginManager's login info with the new one
                        // and persists it through saveLoginInfo before the screen closes.
                        loginInfo.setLoginPwd(newLoginPwd)
                        LoginManager.getInstance().saveLoginInfo(loginInfo)
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        // msg is nullable here, unlike in the recovery observer, and is passed to
                        // the snackbar as received.
                        ViewUtils.showSnackBar(v_container, msg, false)
                    }
                })
    }



}
