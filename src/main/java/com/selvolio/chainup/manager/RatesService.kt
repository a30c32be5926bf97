package com.selvolio.chainup.manager

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Loads the fiat rates RateManager uses (started by SplashActivity). */
open class RatesService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        RateManager.loadRates()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
