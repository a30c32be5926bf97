/*
 * Runs the email step of registration, mirroring the phone screen but without an area code. Typing
 * into the account field enables Next and binds onNext, which checks the email format, then sends
 * either the slider or the plain form of reg4Step1. On success it opens VerifyCodeActivity with
 * the email, saves it as the login account and closes itself.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.ActivityManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_register_by_email.*

class RegisterByEmailActivity : NewBaseActivity() {

    lateinit var context: Context
    // Fixed at construction; 2 means slider verification is required.
    var verificationType: Int = PublicInfoManager.getInstance().verifyType
    // Holds challenge, validate and seccode at indices 0 to 2, or is empty when the slider is not
    // passed.
    var gee3test = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_by_email)
        context = this
        ActivityManager.pushAct2Stack(this)
        // 2: geetest slider verification
        if (verificationType == 2) {
            gee3test = Utils.gee3test(context)
        }
        // An empty field disables Next at 0.6 alpha. Each non-empty change calls onNext, which
        // replaces the click listener with an equivalent one.
        psv_account.setOnTextListener { text ->
            if (text.isEmpty()) {
                btn_next.alpha = 0.6f
                btn_next.isClickable = false
            } else {
                btn_next.alpha = 1f
                btn_next.isClickable = true
                onNext()
            }
            return@setOnTextListener text
        }
        initClicker()
    }

    private fun initClicker() {
        btn_geetest.visibility =
            if (verificationType == 2) View.VISIBLE else View.GONE
        ib_back.setOnClickListener {
            finish()
        }
        btn_login.setOnClickListener {
            finish()
            LoginActivity.enter2(context)
        }
        // Switches to phone registration without finishing, so Back returns to this screen.
        btn_other_register.setOnClickListener {
            RegisterActivity.enter2(context)
        }
    }

    private fun onNext() {
        btn_next.setOnClickListener {
            // A malformed address stops here with a toast, before the slider check and the network
            // call.
            if (!StringUtils.checkEmail(psv_account.text)) {
                ToastUtils.showToast(getString(com.selvolio.chainup.R.string.toast_email_error))
                return@setOnClickListener
            }
            if (verificationType == 2) {
                // Without slider values, indexing gee3test below would fail, so the tap is
                // rejected with a toast.
                if (gee3test.isEmpty()) {
                    ToastUtils.showToast(getString(com.selvolio.chainup.R.string.toast_no_sliding_block))
                    return@setOnClickListener
                }

                reg4Step1(
                    psv_account.text.trim().toString(),
                    verificationType,
                    gee3test[0],
                    gee3test[1],
                    gee3test[2]
                )
            } else {
                reg4Step1(psv_account.text.trim().toString(), verificationType)
            }

        }
    }

    // When the slider is not used, verificationType and the slider strings take these defaults, as
    // in the call without them.
    private fun reg4Step1(
        email: String,
        verificationType: Int = 0,
        geetestChallenge: String = "",
        geetestValidate: String = "",
        geetestSeccode: String = ""
    ) {
        // The progress dialog stays up until one of the callbacks cancels it.
        showProgressDialog(getString(com.selvolio.chainup.R.string.loading))
        HttpClient.instance.reg4Step1(
            email = email,
            verificationType = verificationType,
            geetest_challenge = geetestChallenge,
            geetest_validate = geetestValidate,
            geetest_seccode = geetestSeccode
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                // The verification screen receives only the email, since there is no dialing code
                // here.
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    VerifyCodeActivity.enter2(context, email)

                    LoginManager.getInstance().loginInfo.run {
                        account = email
                        LoginManager.getInstance().saveLoginInfo(this)
                    }
                    // Finishing after navigation removes the email form from the back stack.
                    this@RegisterByEmailActivity.finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    // The parent handler runs before the dialog is dismissed and the message is
                    // toasted.
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    companion object {
        fun enter2(context: Context) {
            context.startActivity(Intent(context, RegisterByEmailActivity::class.java))
        }
    }
}
