/*
 * Handles a tap on one service entry of the host activity, running as a Runnable that holds the
 * click listener and the tapped position. An entry with an empty httpUrl is routed natively:
 * nativeUrl is split at "?" into a route key and an optional argument, and the key selects a
 * screen. Most keys first call LoginManager.checkLogin(activity, true), and OTC keys also require
 * PublicInfoManager.isOTCOpen. The payment-method and fund-password keys also require authLevel 1.
 * The market, trading and OTC buy/sell keys switch tabs of the main screen through returnNewMain,
 * and entries with a non-empty httpUrl open ItemDetailActivity on that URL.
 */
package com.selvolio.chainup.ui.newi

import android.content.Intent
import android.text.TextUtils

import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.activity.OTCFundsPwdActivity
import com.selvolio.chainup.otc.activity.OTCOrdersActivity
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.ui.activity.QuotesDetailActivity
import com.selvolio.chainup.ui.newi.main1.PersonalInfoActivity
import com.selvolio.chainup.util.NewHomePageUtils
import com.selvolio.chainup.util.ToastUtils

/**
 * position indexes activity.serviceDatas and must be within its size, otherwise every list access
 * below throws.
 */
internal class FunctionServiceOnClickRunnable(private val listener: FunctionServiceSetOnClickListener, private val position: Int) : Runnable {
    override fun run() {
        val activity = listener.activity
        // TextUtils.isEmpty is true for both null and "", so either value selects the native
        // route.
        if (TextUtils.isEmpty(activity.serviceDatas[position].httpUrl)){
            // "key?arg" splits into ["key", "arg"], while a string with no "?" gives a one-element
            // list whose only element is the key.
            val routeParts = activity.serviceDatas[position].nativeUrl.split(
                "?"
            )
            // Read once before the when; real_name dereferences it with !!, relying on it being
            // set after checkLogin succeeds.
            val userInfoData = LoginManager.getInstance().userInfoData
            when (routeParts[0]) {
                "personal_information" -> {//个人信息
                    if (LoginManager.checkLogin(activity, true)) {
                        activity.startActivity(Intent(activity, PersonalInfoActivity::class.java))
                    }
                }
                "real_name" -> {//实名认证
                    if (LoginManager.checkLogin(activity, true)) {
                        // 0 shows the certify_passing toast, 1 shows certify_passed, 2 opens
                        // VerifyResultActivity and 3 opens VerifyActivity; any other level does
                        // nothing.
                        when (userInfoData!!.authLevel) {
                            0 -> ToastUtils.showToast(activity.getString(R.string.certify_passing))
                            1 -> ToastUtils.showToast(activity.getString(R.string.certify_passed))
                            2 -> activity.startActivity(
                                Intent(
                                    activity,
                                    VerifyResultActivity::class.java
                                )
                            )
                            3 -> activity.startActivity(Intent(activity, VerifyActivity::class.java))
                        }
                    }
                }
                "safe_set" -> {//安全设置
                    if (LoginManager.checkLogin(activity, true)) {
                        activity.startActivity(
                            Intent(
                                activity,
                                SafetySettingActivity::class.java
                            )
                        )
                    }
                }
                "collection_way" -> {//收款方式
                    if (LoginManager.checkLogin(activity, true)) {
                        // A null user counts as not verified. A verified user must also have
                        // isCapitalPwordSet non-zero, otherwise a toast is shown and the run
                        // returns.
                        if (userInfoData?.authLevel == 1) {
                            if (userInfoData.isCapitalPwordSet == 0) {
                                ToastUtils.showToast(
                                    activity.getString(R.string.otc_please_set_pwd)
                                )
                                return
                            }
                            PaymentMethodActivity.enter2(activity)
                        } else {
                            ToastUtils.showToast(activity.getString(R.string.otc_please_cert))
                            return
                        }
                    }
                }
                "safe_money" -> {//安全、资金密码
                    if (LoginManager.checkLogin(activity, true)) {
                        if (userInfoData?.authLevel == 1) {
                            // Passes SET when no fund password is set yet and RESET when one exists.
                            OTCFundsPwdActivity.enter2(
                                activity,
                                if (userInfoData.isCapitalPwordSet == 0) OTCFundsPwdActivity.SET else OTCFundsPwdActivity.RESET
                            )
                        } else {
                            ToastUtils.showToast(activity.getString(R.string.otc_please_cert))
                            return
                        }

                    }
                }
                "order_record" -> {//订单记录
                    if (LoginManager.checkLogin(activity, true)) {
                        // When OTC is closed, the no_court_opening_yet toast is shown instead of
                        // opening the screen.
                        if (PublicInfoManager.isOTCOpen) {
                            OTCOrdersActivity.enter2(activity)
                        } else {
                            ToastUtils.showToast(activity.getString(R.string.no_court_opening_yet))
                        }
                    }
                }
                "coin_account" -> {
                    //币币账户
                    if (LoginManager.checkLogin(activity, true)) {
                        MyAssetActivity.newIntent(activity)
                    }
                }
                "otc_account" -> {
                    //otc 账户
                    if (LoginManager.checkLogin(activity, true)) {
                        if (PublicInfoManager.isOTCOpen) {
                            // Same screen as coin_account, but the extra argument 1 selects the
                            // OTC account.
                            MyAssetActivity.newIntent(activity, 1)
                        } else {
                            ToastUtils.showToast(activity.getString(R.string.no_court_opening_yet))
                        }
                    }
                }
                "account_transfer" -> {//资金划转
                    if (LoginManager.checkLogin(activity, true)) {
                        OTCTransferActivity.newIntent(activity, "", false)
                    }
                }
                "coinmap_market" -> {
                    // Tab index 1 is opened without a login check.
                    activity.returnNewMain(1,true)
                }
                "coinmap_details" -> {
                    // With no "?" or an empty part after it, nothing opens.
                    if (!TextUtils.isEmpty(routeParts.getOrNull(1))) {
                        val intent = Intent(activity, QuotesDetailActivity::class.java)
                            .apply {
                                this.putExtra("symbol", routeParts[1])
                                this.putExtra(
                                    "name", NewHomePageUtils.getSymbols(
                                        routeParts[1]
                                    )
                                )
                            }
                        // Started for a result with request code 0, so the host activity receives
                        // the return.
                        activity.startActivityForResult(intent, 0)
                    }
                }
                "coinmap_trading" -> {
                    if (!TextUtils.isEmpty(routeParts.getOrNull(1))) {
                        // The symbol is saved only when given, but the switch to tab index 2
                        // always happens.
                        SymbolManager.getInstance().saveTradeSymbol(routeParts[1])
                    }
                    activity.returnNewMain(2, true)
                }

                "otc_sell" -> {//出售
                    if (LoginManager.checkLogin(activity, true)) {
                        if (PublicInfoManager.isOTCOpen) {
                            // Sell and buy both open tab index 3; the flag is false for sell and
                            // true for buy.
                            activity.returnNewMain(3, false)
                        } else {
                            ToastUtils.showToast(activity.getString(R.string.no_court_opening_yet))
                        }
                    }
                }
                "otc_buy" -> {//购买
                    if (LoginManager.checkLogin(activity, true)) {
                        if (PublicInfoManager.isOTCOpen) {
                            activity.returnNewMain(3, true)
                        } else {
                            ToastUtils.showToast(activity.getString(R.string.no_court_opening_yet))
                        }
                    }
                }
                "personal_invitation" -> {
                    if (LoginManager.checkLogin(activity,true)){
                        activity.startActivity(Intent(activity,InviteLinkActivity::class.java))
                    }
                }
                else -> {

                }
            }
        }else{
            // A non-empty httpUrl opens ItemDetailActivity on it, and nativeUrl is not read.
            ItemDetailActivity.enter2(activity,
                activity.serviceDatas[position].httpUrl)
        }

    }
}
