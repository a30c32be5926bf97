package com.selvolio.chainup.bean

/** The server's default language. */
data class AppLanguageBean(val defLan: String = "")
