/*
 * Shows the account screen: the signed-in user's nickname and UID, or a login/register panel, plus
 * menu rows that each open another screen, most of them only after a login check.
 * onActivityCreated wires every click listener once, after the layout exists. onResume runs on
 * each return to the screen: it re-reads the login state, swaps the two panels, requests fresh
 * user info when logged in and reloads the logo. The user-info reply arrives on the main thread
 * and fills the labels through initView; a failure puts back the placeholder name and shows a
 * toast.
 */
package com.selvolio.chainup.otc.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.sobot.chat.SobotApi
import com.sobot.chat.api.model.Information
import com.selvolio.chainup.R
import com.selvolio.chainup.app.ChainUpApp
import com.selvolio.chainup.bean.UserInfo4OTC
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.activity.BlackListActivity
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.activity.OTCChooseLanguageActivity
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.ui.newi.AboutActivity
import com.selvolio.chainup.ui.newi.AccountItemView
import com.selvolio.chainup.ui.newi.HelpCenterActivity
import com.selvolio.chainup.ui.newi.MailActivity
import com.selvolio.chainup.ui.newi.NoticeActivity
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import com.selvolio.chainup.ui.newi.main1.PersonalInfoActivity
import com.selvolio.chainup.ui.newi.revision.RegisterActivity
import com.selvolio.chainup.util.StringUtils
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @Description:    c2c 账户
 */
class OTCAccountFragment : Fragment() {

