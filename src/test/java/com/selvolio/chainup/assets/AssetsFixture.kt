package com.selvolio.chainup.assets

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.stubserver.ExchangeServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A logged-in phone user on a fresh stub server, with the public coin list loaded and the hide-zero
 * switch off (SymbolManager's singleton keeps an earlier test's preferences).
 */
object AssetsFixture {
    const val PHONE = "13900000001"
    const val PWD = "Passw0rd!"

    fun start(): ExchangeServer {
        val server = TestSupport.startServer()
        server.createUser(PHONE, PWD)
        TestSupport.login(PHONE, PWD)
        PublicInfoManager.getPublicInfo()
        TestSupport.waitFor { PublicInfoManager.coinList.isNotEmpty() }
        SymbolManager.getInstance().saveAssetState(false)
        return server
    }

    /** Lays a list out so its rows exist as child views. */
    fun layout(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    /** The screen [from] started last, built and shown. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T = nextController(from, cls).get()

    fun <T : Activity> nextController(from: Activity, cls: Class<T>): ActivityController<T> {
        val intent: Intent = shadowOf(from).nextStartedActivity
        require(intent.component?.className == cls.name) { "started ${intent.component?.className}, not ${cls.name}" }
        return Robolectric.buildActivity(cls, intent).setup()
    }
}
