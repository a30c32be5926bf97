/*
 * Application class that keeps the application context in a static field and initializes MMKV
 * storage and two manager singletons. It then starts crash reporting, online customer-service chat
 * and Umeng analytics, with keys taken from string resources.
 */
package com.selvolio.chainup.app

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.sobot.chat.SobotApi
import com.tencent.bugly.Bugly
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager

class ChainUpApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Set first in onCreate, so the calls after it can read appContext; reading the lateinit
        // field before onCreate runs throws UninitializedPropertyAccessException.
        appContext = applicationContext
        MMKV.initialize(this)
        PublicInfoManager.getInstance()
        SymbolManager.getInstance()

        //初始化云测 用户上报和日志记录
        Bugly.init(this, getString(R.string.buglyId), false)
        //初始化在线客服
        SobotApi.initSobotSDK(this, getString(R.string.sobotAppKey), "")
        UMConfigure.init(this,getString(R.string.umAppKey),"UMENG_CHANNEL",UMConfigure.DEVICE_TYPE_PHONE,"")
    }


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    companion object {
        lateinit var appContext: Context
    }

}
