/*
 * Shows the logged-in user's UID, account, nickname and verification state, and saves a new
 * nickname. On each resume the cached user is shown at once, then fetched again, saved to
 * LoginManager and shown once more. A successful nickname change also updates the cached user, so
 * later refreshes keep the new name.
 */
package com.selvolio.chainup.ui.newi.main1

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.InviteLinkActivity
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.ui.newi.VerifyActivity
import com.selvolio.chainup.ui.newi.VerifyResultActivity
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_personal_info.*

/** Personal info: UID, account and nickname (editable), identity verification state, invite link. */
class PersonalInfoActivity : NewBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_info)
        v_title.setTitle(getString(R.string.personal_info))
        // The nickname is trimmed before the check, so input of only spaces counts as empty.
        btn_save_nickname.setOnClickListener { editNickname(et_nickname.text.toString().trim()) }
        v_invite.setOnClickListener { startActivity(Intent(this, InviteLinkActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        // Showing the cache first fills the screen before the request returns; the fresh data then
        // overwrites it.
        LoginManager.getInstance().userInfoData?.let { showUser(it) }
        HttpClient.instance.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfoData>() {
                override fun onHandleSuccess(data: UserInfoData?) {
                    data ?: return
                    LoginManager.getInstance().saveUserData(data)
                    showUser(data)
                }
            })
    }

    private fun showUser(user: UserInfoData) {
        tv_uid.text = "UID: ${user.id}"
        tv_account.text = user.userAccount
        // The field is left alone while it has focus, so a refresh does not wipe a nickname still
        // being typed.
        if (!et_nickname.hasFocus()) et_nickname.setText(user.nickName)
        tv_auth_state.text = getString(when (user.authLevel) {
            0 -> R.string.certify_passing
            1 -> R.string.certify_passed
            2 -> R.string.certify_not_pass
            else -> R.string.not_verified
        })
        // Levels 0 and 1 only show a toast. Level 2 opens the result screen, and any other level
        // opens the verification form.
        v_auth.setOnClickListener {
            when (user.authLevel) {
                0 -> ToastUtils.showToast(getString(R.string.certify_passing))
                1 -> ToastUtils.showToast(getString(R.string.certify_passed))
                2 -> startActivity(Intent(this, VerifyResultActivity::class.java))
                else -> startActivity(Intent(this, VerifyActivity::class.java))
            }
        }
    }

    private fun editNickname(nickname: String) {
        if (TextUtils.isEmpty(nickname)) {
            ViewUtils.showSnackBar(v_container, getString(R.string.enter_nickname), false)
            return
        }
        HttpClient.instance.editNickname(nickname)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<String>() {
                override fun onHandleSuccess(data: String?) {
                    // Only the cached user is changed here. The field already holds the new name,
                    // so the screen needs no refresh.
                    LoginManager.getInstance().userInfoData?.let {
                        it.nickName = nickname
                        LoginManager.getInstance().saveUserData(it)
                    }
                    ViewUtils.showSnackBar(v_container, getString(R.string.toast_change_suc), true)
                }

                // After the base handling, the server message is shown in a snackbar and the field
                // keeps the typed name for another try.
                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    ViewUtils.showSnackBar(v_container, msg, false)
                }
            })
    }
}
