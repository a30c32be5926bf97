/*
 * Runs the last step of registration: it collects a password, its confirmation and an invitation
 * code, checks them, and submits them with the account passed in. enter2 puts the account and a
 * RegStep2Bean into the Intent, and onCreate reads them back. onCreate also starts a five-minute
 * timeout and adds listeners that enable the register button only while both password fields have
 * text. On success, stored login state is reset, the activity stack is cleared and LoginActivity
 * opens; on timeout, RegisterActivity opens instead. The timer's Disposable is shared by the
 * timeout callback and onDestroy.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView

import com.coorchice.library.SuperTextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.LoginInfo
import com.selvolio.chainup.bean.RegStep2Bean
import com.selvolio.chainup.manager.ActivityManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.InnerBrowserActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * @Description: (注册密码设置)
 */
class PwdSetting4RegisterActivity : NewBaseActivity() {

    /**
     * Set in onCreate and used later by the click, network and timer callbacks, so it must not be
     * read before onCreate runs.
     */
    lateinit var  context:Context

    // region 成员变量
    var account: String = ""
    /**
     * Holds the latest text of psv_pwd, written by its listener; it only decides whether the
     * button is enabled, because submission reads the view text directly.
     */
    var pwd: String = ""
    var confirmPwd: String = ""

    /**
     * Read from the Intent. invitationCodeRequired picks the invite field title and decides
     * whether a blank code blocks submission; url is the terms link, which the click handler reads
     * with !!.
     */
    var bean: RegStep2Bean? = null
    // endregion

