/*
 * Lets a user set or reset the OTC funds password, with the mode taken from an int extra in the
 * launching intent. onCreate reads the mode, attaches the click handlers and then adjusts the
 * form. The submit handler checks both password fields and opens a verification dialog, and that
 * dialog's confirm callback issues the network requests. In set mode, for a user with no nickname,
 * the nickname request runs first and its success callback chains into the password request, so
 * the password is only sent after the nickname is saved. A successful password request marks the
 * stored user data as having a funds password and closes the screen, while a separate 90-second
 * countdown drives the send-code label.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.dialog.ConfirmVerifyDialog
import com.selvolio.chainup.ui.newi.ComTitleView
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class OTCFundsPwdActivity: NewBaseActivity() {
    /**
     * Mode of the screen, RESET (0) or SET (1). It defaults to SET and is overwritten in onCreate
     * before initView and the dialog callback read it.
     */
    var mode: Int = SET
    companion object {
        const val FLAG = "flag"
        const val RESET = 0
        const val SET = 1
        /**
         * Starts the screen with the given mode under the extra key "flag", the same key onCreate
         * reads, so callers should pass RESET or SET.
         */
        fun enter2(context: Context, mode: Int) {
            context.startActivity(Intent(context, OTCFundsPwdActivity::class.java).apply {
                putExtra(FLAG, mode)
            })
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otc_reset_funds_pass)
        // A missing extra falls back to SET mode.
        mode = intent?.getIntExtra(FLAG, SET)!!
        setSelectOnclick()
        initView()
    }
    fun initView() {
        //隐藏短信和谷歌验证码
        findViewById<TextView>(R.id.activity_otc_google_msg_title).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.activity_otc_google_msg_layout).visibility = View.GONE
        findViewById<TextView>(R.id.activity_otc_msg_title).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.activity_otc_msg_layout).visibility = View.GONE
        // A mode other than SET or RESET leaves the layout's default texts and the visible
        // nickname row unchanged.
        when(mode){
            SET -> {
                // In SET mode the nickname row is hidden only when the stored user already has a
                // non-empty nickname. Otherwise it stays visible so a nickname can be sent before
                // the password.
                if(LoginManager.getInstance().userInfoData != null && !TextUtils.isEmpty(LoginManager.getInstance().userInfoData!!.nickName)){
                    findViewById<TextView>(R.id.activity_otc_nick_title).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.activity_otc_nick_layout).visibility = View.GONE
                }
                findViewById<EditText>(R.id.activity_otc_reset_pass).hint = getString(R.string.toast_no_pass)
                findViewById<TextView>(R.id.activity_otc_reset_pass_title).text = getText(R.string.funds_pass)
                findViewById<ComTitleView>(R.id.toolbar).setTitle(getString(R.string.otc_set_pwd_title))

            }
            RESET-> {
                // Reset never asks for a nickname, which matches the dialog callback going
                // straight to the password request in this mode.
                findViewById<TextView>(R.id.activity_otc_nick_title).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.activity_otc_nick_layout).visibility = View.GONE
                findViewById<EditText>(R.id.activity_otc_reset_pass).hint = getString(R.string.hint_input_new_pwd)
                findViewById<TextView>(R.id.activity_otc_reset_pass_title).text = getString(R.string.otc_set_pwd)
                findViewById<ComTitleView>(R.id.toolbar).setTitle(getString(R.string.otc_reset_pwd_title))

            }
        }
    }
    fun setSelectOnclick(){
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                handleGetCodeState(this@OTCFundsPwdActivity)
            }
        })
        // Checks run in order and stop at the first failure with a snackbar: both fields
        // non-empty, then both passing StringUtils.checkPass, then equal text. For example, two
        // inputs that both pass checkPass but differ by one character fail only at the last step,
        // with the inconsistency message.
        findViewById<Button>(R.id.activity_otc_submit_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(TextUtils.isEmpty(findViewById<EditText>(R.id.activity_otc_reset_pass).text)){
                    ViewUtils.showSnackBar(findViewById(R.id.activity_otc_container), getString(R.string.toast_no_pass), false)
                    return
                }
                if(TextUtils.isEmpty(findViewById<EditText>(R.id.activity_otc_reset_pass_again).text)){
                    ViewUtils.showSnackBar(findViewById(R.id.activity_otc_container), getString(R.string.toast_no_pass), false)
                    return
                }
                if(!StringUtils.checkPass(findViewById<EditText>(R.id.activity_otc_reset_pass).text.toString())){
                    ViewUtils.showSnackBar(findViewById(R.id.activity_otc_container), getString(R.string.new_pass_toast), false)
                    return
                }
                if(!StringUtils.checkPass(findViewById<EditText>(R.id.activity_otc_reset_pass_again).text.toString())){
                    ViewUtils.showSnackBar(findViewById(R.id.activity_otc_container), getString(R.string.new_pass_toast), false)
                    return
                }
                if(findViewById<EditText>(R.id.activity_otc_reset_pass).text.toString() != findViewById<EditText>(R.id.activity_otc_reset_pass_again).text.toString()){
                    ViewUtils.showSnackBar(findViewById(R.id.activity_otc_container), getString(R.string.toast_pass_inconsistent), false)
                    return
                }
                showVerifyDialog()
            }
        })
    }
    /**
     * 处理获取验证码的状态改变
     */
    private fun handleGetCodeState(context: Context) {
        // interval emits 0, 1, 2 and so on once a second, starting at once. take(91) keeps 0
        // through 90, and the map turns these into 90 down to 0, so the label reads "90s" first
        // and "0s" last before onComplete restores it.
        val count = 90L
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(count + 1)    //设置次数  + 1
            .map { aLong -> count - aLong }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    Log.d("=========", "====onSubscribe====")
                }
                // Each tick greys out and disables the label, so it cannot be tapped while the
                // countdown is running.
                override fun onNext(aLong: Any) {
                    Log.d("====onNext=====", "=====count:" + count + "===along:" + aLong)
                    val remaining = aLong as Long
                    findViewById<TextView>(R.id.tv_send_code).text = (remaining).toString() + "s"
                    findViewById<TextView>(R.id.tv_send_code).setTextColor(ContextCompat.getColor(context,R.color.gray))
                    findViewById<TextView>(R.id.tv_send_code).isEnabled = false
                }
                override fun onError(e: Throwable) {
                    Log.d("========", "===onError")
                }
                // Called only after all 91 ticks have been emitted.
                override fun onComplete() {
                    Log.d("========", "===onComplete")
                    initSendState()
                }
            })
    }
    /**
     * Puts the send-code label back into its tappable state, with the click-here text and the main
     * colour.
     */
    fun initSendState() {
        findViewById<TextView>(R.id.tv_send_code).isEnabled = true
        findViewById<TextView>(R.id.tv_send_code).text = resources.getString(R.string.click_here)
        findViewById<TextView>(R.id.tv_send_code).setTextColor(ContextCompat.getColor(ChainUpApp.appContext,R.color.main_color))
    }
    /**
     * OTC  设置 重置OTC 资金密码
     */
    fun capitalPassword4OTC(capitalPwd:String ,  smsAuthCode:String,  googleCode:String){
        HttpClient.instance.capitalPassword4OTC(capitalPwd, smsAuthCode,googleCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    // On success the locally stored user is flagged with capitalPwordSet = 1 and
                    // saved before the screen finishes, so later reads of the login data see the
                    // password as set.
                    val userInfoData = LoginManager.getInstance().userInfoData
                    userInfoData.capitalPwordSet = 1
                    LoginManager.getInstance().saveUserData(userInfoData)
                    finish()
                }
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // Failures show the server message as a toast and leave the screen open, so
                    // the user can submit again.
                    ToastUtils.showToast(msg)
                }
            })
    }
    /**
     * OTC  设置昵称
     */
    fun setNickName4OTC(nickname: String, smsCode: String, googleCode: String, emailCode: String) {
        HttpClient.instance.editNickname(nickname)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<String>() {
                override fun onHandleSuccess(t: String?) {
                    findViewById<EditText>(R.id.activity_otc_nick).setText(nickname)
                    // The local nickname is updated only if user data exists. After that the
                    // password from the form is sent with the same codes, which makes the two
                    // requests strictly sequential.
                    LoginManager.getInstance().userInfoData?.let {
                        it.nickName = nickname
                        LoginManager.getInstance().saveUserData(it)
                    }
                    capitalPassword4OTC(findViewById<EditText>(R.id.activity_otc_reset_pass).text.toString(),smsCode,googleCode)
                }

                override fun onHandleError(msg: String?) {
                    super.onHandleError(msg)
                    // If the nickname request fails, no password request is made and the message
                    // is shown as a snackbar.
                    ViewUtils.showSnackBar(findViewById(R.id.activity_otc_container), msg, false)
                }

            })
    }
    /**
     * 调用验证码弹窗
     */
    private fun showVerifyDialog() {
        // The dialog is not cancelable, so it closes only through its own controls. It is told the
        // operation is SET_CAPITAL_PWD through the operationType argument.
        val confirmVerifyDialog = ConfirmVerifyDialog()
        confirmVerifyDialog.setCancelable(false)
        val bundle = Bundle()
        bundle.putInt("operationType", AppConstant.SET_CAPITAL_PWD)
        confirmVerifyDialog.arguments = bundle
        confirmVerifyDialog.show(supportFragmentManager, "test")
        confirmVerifyDialog.setConfirmVerifyListener(object : ConfirmVerifyDialog.ConfirmVerifyListener{
            override fun confirmCert(type: String?, smsCode: String?, googleCode: String?, emailCode: String?) {
                // The nickname step is taken only in SET mode when user data exists and its
                // nickname is empty, the same condition under which initView left the nickname row
                // visible. The codes are unwrapped with !!, so the dialog must supply non-null
                // values for every code used on the chosen path.
                when(mode){
                    SET -> {
                        if(LoginManager.getInstance().userInfoData != null && TextUtils.isEmpty(LoginManager.getInstance().userInfoData!!.nickName)){
                            setNickName4OTC(findViewById<EditText>(R.id.activity_otc_nick).text.toString(), smsCode!!, googleCode!!, emailCode!!)
                        }else{
                            capitalPassword4OTC(findViewById<EditText>(R.id.activity_otc_reset_pass).text.toString(),smsCode!!,googleCode!!)
                        }
                    }
                    RESET -> {
                        capitalPassword4OTC(findViewById<EditText>(R.id.activity_otc_reset_pass).text.toString(), smsCode!!, googleCode!!)
                    }
                }
            }
        })
    }
}
