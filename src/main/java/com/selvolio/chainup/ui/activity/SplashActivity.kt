/*
 * Shows the launch screen, initializes MMKV storage, starts the rates service if it is not running
 * and calls both symbol managers. After three seconds it opens the main screen and closes itself.
 * A launcher intent reaching an instance that is not the task root ends it at once.
 */
package com.selvolio.chainup.ui.activity

import android.content.Intent
import android.os.Bundle
import com.tencent.mmkv.MMKV
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseActivity
import com.selvolio.chainup.manager.OTCSymbolManager
import com.selvolio.chainup.manager.RatesService
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.ServiceUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 启动页
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Initialized first, ahead of the service start and the manager calls.
        MMKV.initialize(this)
        enter2Service()
        // The returned instances are discarded. These calls run only for whatever getInstance
        // does.
        SymbolManager.getInstance()
        OTCSymbolManager.getInstance()
        // A launcher MAIN intent arriving when this instance is not the task root means the task
        // already holds other activities. In that case the splash finishes immediately and skips
        // the timer, though the service start and manager calls above have already run.
        if (!isTaskRoot) {
            if (intent.action != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        // The timer is bound to the lifecycle, so if the activity is destroyed within the three
        // seconds, the jump to the main screen never happens.
        Observable.timer(3, TimeUnit.SECONDS).bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    jumpToActivity(NewMainActivity::class.java)
                    finish()
                })
    }

    fun enter2Service() {
        // Matches the service by its fully qualified class name, which must stay in step with
        // RatesService's actual package and name.
        val hasServiceRunning = ServiceUtils.isServiceRunning(this, "com.selvolio.chainup.manager.RatesService")
        if (!hasServiceRunning) {
            val intent = Intent(this, RatesService::class.java)
            intent.action = "android.intent.action.RESPOND_VIA_MESSAGE"
            startService(intent)
        }
    }
}
