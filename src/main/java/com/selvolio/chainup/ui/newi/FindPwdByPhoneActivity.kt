/*
 * Drives a two-screen password recovery by phone number on one layout, which initView reconfigures
 * according to the step extra that enter2 puts in the intent. Step one hides the code, ID and
 * Google fields and shows btn_geetest only when verificationType is 2, then gives the next button
 * to FindPwdByPhoneStep1Listener. Step two reads the FindPwdBean, locks the phone field to the
 * mobile extra, stores the bean's token on HttpClient.instance and gives the button to
 * FindPwdByPhoneStep2Listener. areaCode is shared state, updated by CountryInfo events from
 * EventBus and handed to the verification-code view.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.app.AppConstant
import com.selvolio.chainup.bean.CountryInfo
import com.selvolio.chainup.bean.dev.FindPwdBean
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.util.Utils

import java.util.Locale

import kotlinx.android.synthetic.main.activity_find_pwd_by_phone.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FindPwdByPhoneActivity : NewBaseActivity() {
    val TAG: String = FindPwdByEmailActivity::class.java.simpleName
    /**
     * Defaults to "86" until a CountryInfo event arrives; step2 and onEvent4Area both pass it to
     * cv_verification_code.
     */
    var areaCode = "86"
    /**
     * "0" hides the matching field in step two, and any other string from the bean shows it.
     */
    var isCertificateNumber = "0"
    var isGoogleAuth = "0"
    var token = "";
    var mobile = "";
    var gee3test = arrayListOf<String>()
    /**
     * Read once when the activity object is built; the value 2 enables the gee3test call in
     * onCreate and the btn_geetest button in step one.
     */
    var verificationType = PublicInfoManager.getInstance().verifyType

    companion object {
        const val STEP = "step"
        const val BEAN = "bean"
        const val MOBILE = "mobile"
        const val FIND_PWD_STEP_ONE = 0
        const val FIND_PWD_STEP_TWO = 1
        /**
         * For FIND_PWD_STEP_TWO the bean must be supplied, because step2 casts the extra to a
         * non-null FindPwdBean and fails when it is absent.
         */
        fun enter2(context: Context, step: Int, mobile: String = "", bean: FindPwdBean? = null) {
            var i = Intent(context, FindPwdByPhoneActivity::class.java)
            i.putExtra(STEP, step)
            i.putExtra(MOBILE, mobile)
            i.putExtra(BEAN, bean)
            context.startActivity(i)
        }

    }

    lateinit var context: Context
    private var step = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd_by_phone)
        context = this
        // EventBus rejects registering the same subscriber twice, so the check guards that;
        // registration is what lets onEvent4Area receive area choices.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A missing extra yields 0, meaning step one; values other than 0 or 1 leave the layout as
        // inflated with no listener on btn_next.
        step = intent.getIntExtra(STEP, 0)
        if (verificationType == 2) gee3test = Utils.gee3test(context)
        initClickListener()
        initView()
    }

    fun initView() {
        when (step) {
            FIND_PWD_STEP_ONE -> {
                step1()
            }
            FIND_PWD_STEP_TWO -> {
                step2()
            }

        }


    }

    fun initClickListener() {
        // Finishing after the switch keeps only the email recovery screen on the back stack.
        v_title.findViewById<TextView>(R.id.tv_menu).setOnClickListener {
            startActivity(Intent(this, FindPwdByEmailActivity::class.java))
            finish()
        }


    }


    fun step1() {

        cv_verification_code.visibility = View.GONE
        cv_id.visibility = View.GONE
        cv_google_verify_code.visibility = View.GONE
        btn_next.text = getString(R.string.next)
        if (verificationType == 2) {
            btn_geetest.visibility = View.VISIBLE
        } else {
            btn_geetest.visibility = View.GONE
        }
        btn_next.setOnClickListener(FindPwdByPhoneStep1Listener(this))

    }

    fun step2() {
        var bean = intent.getParcelableExtra(BEAN) as FindPwdBean
        cv_verification_code.visibility = View.VISIBLE
        cv_area.visibility = View.GONE
        btn_geetest.visibility = View.GONE

        var gt = ""
        var challenge = ""

        isCertificateNumber = bean.isCertificateNumber
        if (isCertificateNumber == "0") {
            cv_id.visibility = View.GONE
        } else {
            cv_id.visibility = View.VISIBLE
        }
        isGoogleAuth = bean.isGoogleAuth

        isCertificateNumber = bean.isCertificateNumber
        if (isGoogleAuth == "0") {
            cv_google_verify_code.visibility = View.GONE
        } else {
            cv_google_verify_code.visibility = View.VISIBLE
        }
        btn_next.text = getString(R.string.next)
        cv_verification_code.setOtype(AppConstant.FIND_PWD_MOBILE)
        cv_verification_code.setNeedAccount(true)
        cv_phone.etInput.setText(intent.getStringExtra(MOBILE))
        // Both focus flags are cleared so the number carried over from step one cannot be edited.
        cv_phone.etInput.isFocusable = false
        cv_phone.etInput.isFocusableInTouchMode = false
        cv_verification_code.setCountry(areaCode)
        cv_verification_code.setPhoneNumber(intent.getStringExtra(MOBILE))
        // The shared client gets the bean's token before the step two listener can send anything.
        HttpClient.instance.token = bean.token
        btn_next.setOnClickListener(FindPwdByPhoneStep2Listener(
                this,
                gt,
                challenge,
                bean
        ))

    }

    /**
     * Delivered on the main thread because it updates views; the safe call tolerates the code view
     * not being bound yet. For example, with dialingCode "44" and a device language of "en", the
     * area text becomes the enName followed by " 44", while "zh" uses cnName.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent4Area(area: CountryInfo) {
        this.areaCode = area.dialingCode
        cv_verification_code?.setCountry(areaCode)
        Log.d(TAG, "==========area:====" + area.toString())
        var loc: Locale = Locale.getDefault()
        var lang: String = loc.getLanguage()
        if (lang.contentEquals("zh")) {
            cv_area.setAreaText("${area.cnName} ${area.dialingCode}")
        } else {
            cv_area.setAreaText("${area.enName} ${area.dialingCode}")
        }


    }
}
