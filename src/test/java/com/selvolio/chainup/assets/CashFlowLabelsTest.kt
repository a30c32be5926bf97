package com.selvolio.chainup.assets

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.NewCashFlowActivity
import kotlinx.android.synthetic.main.activity_new_cash_flow.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The type labels (LineAdaptiveLayout) of the cash-flow filter. */
@RunWith(RobolectricTestRunner::class)
class CashFlowLabelsTest {
    private lateinit var server: ExchangeServer

    @Before
    fun setUp() {
        server = AssetsFixture.start()
    }

    @After
    fun tearDown() = server.stop()

    /** The cash-flow screen's filter icon, tapped: the filter screen it starts, not yet built. */
    private fun filterIntent(): Intent {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CashFlowActivity.newIntent(host)
        val flow = AssetsFixture.next(host, CashFlowActivity::class.java)
        flow.findViewById<android.view.View>(com.selvolio.chainup.R.id.v_title)
            .findViewById<android.view.View>(com.selvolio.chainup.R.id.iv_right).performClick()
        return shadowOf(flow).nextStartedActivity
    }

    /** Reset pressed while the types are still on their way is no crash; the labels come after it. */
    @Test
    fun resetBeforeTheTypesArriveKeepsTheScreen() {
        val controller = Robolectric.buildActivity(NewCashFlowActivity::class.java, filterIntent()).create()
        controller.get().btn_reset.performClick()
        val filter = controller.start().resume().visible().get()
        TestSupport.waitFor { filter.ll_total_title.childCount > 0 }
    }

    /** A label ticked and then unticked is no longer the chosen type. */
    @Test
    fun anUntickedTypeIsNotSubmitted() {
        val filter = Robolectric.buildActivity(NewCashFlowActivity::class.java, filterIntent()).setup().get()
        TestSupport.waitFor { filter.options1Items.isNotEmpty() }
        val labels = filter.ll_total_title
        val deposit = (0 until labels.childCount).map { labels.getChildAt(it) as CheckBox }.first { it.text == "Deposit" }
        deposit.performClick()
        deposit.performClick()
        filter.btn_submit.performClick()
        assertEquals("", shadowOf(filter).resultIntent.getStringExtra("cash_flow_choose_type"))
    }
}
