/*
 * Handles the tap on the second step of the phone password recovery. It checks for a verification
 * code, and for an ID number or Google code when the activity's isCertificateNumber or
 * isGoogleAuth flags are "1". It then sends the step-one token and the code to findPwdStep2. On
 * success it opens PwdSettingActivity in FIND_PWD mode with the same token and closes this screen;
 * errors are shown as toasts.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.dev.FindPwdBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_find_pwd_by_phone.*

/**
 * Step 2 of the phone recovery: the SMS code (plus ID number / Google code when asked) is checked
 * against the reset token, then the new password is set on PwdSettingActivity.
 */
class FindPwdByPhoneStep2Listener(val activity: FindPwdByPhoneActivity, val gt: String, val challenge: String,
                                  val bean: FindPwdBean) : View.OnClickListener {

    override fun onClick(v: View?) {
        val code = activity.cv_verification_code.code
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(activity.getString(R.string.toast_no_verify_code))
            return
        }
        // The flags are compared with the string "1", so any other value, null included, skips
        // these checks.
        if (activity.isCertificateNumber == "1" && TextUtils.isEmpty(activity.cv_id.text.trim())) {
            ToastUtils.showToast(activity.getString(R.string.toast_no_idcard))
            return
        }
        if (activity.isGoogleAuth == "1" && TextUtils.isEmpty(activity.cv_google_verify_code.text.trim())) {
            ToastUtils.showToast(activity.getString(R.string.toast_no_google_code))
            return
        }
        // The token comes from the FindPwdBean that step one returned.
        HttpClient.instance.findPwdStep2(bean.token, code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    // The same token goes on to PwdSettingActivity, which needs it to set the new
                    // password.
                    activity.startActivity(Intent(activity, PwdSettingActivity::class.java)
                        .putExtra(PwdSettingActivity.TYPE_PWD, PwdSettingActivity.FIND_PWD)
                        .putExtra("token", bean.token))
                    // This screen closes only on success, so a rejected code can be corrected and
                    // sent again.
                    activity.finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }
}
