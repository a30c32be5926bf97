/*
 * Shows why identity certification was not passed and lets the user start it again. Each time the
 * screen resumes with a logged-in user, it fetches fresh user info. It then writes the not-passed
 * title and the returned reason into the views and saves that record into LoginManager.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_verfify_result.*

class VerifyResultActivity : NewBaseActivity() {

    lateinit var context: Context
    val TAG = VerifyResultActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verfify_result)
        context = this
        initClick()
    }

    override fun onResume() {
        super.onResume()
        // Doing this in onResume rather than onCreate refreshes the reason whenever the user comes
        // back to the screen.
        if (LoginManager.getInstance().isLogined()) {
            getUserInfo()
        }
    }


    private fun initClick() {
        btn_verify_again.setOnClickListener {
            startActivity(Intent(context, VerifyActivity::class.java))
            // Finishing here keeps this result screen off the back stack once the new verification
            // starts.
            finish()
        }

    }


    private fun getUserInfo() {
        HttpClient.getInstance()
            .getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfoData>() {

                override fun onHandleSuccess(userInfo: UserInfoData?) {
                    if (null != userInfo) {
                        // The title is always the not-passed text; the response only supplies the
                        // reason.
                        tv_result.setText(getString(R.string.certify_not_pass))
                        tv_reason.setText(userInfo.getNotPassReason())
                        Log.d(TAG, "=====userInfo:=====" + userInfo.toString())
                        LoginManager.getInstance().saveUserData(userInfo)
                    }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    Log.d(TAG, "=====userInfo:=====" + msg)
                }
            })
    }
}
