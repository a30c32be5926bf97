package com.selvolio.chainup.otc.fragment

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.UserInfoData
import com.selvolio.chainup.otc.activity.OTCFundsPwdActivity
import com.selvolio.chainup.otc.dialog.DialogUtil
import com.selvolio.chainup.util.ToastUtils

/**
 * "Go set" of the hall's prompt for a user without a funds password: opens OTCFundsPwdActivity in SET
 * mode (which also asks for the nickname when there is none). Like the hall's quick menu, it needs mobile
 * or Google verification turned on first.
 */
class OTCCommodityInformationFragmentConfirmListener(
    val fragment: OTCCommodityInformationFragment,
    val userInfoData: UserInfoData
) : DialogUtil.ConfirmListener {
    override fun click(pos: Int) {
        val context = fragment.context ?: return
        if (userInfoData.isOpenMobileCheck() == 0 && userInfoData.getGoogleStatus() == 0) {
            ToastUtils.showToast(context.getString(R.string.unbind_verify_warn))
            return
        }
        OTCFundsPwdActivity.enter2(context, OTCFundsPwdActivity.SET)
    }
}
