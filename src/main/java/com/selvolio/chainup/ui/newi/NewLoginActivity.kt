/*
 * Runs a two-step phone login screen. When the verify type is 2, it first sets up a slide captcha.
 * Clicking the captcha makes runAPI1 fetch challenge data, and solving it stores three result
 * strings in fields; the login button will not send until all three are non-empty. login sends the
 * credentials with those strings, then clears them. On success it saves the account and token and
 * opens a ComDialog that asks for an SMS or email code. confirmLogin sends that code as a second
 * request, and on success the screen finishes while user data is fetched in the background.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.geetest.sdk.GT3GeetestListener
import com.geetest.sdk.GT3GeetestUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.bean.Gt3testBean
import com.selvolio.chainup.ui.dialog.ComDialog
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.ViewUtils
import com.selvolio.chainup.wedegit.ClearEditText

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_new_login.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class NewLoginActivity : NewBaseActivity() {
    /**
     * Assigned in onCreate before anything else runs. The captcha utility, ComDialog and the
     * find-password call all read it, so it must not be used before onCreate.
     */
    lateinit var context: Context
    /**
     * Stays null unless verificationType is 2. Every use goes through ?., so on the other path
     * these calls are simply skipped.
     */
    private var gt3GeetestUtils: GT3GeetestUtils? = null
     val TAG = NewLoginActivity::class.java.simpleName

    /**
     * Dialling code handed to ComDialog after the first login step. It starts at "86" and is
     * replaced each time onEvent4Area receives a country.
     */
    var areaCode = "86"
    /**
     * These three fields hold the latest solved captcha. Either gt3GetDialogResult callback fills
     * them, the login click checks them, and login empties them.
     */
    private var geetestChallenge: String = ""
    private var geetestValidate: String = ""
    private var geetestSeccode: String = ""
    private val captchaURL = "https://captcha.exchange.example/common/tartCaptcha"
