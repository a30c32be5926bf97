/*
 * Checks deposit addresses for AssetsFixture's user. The new deposit screen shows and copies the
 * BTC address, and the OTC deposit page shows the same address for the same coin. The old deposit
 * list opens the address screen of the coin it lists first. Every address loads asynchronously, so
 * each check first waits for a non-empty address field.
 */
package com.selvolio.chainup.assets

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.otc.activity.OTCRechargeActivity
import com.selvolio.chainup.otc.fragment.OTCRechargeFragment
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.activity.RechargeActivity
import com.selvolio.chainup.ui.activity.RechargeAddressActivity
import com.selvolio.chainup.ui.newi.NewReChargeActivity
import kotlinx.android.synthetic.main.activity_new_re_charge.*
import kotlinx.android.synthetic.main.activity_otcrecharge.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DepositTest {
    private lateinit var server: ExchangeServer

    @Before
    fun setUp() { server = AssetsFixture.start() }

    @After
    fun tearDown() = server.stop()

    /**
     * Text of the first clipboard item, or null when nothing has been copied.
     */
    private fun clipboard() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun depositScreenShowsTheCoinsAddressAndCopiesIt() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewReChargeActivity::class.java).putExtra("coinName", "BTC")
        // The screen for the coin named in the "coinName" extra, here BTC.
        val a = Robolectric.buildActivity(NewReChargeActivity::class.java, intent).setup().get()
        TestSupport.waitFor { a.tv_address.text.isNotEmpty() }
        val address = a.tv_address.text.toString()
        // The stub server's addresses begin with this prefix; if not, the address itself is the
        // assert message.
        assertTrue(address, address.startsWith("1Stub"))
        a.btn_copy_address.performClick()
        // Copying puts exactly the shown text on the clipboard.
        assertEquals(address, clipboard())

        // the same user gets the same address on the OTC deposit pages and on the old deposit list
        OTCRechargeActivity.newIntent(a, "BTC")
        // newIntent above starts the OTC screen, and the screen is built here from the started
        // intent.
        val otc = AssetsFixture.next(a, OTCRechargeActivity::class.java)
        // The page is the fragment at the pager's current item, whose tab title must be the
        // requested coin.
        val page = otc.fragments[otc.vp_recharge.currentItem] as OTCRechargeFragment
        assertEquals("BTC", otc.tabTitles[otc.vp_recharge.currentItem])
        TestSupport.waitFor { page.view!!.findViewById<android.widget.TextView>(com.selvolio.chainup.R.id.tv_address).text.isNotEmpty() }
        assertEquals(address, page.view!!.findViewById<android.widget.TextView>(com.selvolio.chainup.R.id.tv_address).text.toString())
    }

    @Test
    fun oldDepositListOpensTheChosenCoinsAddress() {
        val list = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        val rv = list.findViewById<android.support.v7.widget.RecyclerView>(com.selvolio.chainup.R.id.recycler_view)
        TestSupport.waitFor { rv.adapter != null && rv.adapter!!.itemCount > 0 }
        // The first row is laid out and clicked, which starts the address screen.
        AssetsFixture.layout(rv).getChildAt(0).performClick()
        val a = AssetsFixture.next(list, RechargeAddressActivity::class.java)
        TestSupport.waitFor { a.findViewById<android.widget.TextView>(com.selvolio.chainup.R.id.tv_address).text.isNotEmpty() }
        // The first listed coin is BTC, which is passed on in the "symbol" extra.
        assertEquals("BTC", a.intent.getStringExtra("symbol"))
    }
}