    //region 静态字段
    companion object {
        /**
         * Extra key for the RegStep2Bean; enter2 and onCreate must use the same key.
         */
        private const val PARAM = "param"
        /**
         * Extra key under which the account string is stored.
         */
        private const val CODE = "code"

        /**
         * The only launcher shown here; it always supplies both extras, and onCreate depends on
         * them.
         */
        fun enter2(context: Context, bean: RegStep2Bean, account: String) {
            val intent = Intent(context, PwdSetting4RegisterActivity::class.java)
            intent.putExtra(CODE, account)
            intent.putExtra(PARAM, bean)
            context.startActivity(intent)
        }
    }

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pwd_setting4_register)
        context = this
        bean = intent?.getParcelableExtra(PARAM)
        // !! throws if the activity was started without the account extra.
        account = intent?.getStringExtra(CODE)!!
        // The countdown starts when the screen is created, before any input, and typing does not
        // reset it.
        startRegisterTimeout()

        // Only a value of 0 shows the hint title. Any other value, or a null bean (null == 0 is
        // false), shows the plain title.
        if (bean?.invitationCodeRequired == 0) {
            findViewById<PwdSetView>(R.id.psv_invite_code).setTitle(getString(R.string.invite_code_hint))
        } else {
            findViewById<PwdSetView>(R.id.psv_invite_code).setTitle(getString(R.string.invite_code))
        }
        findViewById<PwdSetView>(R.id.psv_pwd).setOnTextListener(object : PwdSetView.OnTextListener {
            override fun showText(text: String): String {
                pwd = text
                // Both fields must be non-empty. For example, pwd "a" with confirmPwd "" dims the
                // button to 0.6 and makes it unclickable.
                if (!TextUtils.isEmpty(confirmPwd) && !TextUtils.isEmpty(text)) {
                    findViewById<SuperTextView>(R.id.btn_register).alpha = 1f
                    findViewById<SuperTextView>(R.id.btn_register).isClickable = true

                    // toReg does not submit anything; it only binds the button's click handler.
                    // Each keystroke that meets the condition binds it again, replacing the
                    // previous handler.
                    toReg()
                } else {
                    findViewById<SuperTextView>(R.id.btn_register).alpha = 0.6f
                    findViewById<SuperTextView>(R.id.btn_register).isClickable = false
                }

                // Returns the text unchanged to PwdSetView.
                return text
            }
        })

        // 确认密码的事件回调
        findViewById<PwdSetView>(R.id.psv_pwd2).setOnTextListener(object : PwdSetView.OnTextListener {
            override fun showText(text: String): String {
                confirmPwd = text
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(text)) {
                    findViewById<SuperTextView>(R.id.btn_register).alpha = 1f

                    findViewById<SuperTextView>(R.id.btn_register).isClickable = true
                    toReg()
                } else {
                    findViewById<SuperTextView>(R.id.btn_register).alpha = 0.6f
                    findViewById<SuperTextView>(R.id.btn_register).isClickable = false
                }
                return text
            }
        })

        initClicker()

    }

    /**
     * 事件绑定
     */
    private fun initClicker() {
        //标题栏返回按钮
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener { finish() }
        // Opens the terms URL from the bean in the in-app browser.
        findViewById<TextView>(R.id.tv_service_term).setOnClickListener {
            InnerBrowserActivity.enter2(context, getString(R.string.terms_service), bean!!.url)

        }
        // 勾选服务条款
        findViewById<CheckBox>(R.id.cb_terms).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                // Unchecking only shows a warning; toReg checks the checkbox again before it
                // submits.
                ToastUtils.showToast(getString(R.string.accept_server_pro))
            }
        }
    }

    /**
     * 完成注册
     */
    private fun toReg() {
        // The checks run in order, and the first one that fails shows its toast and stops the
        // click. They read the current view text, not the pwd and confirmPwd fields.
        findViewById<SuperTextView>(R.id.btn_register).setOnClickListener {

            if (TextUtils.isEmpty(findViewById<PwdSetView>(R.id.psv_pwd).text)) {
                ToastUtils.showToast(getString(R.string.toast_no_pass))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(findViewById<PwdSetView>(R.id.psv_pwd2).text)) {
                ToastUtils.showToast(getString(R.string.toast_no_confirm_pass))
                return@setOnClickListener
            }
            // The password rule is checked only on the first field; the equality check that
            // follows forces the second field to match it.
            if (!StringUtils.checkPass(findViewById<PwdSetView>(R.id.psv_pwd).text)) {
                ToastUtils.showToast(getString(R.string.new_pass_toast))
                return@setOnClickListener
            }
            // In Kotlin, != on strings compares content, not identity.
            if (findViewById<PwdSetView>(R.id.psv_pwd).text
                != findViewById<PwdSetView>(R.id.psv_pwd2).text
            ) {
                ToastUtils.showToast(getString(R.string.toast_pass_inconsistent))
                return@setOnClickListener
            }

            if (!findViewById<CheckBox>(R.id.cb_terms).isChecked) {
                ToastUtils.showToast(
                    getString(R.string.accept_server_pro)
                )
                return@setOnClickListener
            }
            // 设置密码,必填邀请码时先校验邀请码
            if (bean != null && bean!!.invitationCodeRequired == 1) {
                val invitationCode = findViewById<PwdSetView>(R.id.psv_invite_code).text
                if (invitationCode.trim().isEmpty()) {
                    ToastUtils.showToast(getString(R.string.toast_no_invitecode))
                    return@setOnClickListener
                }
                reg4Step3(
                    account,
                    findViewById<PwdSetView>(R.id.psv_pwd).text,
                    findViewById<PwdSetView>(R.id.psv_invite_code).text
                )
            } else {
                reg4Step3(
                    account,
                    findViewById<PwdSetView>(R.id.psv_pwd).text,
                    findViewById<PwdSetView>(R.id.psv_invite_code).text
                )

            }
        }
    }


    /**
     * 设置密码
     *
     * @param registerCode           注册
     * @param loginPwd               登录pwd
     * @param invitedCode            邀请码
     */
    private fun reg4Step3(
        registerCode: String,
        loginPwd: String,
        invitedCode: String = ""
    ) {
        // The dialog is dismissed in both the success and the error callback.
        showProgressDialog(getString(R.string.loading))
        // The same loginPwd goes as both the second and third arguments, since the confirmation
        // was already matched on the device.
        HttpClient.instance.reg4Step3(
            registerCode,
            loginPwd,
            loginPwd,
            invitedCode
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(bean: Any?) {
                    cancelProgressDialog()
                    // Saves the new password, then clears the gesture password, token and login
                    // state, and sets the fingerprint flag to 0. The password is also written into
                    // the stored LoginInfo.
                    LoginManager.getInstance(context).saveLoginPwd(loginPwd)
                    LoginManager.getInstance().saveGesturePass("")
                    LoginManager.getInstance().clearToken()
                    LoginManager.getInstance().clearLoginState()
                    LoginManager.getInstance().saveFingerprint(0)
                    val loginInfo: LoginInfo = LoginManager.getInstance().loginInfo
                    loginInfo.setLoginPwd(loginPwd)
                    LoginManager.getInstance().saveLoginInfo(loginInfo)
                    ToastUtils.showToast(getString(R.string.regist_success))
                    finish()
                    // Clearing the stack before opening LoginActivity stops Back from returning to
                    // the registration screens.
                    ActivityManager.popAllActFromStack()
                    LoginActivity.enter2(context)
                }

                override fun onHandleError(code: Int, msg: String?) {
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                    // Only error code 10089 closes this screen; any other error leaves it open so
                    // the user can try again.
                    if (code == 10089) {
                        finish()
                    }
                }
            })
    }

    //region 操作超时,跳到注册页面

    var disposable: Disposable? = null

    // The timeout ends with this screen, so a finished or left registration is not sent back.
    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips disposal if the timer never subscribed.
        disposable?.dispose()
    }

    //注册超时处理:提示并跳转到注册页面
    fun startRegisterTimeout() {
        // Observable.interval first emits after the full period, here 5 minutes, and then every 5
        // minutes after that. The first onNext disposes the subscription, so it fires once.
        val maxTime: Long = 5 //5分钟
        Observable.interval(maxTime, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(aLong: Long) {
                    Log.d("====onNext=====", "=====count:===along:$aLong")
                    // Disposing before navigating ensures no second tick can run after the screen
                    // finishes.
                    if (disposable != null && !disposable!!.isDisposed) {
                        disposable!!.dispose()
                    }
                    finish()

                    // Clears the stack, reopens RegisterActivity so registration starts over, and
                    // then shows the timeout toast.
                    ActivityManager.popAllActFromStack()
                    RegisterActivity.enter2(context)
                    ToastUtils.showToast(getString(R.string.new_register_time_out))
                }

                override fun onSubscribe(d: Disposable) {
                    Log.d("=========", "====onSubscribe====")
                    // Stored so that both onNext and onDestroy can cancel the same subscription.
                    disposable = d
                }

                override fun onError(e: Throwable) {
                    Log.d("========", "===onError")
                }

                override fun onComplete() {
                    Log.d("========", "===onComplete")
                }
            })
    }
    //endregion
}
