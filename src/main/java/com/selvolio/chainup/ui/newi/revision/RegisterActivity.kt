/*
 * Runs the phone-number step of registration: the user enters a number, optionally passes a slider
 * check, and submitting sends the area code and number to the server. The account field's text
 * listener enables the Next button and binds its click handler through toNext, which picks between
 * the slider and plain request shapes of reg4Step1. Area-code changes arrive as EventBus
 * CountryInfo events and update the same areaCode field that reg4Step1 later reads. On success it
 * moves on to VerifyCodeActivity and stores the number as the saved login account.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.manager.ActivityManager
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_register.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterActivity : NewBaseActivity() {

    val TAG = RegisterActivity.javaClass.simpleName
    /**
     * Default dialing code, sent with the number until an onEvent4Area event replaces it.
     */
    private var areaCode: String = "86"
    lateinit var context: Context
    /**
     * Read once when the activity is constructed; the value 2 selects the slider flow, and every
     * other value sends the plain request.
     */
    var verificationType: Int = PublicInfoManager.getInstance().verifyType
    /**
     * Slider result read by index as challenge (0), validate (1) and seccode (2); an empty list
     * means the slider has not been passed.
     */
    var gee3test = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        ActivityManager.pushAct2Stack(this)
        context = this
        // 2: geetest slider verification
        if (verificationType == 2) {
            gee3test = Utils.gee3test(context)
        }
        // The check keeps the activity from being registered with EventBus a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initClicker()
        // Empty text dims Next to 0.6 alpha and makes it unclickable. Non-empty text restores it
        // and calls toNext, which sets a fresh click listener on each change, replacing the
        // previous one. The text is returned unchanged.
        psv_account.setOnTextListener { text ->
            if (text.isEmpty()) {
                btn_next.alpha = 0.6f
                btn_next.isClickable = false
            } else {
                btn_next.alpha = 1f
                btn_next.isClickable = true
                toNext()
            }
            return@setOnTextListener text
        }
    }

    private fun initClicker() {
        btn_geetest.visibility =
            if (verificationType == 2) View.VISIBLE else View.GONE
        ib_back.setOnClickListener {
            finish()
        }
        // Finishing first removes this screen, so Back from login does not return here.
        btn_login.setOnClickListener {
            finish()
            LoginActivity.enter2(context)
        }
        btn_other_register.setOnClickListener {
            RegisterByEmailActivity.enter2(context)
        }
    }

    private fun toNext() {
        btn_next.setOnClickListener {
            if (verificationType == 2) {
                // The request is blocked with a toast until the slider yields values, since
                // indices 0 to 2 are read next.
                if (gee3test.isEmpty()) {
                    ToastUtils.showToast(getString(com.selvolio.chainup.R.string.toast_no_sliding_block))
                    return@setOnClickListener
                }
                reg4Step1(
                    areaCode,
                    psv_account.text.trim().toString(),
                    verificationType,
                    gee3test[0],
                    gee3test[1],
                    gee3test[2]
                )
            } else {
                // Omitted slider arguments fall back to the empty-string defaults of reg4Step1.
                reg4Step1(areaCode, psv_account.text.trim().toString(), verificationType)
            }
        }
    }

    /**
     * Delivered on the main thread so it can update the view. The new areaCode is used by the next
     * Next tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        areaCode = area.dialingCode
        psv_account.chooseAreaView?.text = area.dialingCode
        Log.d(TAG, "==========area:====${area.toString()}")
    }

    /**
     *  第一步注册
     */
    private fun reg4Step1(
        country: String,
        mobile: String,
        verificationType: Int = 0,
        geetestChallenge: String = "",
        geetestValidate: String = "",
        geetestSeccode: String = ""
    ) {
        // The dialog is closed in both the success and error callbacks.
        showProgressDialog(getString(com.selvolio.chainup.R.string.loading))
        // The request runs on the io scheduler, and its callbacks are delivered on the main
        // thread.
        HttpClient.instance.reg4Step1(
            country = country,
            mobile = mobile,
            verificationType = verificationType,
            geetest_challenge = geetestChallenge,
            geetest_validate = geetestValidate,
            geetest_seccode = geetestSeccode
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {
                override fun onHandleSuccess(t: Any?) {
                    cancelProgressDialog()
                    VerifyCodeActivity.enter2(
                        context,
                        mobile,
                        country
                    )
                    // The login info's account becomes the submitted number and is persisted.
                    // Unlike the email screen, this activity stays open.
                    LoginManager.getInstance().loginInfo.run {
                        account = mobile
                        LoginManager.getInstance().saveLoginInfo(this)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    // Base error handling runs first, then the server message is shown as a toast.
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                }
            })
    }

    companion object {
        fun enter2(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }
}
