package com.selvolio.chainup.ui.newi

import com.selvolio.chainup.net.retrofit.NetObserver

/** Result of resetting the password with a reset token; onResetPwd tells that the token has expired. */
abstract class ResetPwdObserver : NetObserver<String>() {

    override fun onHandleError(code: Int, msg: String) {
        super.onHandleError(code, msg)
        if (code == RESET_TOKEN_EXPIRED) onResetPwd()
    }

    open fun onResetPwd() {}

    companion object {
        const val RESET_TOKEN_EXPIRED = 10090
    }
}
