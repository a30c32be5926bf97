package com.selvolio.chainup.ui.dialog

/** Told which of ChangeCredentialsTypeDialog's two choices was picked. */
interface ChangeCreadentialsListener {
    fun selectfrist()
    fun selectSecond()
}
