package com.selvolio.chainup.bean

/** The newest app version: build number, release notes, force (1 = no cancel) and download address. */
data class AppUpdateBean(val build: Int = 0, val content: String = "", val force: Int = 0, val downloadUrl: String = "")