/*  2 极验  */
    val verificationType: Int = PublicInfoManager.getInstance().verifyType
    /**
     * Token from the first login response, kept here so confirmLogin can set it again after the
     * code step succeeds.
     */
    var token = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)
        context=this
        initClickListener()
        // initClickListener has already shown or hidden btn_geetest for this same condition, so
        // the button and the utility stay consistent.
        if (verificationType==2) {
            initGT3GeetestUtils()
        }
    }


    fun initGT3GeetestUtils() {
        gt3GeetestUtils = GT3GeetestUtils(context)

        gt3GeetestUtils?.setDialogTouch(true)
        gt3GeetestUtils?.setDebug(true)
        // Timeouts are in milliseconds: 15,000 for the utility and 10,000 for its web view.
        gt3GeetestUtils?.setTimeout(1000 * 15)
        gt3GeetestUtils?.setWebviewTimeout(1000 * 10)
        gt3GeetestUtils?.getISonto()
        gt3GeetestUtils?.getGeetest(captchaURL, null, null,
            object : GT3GeetestListener() {
                override fun gt3DialogReady() {
                    Log.d(TAG, "gt3DialogReady")
                }

                override fun gt3GetDialogResult(result: String?) {
                    // result!! throws on null, and getString throws if any of the three keys is
                    // missing, because this overload has no try block.
                    Log.i(TAG, "gt3GetDialogResult-->${result!!}")
                    val jsonObject  = JSONObject(result)
                    val map = HashMap<String, String?>()
                    map.put("geetest_challenge", jsonObject.getString("geetest_challenge"))
                    map.put("geetest_validate", jsonObject.getString("geetest_validate"))
                    map.put("geetest_seccode", jsonObject.getString("geetest_seccode"))
                    geetestChallenge = jsonObject.getString("geetest_challenge")
                    geetestValidate = jsonObject.getString("geetest_validate")
                    geetestSeccode = jsonObject.getString("geetest_seccode")
                    // Both finish and close are called, so the dialog goes away once the values
                    // are stored.
                    gt3GeetestUtils?.gt3TestFinish()
                    gt3GeetestUtils?.gt3CloseButton()
                }

                /**
                 * 继承后必须填入的回调结果，和设置缺省，关闭等操作
                 *
                 * @param status
                 * 滑动验证结果
                 * @param result
                 * 返回结果
                 */
                override fun gt3GetDialogResult(status: Boolean, result: String) {
                    Log.i(TAG, "gt3GetDialogResult-->status: " + status + "result: " + result)
                    // On a true status the three values are stored and the dialog is finished. A
                    // parse failure is only printed and leaves the fields as they were. On a false
                    // status the dialog is closed with the fields unchanged, so the login click
                    // still refuses if they are empty.
                    if (status) {
                        try {
                            val jsonObject =JSONObject(result)
                            val map = HashMap<String, String?>()
                            map.put("geetest_challenge", jsonObject.getString("geetest_challenge"))
                            map.put("geetest_validate", jsonObject.getString("geetest_validate"))
                            map.put("geetest_seccode", jsonObject.getString("geetest_seccode"))
                            geetestChallenge = jsonObject.getString("geetest_challenge")
                            geetestValidate = jsonObject.getString("geetest_validate")
                            geetestSeccode = jsonObject.getString("geetest_seccode")
                            gt3GeetestUtils?.gt3TestFinish()
                        } catch ( e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        gt3GeetestUtils?.gt3CloseButton()
                    }
                }

                override fun gt3DialogOnError(error: String?) {
                    Log.i(TAG, "gt3DialogOnError-->${error!!}")
                }

                override fun gtOnClick(onclick: Boolean) {
                    if (onclick) {
                        // Touch is turned off while runAPI1 is in flight and only runAPI1's
                        // success callback turns it back on.
                        gt3GeetestUtils?.setDialogTouch(false)
                        runAPI1()
                    }
                }

                override fun gt3SetIsCustom(): Boolean {
                    return true
                }
            })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaCode = area.dialingCode
        Log.d(TAG, "==========area:====" + area.toString())
        if (Locale.getDefault().language.contentEquals("zh")) {
            cv_area.setAreaText(area.cnName + " " + area.dialingCode)
        } else {
            cv_area.setAreaText(area.enName + " " + area.dialingCode)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the logo and the saved account are refreshed after returning
        // from the register or find-password screens.
        val appLogos = PublicInfoManager.appLogos
        appLogos?.let {
            val loginLogo = appLogos.loginLogo
            Glide.with(this).load(loginLogo).into(iv_login_logo)
        }

        LoginManager.getInstance().loginInfo?.let {
            if (!TextUtils.isEmpty(it.account)) {
                // Prefills the last saved account and puts the cursor after its last character.
                cv_phone.etInput.setText(it.account)
                cv_phone.etInput.setSelection(it.account.length)

            }
        }
    }


    private fun initClickListener() {
        ib_back.setOnClickListener {
            finish()
        }
        if (verificationType==2) {

            btn_geetest.visibility = View.VISIBLE
        }else btn_geetest.visibility = View.GONE
        btn_login.setOnClickListener {
            // Both inputs are found by the et_input id inside their custom views. The checks run
            // in this order: empty phone, then empty password, then the captcha strings. Only one
            // snackbar shows per click.
            val phone = cv_phone.findViewById<ClearEditText>(R.id.et_input).text.toString()
            val pwd = cv_pwd.findViewById<ClearEditText>(R.id.et_input).text.toString()
            Log.d(TAG, "phone = $phone")
            if (TextUtils.isEmpty(phone)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_account), false)
            } else if (TextUtils.isEmpty(pwd)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_pass), false)
            } else {
                // For type 2 the three captcha strings are required and forwarded. Otherwise login
                // falls back to its empty-string defaults, keeping the same request shape.
                if (verificationType==2){
                    if (TextUtils.isEmpty(geetestChallenge) || TextUtils.isEmpty(geetestValidate)
                        || TextUtils.isEmpty(geetestSeccode)
                    ) {
                        ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_sliding_block), false)
                    } else login(phone, pwd, geetestChallenge, geetestValidate, geetestSeccode)
                } else login(phone, pwd)

            }
        }
        //立即注册
        tv_now_register.setOnClickListener {
            startActivity(Intent(this, NewRegisterActivity::class.java))
        }
        //找回密码
        tv_forget_pass.setOnClickListener {
            FindPwdByPhoneActivity.enter2(context,0)
        }
    }

    private fun login(mobile: String, password: String, geetest_challenge: String = "",
                      geetest_validate: String = "", geetest_seccode: String = "") {
        showProgressDialog(getString(R.string.logging))
        // The captcha values serve this one request; another login needs the slide step again.
        geetestChallenge = ""
        geetestValidate = ""
        geetestSeccode = ""
        HttpClient.instance.login(mobile, password, geetest_challenge, geetest_validate, geetest_seccode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    cancelProgressDialog()
                    // t!! and the "token" lookup throw if the body is null or lacks that key.
                    token = t!!["token"].asString
                    val loginInfo = LoginManager.getInstance().loginInfo
                    //切换账户时清除手势密码和用户数据
                    if (mobile != loginInfo.account) {
                        LoginManager.getInstance().saveGesturePass(null)
                        LoginManager.getInstance().saveUserData(null)
                    }
                    LoginManager.getInstance().saveLoginPwd(password)
                    loginInfo.account = mobile
                    loginInfo.loginPwd = password
                    LoginManager.getInstance().saveLoginInfo(loginInfo)
                    // HttpClient and LoginManager both get the token before the code step, so the
                    // confirmLogin request is sent with it.
                    HttpClient.instance.setToken(token)
                    LoginManager.getInstance().token = token
                    Log.d(TAG, "=====是否登录：======" + LoginManager.getInstance().isLogined)
                    Log.d("=== mobile login====", "登录成功")
                    //验证码查询
                    val type = t["type"].asInt
                    val dialog = ComDialog(context, R.style.commonDialogTheme,type,mobile,areaCode)
                    dialog.setCancelable(false)

                    // The dialog is shown only while the activity is alive. If the response
                    // arrives after finishing, no confirm listener is set and login stops after
                    // step one.
                    if (!isDestroyed && !isFinishing) {
                        dialog.show()
                        if (type == ComDialog.MESSAGE_CODE) {
                            dialog.sendMobileVerifyCode(context)
                        } else if (type == ComDialog.EMAIL_CODE) {
                            dialog.sendEmailVerifyCode(context)
                        }
                        //确认登录
                        dialog.setOnConfirmClickListener(object : ComDialog.OnConfirmClickListener {
                            override fun onClick(v: View) {
                                Log.d(TAG, "=====authCode======" + dialog.authCode)
                                // An empty code shows a snackbar and leaves the dialog open.
                                // Otherwise the code goes to confirmLogin with the same type.
                                if (TextUtils.isEmpty(dialog.authCode)) {
                                    ViewUtils.showSnackBar(v_container,
                                        getString(R.string.toast_no_verify_code),
                                        false)
                                    return
                                }
                                confirmLogin(dialog.authCode!!, type)
                            }
                        })
                    }

                }


                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // The captcha fields were already cleared in login, so after an error the user
                    // must slide again before retrying.
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                    Log.d(TAG, "====code:=" + code + "msg:" + msg)
                }
            })
    }

    //确认登录
    fun confirmLogin(authCode: String, type: Int) {
        Log.d(TAG, "=====confirmLogin()======" + authCode)
        showProgressDialog(getString(R.string.loading))
        // The type is sent as its decimal string; for example, 1 becomes "1".
        HttpClient.instance.confirmLogin(authCode, "$type")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    LoginManager.getInstance().setToken(token)
                    // finish runs before getUserInfo. That request still completes, and its
                    // callback writes only to LoginManager, not to views.
                    finish()
                    getUserInfo()
                    ToastUtils
                        .showCusToast(context, getString(R.string.login_suc), R.mipmap.ic_login_suc)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    Log.d(TAG, "===err:==" + msg)
                    cancelProgressDialog()
                    // The dialog is not dismissed on failure, so the user can enter another code
                    // and confirm again.
                    ViewUtils
                            .showSnackBar(v_container, msg, false)
                }

            })
    }

    private fun getUserInfo() {
        HttpClient.instance
            .getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfoData>() {
                override fun onHandleSuccess(userInfoData: UserInfoData?) {
                    if (userInfoData != null) {
                        Log.d(TAG, "=====userInfo:=====" + userInfoData.toString())
                        LoginManager.getInstance().saveUserData(userInfoData)
                        // The server's gesture password is saved only when the server has one and
                        // none is stored locally, so an existing local value is kept.
                        if (!TextUtils.isEmpty(userInfoData.gesturePwd)) {
                            //判断是否 设置过手势密码
                            if (TextUtils.isEmpty(LoginManager.getInstance().gesturePass)) {
                                LoginManager.getInstance().saveGesturePass(userInfoData.gesturePwd)
                            }
                        }
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    Log.d(TAG, "=====userInfo:=====" + msg)
                }

            })
    }

    private fun reStart(context: Context) {
        val intent = Intent(context, NewMainActivity::class.java)
        // Starts NewMainActivity as the root of a new task, clearing the current back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the captcha utility; on the non-captcha path this does nothing because the
        // field is null.
        gt3GeetestUtils?.cancelUtils()
    }
    companion object {
        fun enter2(context: Context) {
            context.startActivity(Intent(context, NewLoginActivity::class.java))
        }
    }

    fun runAPI1() {
        // Fetches the challenge data requested from gtOnClick.
        HttpClient.instance.gt3test
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Gt3testBean>() {
                override fun onHandleSuccess(bean: Gt3testBean?) {
                    if (bean != null) {
                        Log.d(TAG, "=====userInfo:=====" + bean.toString())
                        // bean.captcha is turned back into JSON with Gson and handed to the
                        // utility, and then touch is re-enabled. If the bean is null, touch stays
                        // off.
                        runOnUiThread(Runnable {
                            gt3GeetestUtils?.gtSetApi1Json(JSONObject(Gson().toJson(bean.captcha)))
                            gt3GeetestUtils?.setDialogTouch(true)
                        })
                    }
                }

                // Errors are only logged, so the dialog stays untouchable until another click
                // triggers a new attempt.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)

                    Log.d(TAG, "=====userInfo:=====" + msg)
                }

            })
    }
}
