package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.dev.FindPwdBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.util.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_find_pwd_by_email.*

class FindPwdByEmailActivity : NewBaseActivity() {

    companion object {

        /**
         * Starts this screen at the given step. Email defaults to empty and bean to null, and both
         * are always put as extras, so step one can be opened with only a step value. step2 reads
         * the bean back, so callers entering FIND_PWD_STEP_TWO must pass a non-null FindPwdBean.
         */
        fun enter2(context: Context, step: Int, email: String = "", bean: FindPwdBean? = null) {
            context.startActivity(Intent(context, FindPwdByEmailActivity::class.java).apply {
                putExtra(STEP, step)
                putExtra(EMAIL, email)
                putExtra(BEAN, bean)
            })
        }

        /**
         * Step values read from the STEP extra and dispatched by initView. Any other value matches
         * neither branch, so no step setup runs and btn_next gets no listener.
         */
        const val FIND_PWD_STEP_ONE = 0
        const val FIND_PWD_STEP_TWO = 1
        const val STEP = "step"
        const val BEAN = "bean"
        const val EMAIL = "email"
    }

    private var step = FIND_PWD_STEP_ONE
    val TAG = FindPwdByEmailActivity::class.java.simpleName
    // Holds "0" or "1" strings copied from the bean in step2. "0" hides the matching input, and
    // only "1" makes the click handler require it.
    var isCertificateNumber = "0"
    var isGoogleAuth = "0"
    var token = ""
    var email = ""
    var gee3test = arrayListOf<String>()
    // Read once when the activity instance is built. The value 2 both fills gee3test in onCreate
    // and shows btn_geetest in step1.
    val verificationType = PublicInfoManager.getInstance().verifyType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd_by_email)

        // Must be assigned before Utils.gee3test below, because context is lateinit and reading it
        // earlier would throw.
        context = this
        // A missing extra falls back to step one.
        step = intent.getIntExtra(STEP, FIND_PWD_STEP_ONE)
        if (verificationType == 2) {
            gee3test =
                Utils.gee3test(
                    context
                )
        }


        initView()
        initClickListener()
    }

    lateinit var context: Context

    fun initView() {
        when (step) {
            FIND_PWD_STEP_ONE -> step1()
            FIND_PWD_STEP_TWO -> step2()
        }
    }

    fun initClickListener() {
        // The menu action switches to the phone-based flow and finishes this screen, so back
        // navigation does not return here.
        v_title.findViewById<TextView>(R.id.tv_menu).setOnClickListener {
            startActivity(Intent(this, FindPwdByPhoneActivity::class.java))
            finish()
        }
    }

    fun step1() {
        // Step one shows only the email field. The verification-code, ID and Google-code inputs
        // stay hidden until step two.
        cv_verification_code.visibility = View.GONE
        cv_id.visibility = View.GONE
        cv_google_verify_code.visibility = View.GONE
        btn_next.text = getString(R.string.next)


        if (verificationType == 2) {
            btn_geetest.visibility = View.VISIBLE
            btn_geetest.resources

        } else {
            btn_geetest.visibility = View.GONE
        }

        // Handling of the first submit goes to NextStep1Listener, given this activity.
        btn_next.setOnClickListener(NextStep1Listener(this))
    }

    fun step2() {
        cv_verification_code.visibility = View.VISIBLE
        btn_geetest.visibility = View.GONE

        // The bean's flags decide which extra inputs appear, and its token is sent with the reset
        // request.
        val body = intent.getParcelableExtra(BEAN) as FindPwdBean
        var idcard = ""
        var googleCode = ""
        isCertificateNumber = body.isCertificateNumber
        Log.d(TAG, "=====iscert========$isCertificateNumber")
        if (isCertificateNumber == "0") {
            cv_id.visibility = View.GONE
        } else {
            cv_id.visibility = View.VISIBLE
        }

        isGoogleAuth = body.isGoogleAuth
        if (isGoogleAuth == "0") {
            cv_google_verify_code.visibility = View.GONE
        } else {
            cv_google_verify_code.visibility = View.VISIBLE
        }

        btn_next.text = getString(R.string.next)

        // Sets the code widget to email mode, using the email extra and the FIND_PWD_EMAIL type.
        cv_verification_code.isPhone(false)
        cv_verification_code.otype = AppConstant.FIND_PWD_EMAIL
        cv_verification_code.email = intent.getStringExtra(EMAIL)


        // The email field is made read-only and prefilled, so the address carried in from step one
        // is the one submitted.
        cv_email.getEtInput().isFocusable = false
        cv_email.getEtInput().isFocusableInTouchMode = false
        cv_email.getEtInput().setText(intent.getStringExtra(EMAIL))
        // Checks run in order: email, then code, then the ID only if isCertificateNumber is "1",
        // then the Google code only if isGoogleAuth is "1". The first empty value shows a snackbar
        // and stops the submit, and skipped fields are sent as empty strings. For example, with
        // isCertificateNumber "0" and isGoogleAuth "1", idcard stays "" while googleCode must be
        // filled.
        btn_next.setOnClickListener {
            email = cv_email.text.toString().trim()
            if (TextUtils.isEmpty(email)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_email), false)
                return@setOnClickListener
            }
            val code = cv_verification_code.code
            if (TextUtils.isEmpty(code)) {
                ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_verify_code), false)

                return@setOnClickListener
            }

            if (isCertificateNumber == "1") {
                idcard = cv_id.text.toString().trim()
                if (TextUtils.isEmpty(idcard)) {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_idcard), false)
                    return@setOnClickListener
                }
            }

            if (isGoogleAuth == "1") {
                googleCode = cv_google_verify_code.text.toString().trim()
                if (TextUtils.isEmpty(googleCode)) {
                    ViewUtils.showSnackBar(
                        v_container,
                        getString(R.string.toast_no_google_code),
                        false
                    )

                    return@setOnClickListener
                }
            }
            // The request runs on the IO scheduler, and its result is delivered on the main thread
            // to ResetPwdStep2Observer.
            HttpClient.instance.resetPwdStep2ByEmail(
                email,
                code,
                idcard,
                googleCode,
                body.getToken()
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResetPwdStep2Observer(this))
        }
    }
}
