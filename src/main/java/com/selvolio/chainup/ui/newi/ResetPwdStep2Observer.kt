/*
 * Handles the server's answer to step 2 of the e-mail recovery on FindPwdByEmailActivity. On
 * success it opens the password screen in find-password mode and finishes this screen; on failure
 * it shows the server message in a snackbar.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import com.selvolio.chainup.bean.dev.FindPwdBean
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.util.ViewUtils
import kotlinx.android.synthetic.main.activity_find_pwd_by_email.*

/** Step 2 of the e-mail recovery passed: the new password is set on PwdSettingActivity with the reset token. */
class ResetPwdStep2Observer(val activity: FindPwdByEmailActivity) : NetObserver<Any>() {

    override fun onHandleSuccess(data: Any?) {
        // The token comes from the bean put in the intent when step 1 succeeded. Without that bean
        // nothing opens and the activity stays.
        val bean = activity.intent.getParcelableExtra<FindPwdBean>(FindPwdByEmailActivity.BEAN) ?: return
        activity.startActivity(Intent(activity, PwdSettingActivity::class.java)
            .putExtra(PwdSettingActivity.TYPE_PWD, PwdSettingActivity.FIND_PWD)
            .putExtra("token", bean.token))
        activity.finish()
    }

    override fun onHandleError(code: Int, msg: String?) {
        super.onHandleError(code, msg)
        ViewUtils.showSnackBar(activity.v_container, msg, false)
    }
}
