package com.selvolio.chainup.app

/**
 * Operation types of verification codes (the otype / type sent with sendMobileVerifyCode,
 * sendEmailVerifyCode, sendMobileCode and sendEmailCode). Screens also use the literals 2 (bind
 * phone), 3 (change phone), 4 (phone check of a security change), 5 (change login password),
 * 11 (add withdraw address) and 14 (unbind); 1 is the type that needs the slider captcha.
 */
object AppConstant {
    const val REGISTER_MOBILE = 1
    const val FIND_PWD_MOBILE = 6
    const val CRYPTO_WITHDRAW = 7
    const val SET_CAPITAL_PWD = 8
    const val MOBILE_LOGIN = 9
    const val REGISTER_EMAIL = 21
    const val FIND_PWD_EMAIL = 22
    const val BIND_EMAIL_EMAIL = 23
    const val CHANGE_EMAIL = 24
    const val EMAIL_LOGIN = 25
}
