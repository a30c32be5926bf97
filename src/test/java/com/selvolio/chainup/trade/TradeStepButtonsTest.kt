package com.selvolio.chainup.trade

import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.fragment.TransactionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The trade form's hold-to-step +/- buttons while a price or amount is only half typed. */
@RunWith(RobolectricTestRunner::class)
class TradeStepButtonsTest {
    private lateinit var server: ExchangeServer

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        PublicInfoManager.getPublicInfo()
        TestSupport.waitFor { PublicInfoManager.sortedMarkets.isNotEmpty() }
        server.createUser("stepper@stub.local", "trade123")
        TestSupport.login("stepper@stub.local", "trade123")
        SymbolManager.getInstance().saveTradeSymbol("btcusdt")
    }

    @After
    fun tearDown() = server.stop()

    private fun press(v: View) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    /** A field holding just the "." of a decimal being typed is cleared by + or -, not a crash. */
    @Test
    fun aHalfTypedNumberIsClearedByPlusOrMinus() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, TransactionFragment()).commitNow()
        val tab = activity.findViewById<View>(android.R.id.content)
        TestSupport.waitFor { tab.findViewById<TextView>(R.id.tv_symbol).text.toString() == "BTC/USDT" }
        val price = tab.findViewById<EditText>(R.id.et_price)
        val amount = tab.findViewById<EditText>(R.id.et_quantity)

        price.setText(".")
        press(tab.findViewById(R.id.iv_price_sub))
        assertEquals("", price.text.toString())
        price.setText(".")
        press(tab.findViewById(R.id.iv_price_add))
        assertEquals("", price.text.toString())
        amount.setText(".")
        press(tab.findViewById(R.id.iv_volume_sub))
        assertEquals("", amount.text.toString())
        press(tab.findViewById(R.id.iv_price_add))   // the form still steps afterwards
        assertEquals("0.01", price.text.toString())
    }
}