    /**
     * Both params are filled from the arguments bundle in onCreate and stay null when the fragment
     * has no arguments.
     */
    private var param1: String? = null
    private var param2: Int? = null
    private var userId: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_otc_account, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null unless the fragment was built with newFragment or given a bundle some
        // other way.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            // Bundle.getInt returns 0 when the key is absent, so param2 becomes 0 rather than null
            // in that case.
            param2 = it.getInt(ARG_PARAM2)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The listeners use view!!, so they can only be wired once onCreateView has returned a
        // view, which holds by onActivityCreated.
        setSelectOnclick()
    }

    override fun onResume() {
        super.onResume()
        val loginManager = LoginManager.getInstance()
        // This check runs on every resume, so returning from the login screen switches the screen
        // from the logout panel to the user panel without recreating it.
        if (loginManager.isLogined()) {
            view!!.findViewById<View>(R.id.v_logout).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.fragment_otc_account_user_layout).visibility =
                    View.VISIBLE
            // A new request goes out on each resume while logged in; the labels keep their old
            // text until the reply arrives.
            getUserInfo()
        } else {
            view!!.findViewById<View>(R.id.v_logout).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.fragment_otc_account_user_layout).visibility =
                    View.GONE
        }
        val logo = PublicInfoManager.appLogos.getUserCenterLogo()
        // Glide.with(this) ties the image load to this fragment's lifecycle, and the logo is
        // reloaded on each resume.
        Glide.with(this).load(logo).into(view!!.findViewById<ImageView>(R.id.iv_account_logo))
    }


    /**
     * Unlike the UserInfoData overload, this one uses view!! and throws if the view is gone, so
     * call it only while the view exists. TextUtils.isEmpty treats null and "" alike, so both show
     * the placeholder name.
     */
    fun initView(t: UserInfo4OTC) {
        if (TextUtils.isEmpty(t.otcNickName)) {
            view!!.findViewById<TextView>(R.id.fragment_otc_account_user_name)?.text =
                    getString(R.string.otc_no_nickname)
        } else {
            view!!.findViewById<TextView>(R.id.fragment_otc_account_user_name)?.text =
                    t.otcNickName
        }

        view!!.findViewById<TextView>(R.id.fragment_otc_account_user_id) ?.let {
            // The UID comes from LoginManager's cached data rather than from t; a null id or null
            // data is printed by the template as "UID: null".
            val id = "UID: ${LoginManager.getInstance()?.getUserInfoData()?.id}"
            it.text = id
        }

    }
    /**
     * Same as the UserInfo4OTC overload, but reads nickName. This is the overload
     * getUserInfo calls; its reply can come after the view is gone, which then changes
     * nothing.
     */
    fun initView(t: UserInfoData) {
        if (TextUtils.isEmpty(t.nickName)) {
            view?.findViewById<TextView>(R.id.fragment_otc_account_user_name)?.text =
                    getString(R.string.otc_no_nickname)
        } else {
            view?.findViewById<TextView>(R.id.fragment_otc_account_user_name)?.text =
                    t.nickName
        }

        view?.findViewById<TextView>(R.id.fragment_otc_account_user_id) ?.let {
            val id = "UID: ${LoginManager.getInstance()?.getUserInfoData()?.id}"
            it.text = id
        }

    }
    /**
     * Rows that need a session return early when LoginManager.checkLogin reports false. Notice,
     * help center, language, about, register and login open with no check.
     */
    fun setSelectOnclick() {
        view!!.findViewById<Button>(R.id.btn_login).setOnClickListener {
            LoginManager.checkLogin(this@OTCAccountFragment, true)
        }

        view!!.findViewById<Button>(R.id.btn_register).setOnClickListener {
            startActivity(Intent(activity, RegisterActivity::class.java))
        }

        //个人资产
        view!!.findViewById<AccountItemView>(R.id.fragment_otc_account_my_assets)
                .setOnClickListener {
                    if (!LoginManager.checkLogin(context, true)) return@setOnClickListener
                    MyAssetActivity.newIntent(context!!)
                }

        //OTC入口
         if (PublicInfoManager.isOTCOpen()) {
            view!!.findViewById<LinearLayout>(R.id.ll_menu_otc).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_menu_otc).visibility = View.GONE
        }
        //黑名單
        view!!.findViewById<AccountItemView>(R.id.fragment_otc_account_blocked_list)
            .setOnClickListener {
                if (!LoginManager.checkLogin(context, true)) return@setOnClickListener
                BlackListActivity.enter2(context!!)
            }
        //收款方式设置
        view!!.findViewById<AccountItemView>(R.id.fragment_otc_account_payment_type)
                .setOnClickListener {
                    if (!LoginManager.checkLogin(context, true)) return@setOnClickListener
                    val userInfoData = LoginManager.getInstance()!!.getUserInfoData()
                    // Verification is checked before the fund password. With authLevel 1 and
                    // isCapitalPwordSet() 0 the user gets the set-password toast. With authLevel
                    // 0, or with no cached data, the user gets the certification toast, whatever
                    // the password state.
                    if (userInfoData != null && userInfoData.authLevel == 1) {
                        if (userInfoData.isCapitalPwordSet() == 0) {
                            ToastUtils.showToast(getString(R.string.otc_please_set_pwd))
                        } else {
                            PaymentMethodActivity.enter2(context!!)
                        }
                    } else {
                        ToastUtils.showToast(getString(R.string.otc_please_cert))
                    }
                }

        view!!.findViewById<AccountItemView>(R.id.v_personal_info).setOnClickListener {
            if (LoginManager.checkLogin(context, true)) {
                startActivity(Intent(activity, PersonalInfoActivity::class.java))
            }
        }

        view!!.findViewById<AccountItemView>(R.id.v_mail).setOnClickListener {
            if (LoginManager.checkLogin(context, true)) {
                startActivity(Intent(activity, MailActivity::class.java))
            }
        }

        view!!.findViewById<AccountItemView>(R.id.v_notice).setOnClickListener {
            startActivity(Intent(activity, NoticeActivity::class.java))
        }

        view!!.findViewById<AccountItemView>(R.id.v_help_center).setOnClickListener {
            startActivity(Intent(activity, HelpCenterActivity::class.java))
        }

        //安全中心
        view!!.findViewById<AccountItemView>(R.id.fragment_otc_account_security_center)
            .setOnClickListener {
                // This row and the support row pass the fragment to checkLogin, while the other
                // rows pass context.
                if (!LoginManager.checkLogin(this, true)) return@setOnClickListener
                startActivity(Intent(activity, SafetySettingActivity::class.java))
            }


        //其它设置
        view!!.findViewById<AccountItemView>(R.id.fragment_otc_account_about_setting)
                .setOnClickListener {
                    OTCChooseLanguageActivity.newIntent(context!!)
                }

        //关于我们
        view!!.findViewById<AccountItemView>(R.id.fragment_otc_account_about_us).setOnClickListener {
            startActivity(Intent(activity, AboutActivity::class.java))
        }


        //联系客服
        view!!.findViewById<AccountItemView>(R.id.aiv_service).setOnClickListener {
            if (!LoginManager.checkLogin(this, true)) return@setOnClickListener
            // The chat session is built from the cached user id and the app key in string
            // resources, with voice input on.
            val info = Information()
            info.setUseVoice(true)
            var userId = ""
            // The UID shown and sent to support comes from the cached login data, not from the
            // request in getUserInfo.
            LoginManager.getInstance().getUserInfoData().id.let {
                userId = it.toString()
            }
            info.uid = userId
            info.appkey = ChainUpApp.appContext.applicationContext.getString(R.string.sobotAppKey)
            // These options are set before startSobotChat so they apply to the session it opens.
            SobotApi.hideHistoryMsg(context, 0);
            SobotApi.setEvaluationCompletedExit(context, false);
            SobotApi.startSobotChat(context, info);
        }

    }

    /**
     * 获取用户信息，显示昵称和UID
     */
    fun getUserInfo() {
        // The request runs on the IO scheduler, and its results come back on the main thread
        // because the handlers touch views.
        HttpClient.instance.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<UserInfoData?>() {
                override fun onHandleSuccess(t: UserInfoData?) {
                    // A successful reply with a null body leaves both labels unchanged.
                    t?.let { initView(it) }
                }

                override fun onHandleError(code: Int, msg: String?) {
                    // The base observer's handling runs first, then the name label and the toast
                    // are updated here.
                    super.onHandleError(code, msg)
                    // On failure the name falls back to the placeholder (while the view exists),
                    // but the UID label keeps its earlier text.
                    this@OTCAccountFragment.view?.findViewById<TextView>(R.id.fragment_otc_account_user_name)?.text =
                            StringUtils.getString(R.string.otc_no_nickname)
                    // The toast shows the server's message as given, which may be null.
                    ToastUtils.showToast(msg)
                }
            })
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment OTCAccountFragment.
         */
        fun newFragment(param1: String, param2: Int) =
                OTCAccountFragment().apply {
                    // The bundle is attached before the fragment is added and is read back in
                    // onCreate, and Android keeps it when it recreates the fragment.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putInt(ARG_PARAM2, param2)
                    }
                }
    }
}
