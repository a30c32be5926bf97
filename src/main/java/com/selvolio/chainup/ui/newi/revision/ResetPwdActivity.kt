/*
 * Lets the user set a new password by typing it twice into two input views, then sends it with a
 * token to the server's password-reset call. The token comes from the launching intent, so the
 * screen should be opened through enter2. Each text change stores the field's value in text_pwd or
 * text_pwd2 and enables the next button only when both are non-empty. Clicking the button checks
 * the input, then makes the request. On success the new password is written into the saved login
 * info and the login screen opens.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_reset_pwd.*

/**
 * 重置密码
 */
class ResetPwdActivity : NewBaseActivity() {
    var token = ""
    var text_pwd = "" //密码
    var text_pwd2 = "" //密码 2nd
    lateinit var context : Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_pwd)

        context = this
        // The non-null assertion throws if the TOKEN extra is absent, which is why enter2 always
        // puts it.
        token = intent?.getStringExtra(TOKEN)!!

        // Both listeners share one rule: the button stays at 0.6 alpha and unclickable until each
        // field holds text, so typing "abc" here while the second field is empty keeps it
        // disabled.
        psv_1st.setOnTextListener {

            text_pwd = it

            if(TextUtils.isEmpty(text_pwd) || TextUtils.isEmpty(text_pwd2)){
                btn_next.alpha = 0.6f
                btn_next.isClickable = false
            }else{
                btn_next.alpha = 1f
                btn_next.isClickable = true
                // This only sets the click listener again, replacing the earlier one; nothing is
                // sent until the button is pressed.
                toNext()
            }

            return@setOnTextListener it
        }

        psv_2nd.setOnTextListener {

            text_pwd2 = it

            if(TextUtils.isEmpty(text_pwd) || TextUtils.isEmpty(text_pwd2)){
                btn_next.alpha = 0.6f
                btn_next.isClickable = false
            }else{
                btn_next.alpha = 1f
                btn_next.isClickable = true
                toNext()
            }

            return@setOnTextListener it
        }
    }

    private fun toNext() {
        btn_next.setOnClickListener {
            // Checks run in order (first field empty, second field empty, format via
            // StringUtils.checkPass, mismatch), and the first failure shows its toast and stops.
            // Text is read from the views, not from the cached fields.
            if (TextUtils.isEmpty(psv_1st.getText())) {

                //如果密码框没有输入内容
                ToastUtils.showToast(getString(R.string.toast_no_pass))

                return@setOnClickListener
            }

            if (TextUtils.isEmpty(psv_2nd.getText())) {

                //如果确认密码框没有输入内容
                ToastUtils.showToast(getString(R.string.toast_no_confirm_pass))

                return@setOnClickListener
            }

            if (!StringUtils.checkPass(psv_1st.getText())) {

                //如果密码格式不符合要求
                ToastUtils.showToast(getString(R.string.new_pass_toast))

                return@setOnClickListener
            }

            // Kotlin's != compares string contents, not references.
            if (psv_1st.getText() != psv_2nd.getText()) {

                //如果两次输入的密码不一致
                ToastUtils.showToast(getString(R.string.toast_pass_inconsistent))

                return@setOnClickListener
            }
            //重置密码
            findPwdStep4(token, psv_1st.getText())
        }
    }

    /**
     * 重置密码
     */
    private fun findPwdStep4(token: String, loginPwd: String = "") {
        // The dialog is closed in both the success and the error callback.
        showProgressDialog(getString(R.string.loading))

        HttpClient.instance.findPwdStep4(
                token, loginPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(data: Any?) {
                        cancelProgressDialog()
                        LoginActivity.enter2(context)
                        // The stored login info keeps the new password so later logins use it.
                        val loginInfo = LoginManager.getInstance().loginInfo
                        loginInfo.setLoginPwd(loginPwd)
                        LoginManager.getInstance().saveLoginInfo(loginInfo)
                        ToastUtils.showToast(getString(R.string.toast_change_suc))
                        finish()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })
    }

    companion object {
        const val TOKEN ="token"
        fun enter2(context: Context,token:String) {
            val intent = Intent(context, ResetPwdActivity::class.java)
            intent.putExtra(TOKEN, token)
            context.startActivity(intent)
        }
    }
}
