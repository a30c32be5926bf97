/*
 * Drives the account tab, switching between a logged-out panel and a logged-in panel that shows
 * the user's account, nickname, last login time and IP. Each time the fragment resumes, it reads
 * login state from LoginManager. A logged-in user's details come from LoginManager's cached
 * UserInfoData when present, or else from a server request whose result is shown and then cached.
 * Click listeners are bound once the view exists. They route to registration, personal info,
 * security, mail, notices, help and about screens, and some of these first require a successful
 * login check.
 */
package com.selvolio.chainup.ui.newi.main1

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.meldebex.news.util.DateUtils
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.AboutActivity
import com.selvolio.chainup.ui.newi.HelpCenterActivity
import com.selvolio.chainup.ui.newi.MailActivity
import com.selvolio.chainup.ui.newi.NewRegisterActivity
import com.selvolio.chainup.ui.newi.NoticeActivity
import com.selvolio.chainup.ui.newi.SafetySettingActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_new_account.*

class NewAccountFragment : BaseFragment() {
    // Tag for the debug logs written by the user-info request.
    val TAG = NewAccountFragment::class.java.simpleName
    override fun setLayoutId(): Int {
        return R.layout.fragment_new_account
    }

    // Runs on every resume, so the visible panel follows login changes made while another screen
    // was in front.
    override fun onResume() {
        super.onResume()
        if (LoginManager.getInstance().isLogined) {
            v_logout.visibility = View.GONE
            v_login.visibility = View.VISIBLE
            // Cached data skips the network call, and a request is made only when nothing is
            // cached.
            if (LoginManager.getInstance().userInfoData != null) {
                initView(LoginManager.getInstance().userInfoData)
            } else {
                getUserInfo()
            }
        } else {
            v_logout.visibility = View.VISIBLE
            v_login.visibility = View.GONE
        }
        // The logo loads on every resume whatever the login state.
        Glide.with(this).load(PublicInfoManager.appLogos.userCenterLogo).into(iv_account_logo)
    }

    @SuppressLint("SetTextI18n")
    fun initView(userInfoData: UserInfoData) {
        tv_account.text = userInfoData.userAccount
        tv_nickname.text = userInfoData.nickName

        if (TextUtils.isEmpty(userInfoData.lastLoginTime)) {
            tv_last_login_time.text =getString(R.string.recent_login_time)+getString(R.string.temp_none)
        } else {
            // lastLoginTime must hold a numeric string, because toLong() throws on anything else.
            val lastLoginTime = DateUtils.longToString("yyyy-MM-dd HH:mm:ss", userInfoData.lastLoginTime.toLong())
            tv_last_login_time.text = getString(R.string.recent_login_time)+lastLoginTime
        }
        if (TextUtils.isEmpty(userInfoData.lastLoginIp)) {
            tv_ip.text = getString(R.string.ip)+getString(R.string.temp_none)
        } else {
            tv_ip.text = getString(R.string.ip)+userInfoData.lastLoginIp
        }

    }

    companion object {
        @JvmStatic
        fun newInstance() =
                NewAccountFragment().apply {
                    arguments = Bundle()
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set here because the synthetic view references need the inflated layout.
        initClickListener()
    }

    private fun initClickListener() {
        btn_login.setOnClickListener {
            // The login check's return value is ignored here, unlike the gated entries below.
            LoginManager.checkLogin(this@NewAccountFragment, true)
        }
        btn_register.setOnClickListener {
            startActivity(Intent(this@NewAccountFragment.activity, NewRegisterActivity::class.java))
        }
        v_account_state.setOnClickListener {
            // Account, security and mail open only when checkLogin returns true, while notice,
            // help and about open without it.
            if (LoginManager.checkLogin(context, true))
                startActivity(Intent(activity, PersonalInfoActivity::class.java))
        }
        v_safety_setting.setOnClickListener {
            if (LoginManager.checkLogin(context, true))
                startActivity(Intent(activity, SafetySettingActivity::class.java))
        }
        v_mail.setOnClickListener {
            if (LoginManager.checkLogin(context, true))
                startActivity(Intent(activity, MailActivity::class.java))
        }
        v_notice.setOnClickListener {
            startActivity(Intent(activity, NoticeActivity::class.java))
        }
        v_help_center.setOnClickListener {
            startActivity(Intent(activity, HelpCenterActivity::class.java)
            )
        }
        v_about.setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }
        v_language.setOnClickListener { }
    }

    private fun getUserInfo(){
        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // initView can touch views.
        HttpClient.instance.userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<UserInfoData>(){

                    override fun onHandleSuccess(t: UserInfoData?) {
                        // A null body is ignored, and the views keep whatever they showed before.
                        t?.let {
                            initView(it)
                            Log.d(TAG,"=====userInfo:====="+t.toString())
                            // Caching the result lets the next resume take the cached path instead
                            // of requesting again.
                            LoginManager.getInstance().saveUserData(it)
                        }

                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        // After the base handling, the error message is only logged, and the
                        // logged-in panel keeps its current text.
                        super.onHandleError(code, msg)
                        Log.d(TAG,"=====userInfo:====="+msg)
                    }
                })
    }
}
