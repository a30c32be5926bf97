package com.selvolio.chainup.ui.newi.revision

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import kotlinx.android.synthetic.main.activity_find_pwd2verify.*

/** Password recovery, extra step: the ID number and / or Google code asked for, then the new password. */
class FindPwd2verifyActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd2verify)
        val token = intent.getStringExtra(TOKEN) ?: ""
        val certificate = intent.getIntExtra(IS_CERTIFICATE_NUMBER, 0) == 1
        val google = intent.getIntExtra(IS_GOOGLE_AUTH, 0) == 1
        cv_id.visibility = if (certificate) View.VISIBLE else View.GONE
        cv_google_verify_code.visibility = if (google) View.VISIBLE else View.GONE
        ib_back.setOnClickListener { finish() }
        btn_next.setOnClickListener {
            if (certificate && TextUtils.isEmpty(cv_id.text.trim())) {
                ToastUtils.showToast(getString(R.string.toast_no_idcard))
                return@setOnClickListener
            }
            if (google && TextUtils.isEmpty(cv_google_verify_code.text.trim())) {
                ToastUtils.showToast(getString(R.string.toast_no_google_code))
                return@setOnClickListener
            }
            ResetPwdActivity.enter2(this, token)
            finish()
        }
    }

    companion object {
        private const val TOKEN = "token"
        private const val IS_CERTIFICATE_NUMBER = "isCertificateNumber"
        private const val IS_GOOGLE_AUTH = "isGoogleAuth"

        fun enter2(context: Context, token: String, isCertificateNumber: Int, isGoogleAuth: Int) {
            context.startActivity(Intent(context, FindPwd2verifyActivity::class.java)
                .putExtra(TOKEN, token)
                .putExtra(IS_CERTIFICATE_NUMBER, isCertificateNumber)
                .putExtra(IS_GOOGLE_AUTH, isGoogleAuth))
        }
    }
}
