/*
 * Handles the first tap of the phone password recovery. It checks the number and, when
 * verificationType is 2, the three slider values, then sends them to findPwdStep1. The reply is
 * parsed into FindPwdBean and passed with the number to step two through
 * FindPwdByPhoneActivity.enter2, and this screen then closes. Errors are shown as toasts.
 */
package com.selvolio.chainup.ui.newi

import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.dev.FindPwdBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_find_pwd_by_phone.*

/** Step 1 of the phone recovery: the number (and slider) gives a reset token, then step 2 opens. */
class FindPwdByPhoneStep1Listener(val activity: FindPwdByPhoneActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The number is trimmed, so a field holding only spaces counts as empty.
        val mobile = activity.cv_phone.text.trim()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showToast(activity.getString(R.string.toast_no_mobile))
            return
        }
        val gee = activity.gee3test
        // The slider needs all three values only when verificationType is 2; other types may send
        // an empty list.
        if (activity.verificationType == 2 && gee.size < 3) {
            ToastUtils.showToast(activity.getString(R.string.toast_no_sliding_block))
            return
        }
        // Missing slider values are sent as empty strings. For example, with verificationType 1
        // and no slider, all three are "".
        HttpClient.instance.findPwdStep1(mobile, activity.verificationType, gee.getOrElse(0) { "" }, gee.getOrElse(1) { "" }, gee.getOrElse(2) { "" })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    val bean = Gson().fromJson(t, FindPwdBean::class.java)
                    FindPwdByPhoneActivity.enter2(activity, FindPwdByPhoneActivity.FIND_PWD_STEP_TWO, mobile, bean)
                    // This screen closes only after step two has been opened; on an error it stays
                    // up for another try.
                    activity.finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ToastUtils.showToast(msg)
                }
            })
    }
}
