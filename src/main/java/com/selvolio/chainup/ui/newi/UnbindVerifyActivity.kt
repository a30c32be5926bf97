/*
 * Confirms turning off either the SMS check or the Google authenticator check for the logged-in
 * account. The screen is opened through enter2 with a type extra, which onCreate reads into
 * unbindType. The confirm button requires both an SMS code and a Google code before it calls the
 * matching unbind request. On success the cached user data is updated so the matching flag reads
 * 0, and the screen closes. On failure the server message is shown and the screen stays open.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_unbind_verify.*

class UnbindVerifyActivity : NewBaseActivity() {

    lateinit var context: Context
    val TAG = UnbindVerifyActivity::class.java.simpleName
    private var unbindType: Int = 0//0: 手机验证 1:谷歌验证

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unbind_verify)
        context = this
        // A missing extra defaults to 0, which is MOBILE_TYPE, so the SMS-check path runs.
        unbindType = intent.getIntExtra(TYPE, 0)
        initClickListener()

    }

    private  fun initClickListener(){
        cv_verification_code.setCountry("")
        cv_verification_code.setPhoneNumber("")
        cv_verification_code.setOtype(14)
        btn_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Both codes are required whichever check is being turned off. The SMS code is
                // checked first, so if both are empty only the missing-SMS-code message appears.
                val phoneCode = cv_verification_code.getCode()
                val googleCode = cv_google_verify_code.getText().toString().trim()
                if (TextUtils.isEmpty(phoneCode)) {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_mobile_code), false)
                    return
                }
                if (TextUtils.isEmpty(googleCode)) {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_no_google_code), false)
                    return
                }

                // A type other than MOBILE_TYPE or GOOGLE_TYPE matches no branch, so the tap does
                // nothing after validation.
                when(unbindType){
                    MOBILE_TYPE ->{
                        unbindMobileVerify(phoneCode, googleCode)
                    }
                    GOOGLE_TYPE ->{
                        unbindGoogleVerify(phoneCode, googleCode)
                    }
                }

            }

        })
    }

    fun unbindGoogleVerify(smsValidCode: String, googleCode: String) {
        // The request runs on the IO scheduler, and its callbacks are delivered on the main
        // thread, which the snackbar and finish calls need.
        HttpClient.getInstance().unbindGoogleVerify(smsValidCode, googleCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {


                override fun onHandleSuccess(t: Any?) {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_close_verify_suc), true)
                    // The stored user record is changed locally instead of being fetched again, so
                    // other screens reading LoginManager see Google status 0 right away.
                    val userInfoData = LoginManager.getInstance(context).getUserInfoData()
                    userInfoData.setGoogleStatus(0)
                    LoginManager.getInstance().saveUserData(userInfoData)
                    finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ViewUtils.showSnackBar(v_container, msg, false)
                    Log.d(TAG, "===unbindGoogleVerify:=err=" + msg)
                }
            })
    }


    fun unbindMobileVerify(smsValidCode: String, googleCode: String) {
        HttpClient.getInstance().unbindMobileVerify(smsValidCode, googleCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<Any>() {

                override fun onHandleSuccess(t: Any?) {
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_close_verify_suc), true)
                    val userInfoData = LoginManager.getInstance(context).getUserInfoData()
                    // This is the same local update as the Google path, but it clears the
                    // mobile-check flag instead.
                    userInfoData.setOpenMobileCheck(0)
                    LoginManager.getInstance().saveUserData(userInfoData)
                    finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    Log.d(TAG, "===unbindMobileVerify:=err=" + msg)
                    ViewUtils.showSnackBar(v_container, msg, false)
                }


            })
    }

    companion object {
        const val TYPE = "type"
        const val MOBILE_TYPE = 0
        const val GOOGLE_TYPE = 1
        /**
         * Callers pass MOBILE_TYPE or GOOGLE_TYPE, and the value travels as the TYPE extra read in
         * onCreate.
         */
        fun enter2(context: Context, type: Int) {
            val intent = Intent(context, UnbindVerifyActivity::class.java)
            intent.putExtra(TYPE, type)
            context.startActivity(intent)
        }
    }
}
