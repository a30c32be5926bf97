/*
 * Connects each row of the security screen to the screen that handles it, and fills the bound
 * phone, e-mail and check rows from the user data. On each resume the cached login user is shown;
 * only when there is none is the user fetched, saved to LoginManager and then shown. The support
 * phone number is fetched once in onCreate and handed to the settings screen when that row is
 * tapped.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.activity.OTCSettingActivity
import com.selvolio.chainup.ui.activity.SettingActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_safety_setting.*

/**
 * The security screen: login password, bound phone / e-mail (bind or change), SMS and Google
 * checks (switch off), app settings and log out.
 */
class SafetySettingActivity : NewBaseActivity() {

    /** The support number the settings screen shows, fetched as the main screen does for it. */
    private var servicePhone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safety_setting)
        v_title.setTitle(getString(R.string.safety_setting))
        v_login_pwd.setOnClickListener {
            startActivity(Intent(this, PwdSettingActivity::class.java).putExtra(PwdSettingActivity.TYPE_PWD, PwdSettingActivity.CHANGE_PWD))
        }
        v_sms_check.setOnClickListener { UnbindVerifyActivity.enter2(this, UnbindVerifyActivity.MOBILE_TYPE) }
        v_google_check.setOnClickListener { UnbindVerifyActivity.enter2(this, UnbindVerifyActivity.GOOGLE_TYPE) }
        // The lambda reads servicePhone at tap time, so a tap before the request returns passes
        // null.
        v_setting.setOnClickListener { startActivity(Intent(this, SettingActivity::class.java).putExtra("servicePhone", servicePhone)) }
        HttpClient.instance.servicePhone
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<JsonObject>() {
                override fun onHandleSuccess(data: JsonObject?) {
                    // A response without contact_number, or a null body, leaves the value null.
                    servicePhone = data?.get("contact_number")?.asString
                }
            })
        v_logout.setOnClickListener { startActivity(Intent(this, OTCSettingActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        // The cache wins. The server is asked only when LoginManager holds no user, so changes
        // show here only if they also updated the cached user.
        val user = LoginManager.getInstance().userInfoData
        if (user != null) showUser(user) else HttpClient.instance.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfoData>() {
                override fun onHandleSuccess(data: UserInfoData?) {
                    // A null body leaves the rows as they were and saves nothing.
                    data ?: return
                    LoginManager.getInstance().saveUserData(data)
                    showUser(data)
                }
            })
    }

    // Sets the texts and click handlers again on each call, so the handlers act on the user passed
    // in most recently.
    private fun showUser(user: UserInfoData) {
        val mobile = user.mobileNumber
        tv_mobile.text = if (TextUtils.isEmpty(mobile)) getString(R.string.not_bound) else mobile
        // The tap decides from the user captured when the handler was set. With no number it opens
        // binding; with a number it opens the change flow. The e-mail row below follows the same
        // rule.
        v_mobile.setOnClickListener {
            if (TextUtils.isEmpty(user.mobileNumber)) BindPhoneOrEmailActivity.enter2(this, BindPhoneOrEmailActivity.CODE_BIND_MOBILE)
            else ChangeMobileOrEmailActivity.start2change(this, ChangeMobileOrEmailActivity.CHANGE_MOBILE)
        }
        val email = user.email
        tv_email.text = if (TextUtils.isEmpty(email)) getString(R.string.not_bound) else email
        v_email.setOnClickListener {
            if (TextUtils.isEmpty(user.email)) BindPhoneOrEmailActivity.enter2(this, BindPhoneOrEmailActivity.CODE_BIND_EMAIL)
            else ChangeMobileOrEmailActivity.start2change(this, ChangeMobileOrEmailActivity.CHANGE_EMAIL)
        }
        // The rows that switch a check off appear only when that check's value is 1. Any other
        // value hides them.
        v_sms_check.visibility = if (user.isOpenMobileCheck() == 1) View.VISIBLE else View.GONE
        v_google_check.visibility = if (user.googleStatus == 1) View.VISIBLE else View.GONE
    }
}
