/*
 * Tests the BTC withdrawal flow against a stub server holding 1 BTC on the exchange account. The
 * flow covers adding, scanning, picking and deleting withdraw addresses, the client checks on
 * amount and fee, and the resulting balance and cash-flow record. withdrawScreen opens
 * WithdrawActivity with the BTC balance bean fetched from the server. Every server-side action
 * passes through confirmWithSmsCode, which drives the verification dialog tagged "test" with the
 * code the server last issued. Results the address list sets are handed back by hand with
 * receiveResult, and the list is reloaded by pausing and resuming its controller.
 */
package com.selvolio.chainup.assets

import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import android.widget.TextView
import com.google.zxing.integration.android.IntentIntegrator
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.assets.AssetsFixture.PHONE
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.stubserver.WithdrawAddress
import com.selvolio.chainup.ui.activity.ScanningActivity
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.main1.AddAddressActivity
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.ui.newi.main1.WithdrawActivity
import com.selvolio.chainup.ui.newi.main1.WithdrawAddressActivity
import kotlinx.android.synthetic.main.activity_add_address.*
import kotlinx.android.synthetic.main.activity_withdraw.*
import kotlinx.android.synthetic.main.activity_withdraw_address.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class WithdrawTest {
    private lateinit var server: ExchangeServer

    @Before
    fun setUp() {
        server = AssetsFixture.start()
        server.credit(PHONE, "exchange", "BTC", "1")
    }

    @After
    fun tearDown() = server.stop()

    /** The verification dialog on [a]: asks the server for an SMS code, types it and confirms. */
    private fun confirmWithSmsCode(a: AppCompatActivity) {
        // The verification dialog is a DialogFragment that may be attached after the click
        // returns, so it is polled for by its tag.
        TestSupport.waitFor { a.supportFragmentManager.findFragmentByTag("test") != null }
        val dialog = (a.supportFragmentManager.findFragmentByTag("test") as DialogFragment).dialog!!
        val sms = dialog.findViewById<android.view.View>(R.id.v_smsCode)
        // The previous code is remembered so the wait below ends only on a newly sent code, not on
        // one left from an earlier verification in the same test.
        val before = server.lastCode(PHONE)
        sms.findViewById<TextView>(R.id.tv_send_code).performClick()
        TestSupport.waitFor { server.lastCode(PHONE) != before }
        sms.findViewById<EditText>(R.id.et_code).setText(server.lastCode(PHONE))
        dialog.findViewById<android.view.View>(R.id.btn_confirm).performClick()
    }

    /** The withdraw screen of BTC, opened with the balance row's bean as the balance lists open it. */
    private fun withdrawScreen(): WithdrawActivity {
        // The balance is fetched synchronously, and the BTC entry of allCoinMap goes into the
        // "bean" extra the screen reads.
        val bean = HttpClient.instance.accountBalance().blockingFirst().data!!.allCoinMap["BTC"]
        val intent = Intent(RuntimeEnvironment.getApplication(), WithdrawActivity::class.java).putExtra("bean", bean)
        return Robolectric.buildActivity(WithdrawActivity::class.java, intent).setup().get()
    }

    private fun addressScreen(w: WithdrawActivity): ActivityController<WithdrawAddressActivity> {
        w.btn_select_address.performClick()
        // The controller, not just the activity, is returned so tests can later pause and resume
        // the list to make it reload.
        return AssetsFixture.nextController(w, WithdrawAddressActivity::class.java)
    }

    @Test
    fun addAnAddressAndWithdrawToIt() {
        val w = withdrawScreen()
        val screen = addressScreen(w)
        val list = screen.get()
        list.btn_add_address.performClick()
        val add = AssetsFixture.next(list, AddAddressActivity::class.java)
        add.et_address.setText("1StubWithdrawTarget0001")
        add.et_address_name.setText("cold wallet")
        add.btn_confirm.performClick()
        confirmWithSmsCode(add)
        TestSupport.waitFor { add.isFinishing }
        screen.pause().resume()                                           // back on the list, which reloads
        TestSupport.waitFor { list.list.size == 1 }
        // Clicking a row only sets the list's result. Robolectric does not pass it back on its
        // own, so the test reads it and feeds it to the withdraw screen with receiveResult.
        AssetsFixture.layout(list.rv_address).getChildAt(0).performClick()
        val picked = shadowOf(list).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        shadowOf(w).receiveResult(list.intent, Activity.RESULT_OK, picked)
        assertEquals("1StubWithdrawTarget0001", w.tv_address.text.toString())

        w.et_amount.setText("0.5")
        // Worked case: 0.5 - 0.0005 = 0.4995, shown with a "BTC" suffix.
        assertEquals(0.4995, w.tv_real_amount.text.toString().removeSuffix("BTC").toDouble(), 1e-9)  // minus the 0.0005 fee
        w.btn_confirm_withdraw.performClick()
        confirmWithSmsCode(w)
        TestSupport.waitFor { w.isFinishing }

        // the exchange balance dropped by amount + fee and the withdrawal is in the cash flow
        val again = withdrawScreen()
        // 1 - 0.5 leaves 0.5, so the 0.5 entered is all that leaves the balance, while the cash
        // flow below records the 0.4995 that arrives.
        assertEquals(0.5, again.tv_available_balance.text.toString().removeSuffix("BTC").trim().toDouble(), 1e-9)
        // The second right-hand icon opens the cash-flow screen.
        again.iv_right2nd.performClick()
        val flow = AssetsFixture.next(again, CashFlowActivity::class.java)
        TestSupport.waitFor { flow.beanList.size == 1 }
        assertEquals("0.4995", flow.beanList[0].amount)
    }

    @Test
    fun aScannedAddressFillsTheFormAndAnAddressCanBeDeleted() {
        val screen = addressScreen(withdrawScreen())
        val list = screen.get()
        list.btn_add_address.performClick()
        val add = AssetsFixture.next(list, AddAddressActivity::class.java)
        add.iv_scanner.performClick()
        // The scanner button starts ScanningActivity for a result. The test answers it with a
        // SCAN_RESULT extra, which must land in the address field.
        val scan = shadowOf(add).nextStartedActivityForResult
        assertEquals(ScanningActivity::class.java.name, scan.intent.component!!.className)
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "1StubScannedAddress0002"))
        assertEquals("1StubScannedAddress0002", add.et_address.text.toString())
        add.et_address_name.setText("scanned")
        add.btn_confirm.performClick()
        confirmWithSmsCode(add)
        TestSupport.waitFor { add.isFinishing }
        screen.pause().resume()                                           // back on the list, which reloads
        TestSupport.waitFor { list.list.size == 1 }
        // The row's delete view removes the address on the server, and the list empties once it
        // reloads.
        AssetsFixture.layout(list.rv_address).getChildAt(0).findViewById<TextView>(R.id.tv_delect_address).performClick()
        TestSupport.waitFor { list.list.isEmpty() }
        // The scan request must use the zxing IntentIntegrator request code, otherwise the screen
        // would not take the result as a scan.
        assertTrue(IntentIntegrator.REQUEST_CODE == scan.requestCode)
    }
    /** A saved BTC address on the server, which the withdraw screen shows at once. */
    private fun savedAddress() = server.state { ex ->
        ex.withdrawAddresses += WithdrawAddress(ex.newId().toInt(), ex.findUser(PHONE)!!.uid, "BTC", "1StubSavedAddress0003", "saved", ex.now())
    }

    /** Taps confirm on [w] and tells whether the verification dialog opened. */
    private fun confirmOpensDialog(w: WithdrawActivity): Boolean {
        w.btn_confirm_withdraw.performClick()
        // Idling the main looper runs work posted by the click, so a dialog fragment that is going
        // to open is attached before the lookup.
        ShadowLooper.idleMainLooper()
        return w.supportFragmentManager.findFragmentByTag("test") != null
    }

    @Test
    fun anEmptyOrTooSmallAmountIsRefusedBeforeTheCodeDialog() {
        savedAddress()
        val w = withdrawScreen()
        assertEquals("1StubSavedAddress0003", w.tv_address.text.toString())
        // Each refusal happens on the client: no "test" dialog is opened, so no code is requested.
        assertTrue(!confirmOpensDialog(w))                                // empty amount
        w.et_amount.setText("0.0008")                                      // below the 0.001 minimum
        assertTrue(!confirmOpensDialog(w))
        w.et_amount.setText("0.5")
        assertTrue(confirmOpensDialog(w))
    }

    @Test
    fun aFeeAboveTheMinimumIsTakenFromTheAmountAndTheBalance() {
        savedAddress()
        val w = withdrawScreen()
        w.et_fee.setText("0.001")
        // With the fee set to 0.001, an amount of 1.0004 is more than the balance of 1, so it is
        // refused.
        w.et_amount.setText("1.0004")                                      // above the balance of 1
        assertTrue(!confirmOpensDialog(w))
        w.et_amount.setText("1")
        // 1 - 0.001 = 0.999 reaches the address, and the whole balance of 1 leaves the account, as
        // the final assertion of 0 shows.
        assertEquals("0.999BTC", w.tv_real_amount.text.toString())
        assertTrue(confirmOpensDialog(w))
        confirmWithSmsCode(w)
        TestSupport.waitFor { w.isFinishing }
        assertEquals(0.0, server.state { ex -> ex.findUser(PHONE)!!.bal("exchange", "BTC").normal }.toDouble(), 1e-9)
    }
}
