/*
 * Checks that a coin switched off in the asset settings disappears from the asset details list.
 * The details screen is built for AssetsFixture's logged-in user, and the settings screen is
 * followed from its menu. Because the two activities are built separately, the settings result is
 * handed back to the details screen by hand. names reads the coin names from the rows laid out in
 * a list.
 */
package com.selvolio.chainup.assets

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.Switch
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.local.SQLManager
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.activity.AssetDetailsActivity
import com.selvolio.chainup.ui.activity.AssetSettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AssetSettingTest {
    private lateinit var server: ExchangeServer

    @Before
    fun setUp() { server = AssetsFixture.start() }

    @After
    fun tearDown() = server.stop()

    /**
     * Lays the list out first, so its rows exist as child views before their names are read.
     */
    private fun names(rv: RecyclerView) = (0 until AssetsFixture.layout(rv).childCount)
        .map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }

    @Test
    fun coinsSwitchedOffInTheSettingsLeaveTheAssetList() {
        val details = Robolectric.buildActivity(AssetDetailsActivity::class.java).setup().get()
        val rv = details.findViewById<RecyclerView>(R.id.recycler_view)
        // Four coins are listed before the change; the list loads asynchronously.
        TestSupport.waitFor { rv.adapter != null && rv.adapter!!.itemCount == 4 }

        shadowOf(details).clickMenuItem(R.id.menu_setting)
        val settings = AssetsFixture.next(details, AssetSettingActivity::class.java)
        val rows = AssetsFixture.layout(settings.findViewById(R.id.recycler_view))
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name).text == "ETH" }.findViewById<Switch>(R.id.sth).performClick()
        shadowOf(settings).clickMenuItem(R.id.menu_determine)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        // The settings save the switch to the local database, where ETH's status is 0 once
        // switched off.
        assertEquals(0, SQLManager.INSTANCE().searchAssets("ETH").status)

        // Passing RESULT_OK back makes the details screen reload, going from four rows to three
        // without ETH.
        shadowOf(details).receiveResult(settings.intent, Activity.RESULT_OK, null)
        TestSupport.waitFor { rv.adapter!!.itemCount == 3 }
        assertEquals(false, names(rv).contains("ETH"))
    }
}
