package com.selvolio.chainup.manager

import android.app.Activity

/** Screens of a multi-step flow (registration, password recovery), closed together at its end. */
object ActivityManager {
    private val stack = ArrayList<Activity>()

    @JvmStatic
    fun pushAct2Stack(activity: Activity) {
        stack.add(activity)
    }

    @JvmStatic
    fun popAllActFromStack() {
        stack.forEach { if (!it.isFinishing) it.finish() }
        stack.clear()
    }
}
