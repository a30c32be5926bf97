/*
 * Checks the e-mail and, when the slider check is in use, its three captured values. It then asks
 * the server for step 1 of password recovery on the io scheduler and handles the answer on the
 * main thread. On success the returned JSON is parsed into a FindPwdBean, FindPwdByEmailActivity
 * is opened again at step two with the e-mail and bean, and the current screen is finished. On
 * failure the server message appears in a snackbar.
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
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_find_pwd_by_email.*

/** Step 1 of the e-mail recovery: the account (and slider) gives a reset token, then step 2 opens. */
class NextStep1Listener(val activity: FindPwdByEmailActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val email = activity.cv_email.text.trim()
        if (TextUtils.isEmpty(email) || !StringUtils.checkEmail(email)) {
            ViewUtils.showSnackBar(activity.v_container, activity.getString(R.string.toast_no_email), false)
            return
        }
        val gee = activity.gee3test
        // Verification type 2 needs all three slider values. For other types the call below sends
        // empty strings for any values that are missing.
        if (activity.verificationType == 2 && gee.size < 3) {
            ViewUtils.showSnackBar(activity.v_container, activity.getString(R.string.toast_no_sliding_block), false)
            return
        }
        // getOrElse keeps a short list from throwing. For example, with an empty list all three
        // slider arguments become empty strings.
        HttpClient.instance.findPwdStep1(email, activity.verificationType, gee.getOrElse(0) { "" }, gee.getOrElse(1) { "" }, gee.getOrElse(2) { "" })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(t: JsonObject?) {
                    val bean = Gson().fromJson(t, FindPwdBean::class.java)
                    FindPwdByEmailActivity.enter2(activity, FindPwdByEmailActivity.FIND_PWD_STEP_TWO, email, bean)
                    // Finishing after starting step two leaves only the new step on the back
                    // stack.
                    activity.finish()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ViewUtils.showSnackBar(activity.v_container, msg, false)
                }
            })
    }
}
