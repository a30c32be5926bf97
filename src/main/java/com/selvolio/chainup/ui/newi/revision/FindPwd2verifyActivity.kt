/*
 * Runs the extra verification step of password recovery. The previous step starts it with enter2,
 * passing the recovery token and two 0/1 flags that say whether an ID number and a Google code are
 * required. onCreate shows only the required fields and checks that they are filled before calling
 * findPwdStep3. That call sends the token with both trimmed values and shows a progress dialog
 * while the request runs. On success it opens ResetPwdActivity with the same token and closes this
 * screen; on failure it stays open and shows the server's message.
 */
package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_find_pwd2verify.*

/** Password recovery, extra step: the ID number and / or Google code asked for and sent (findPwdStep3), then the new password. */
class FindPwd2verifyActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd2verify)
        val token = intent.getStringExtra(TOKEN) ?: ""
        // Only the value 1 counts as required. A missing extra defaults to 0, which hides the
        // field.
        val certificate = intent.getIntExtra(IS_CERTIFICATE_NUMBER, 0) == 1
        val google = intent.getIntExtra(IS_GOOGLE_AUTH, 0) == 1
        cv_id.visibility = if (certificate) View.VISIBLE else View.GONE
        cv_google_verify_code.visibility = if (google) View.VISIBLE else View.GONE
        ib_back.setOnClickListener { finish() }
        btn_next.setOnClickListener {
            // Hidden fields are not checked, but their current text is still sent with the
            // request.
            if (certificate && TextUtils.isEmpty(cv_id.text.trim())) {
                ToastUtils.showToast(getString(R.string.toast_no_idcard))
                return@setOnClickListener
            }
            if (google && TextUtils.isEmpty(cv_google_verify_code.text.trim())) {
                ToastUtils.showToast(getString(R.string.toast_no_google_code))
                return@setOnClickListener
            }
            findPwdStep3(token, cv_id.text.trim(), cv_google_verify_code.text.trim())
        }
    }

    /** Sends the ID number and / or Google code with the token; once the server takes them, the new password. */
    private fun findPwdStep3(token: String, idcard: String, googleCode: String) {
        showProgressDialog(getString(R.string.loading))
        HttpClient.instance.findPwdStep3(token, idcard, googleCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(data: JsonObject?) {
                    // The dialog has to be cancelled on both paths, or it stays over the screen.
                    cancelProgressDialog()
                    ResetPwdActivity.enter2(this@FindPwd2verifyActivity, token)
                    // Finishing removes this step, so Back from the reset screen does not return
                    // here.
                    finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    cancelProgressDialog()
                    // The screen stays open so the user can correct the values and try again with
                    // the same token.
                    ToastUtils.showToast(msg)
                }
            })
    }

    companion object {
        private const val TOKEN = "token"
        private const val IS_CERTIFICATE_NUMBER = "isCertificateNumber"
        private const val IS_GOOGLE_AUTH = "isGoogleAuth"

        /**
         * Both Int arguments are flags: pass 1 to require and show the field; any other value
         * hides it.
         */
        fun enter2(context: Context, token: String, isCertificateNumber: Int, isGoogleAuth: Int) {
            context.startActivity(Intent(context, FindPwd2verifyActivity::class.java)
                .putExtra(TOKEN, token)
                .putExtra(IS_CERTIFICATE_NUMBER, isCertificateNumber)
                .putExtra(IS_GOOGLE_AUTH, isGoogleAuth))
        }
    }
}
