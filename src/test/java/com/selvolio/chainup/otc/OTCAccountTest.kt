/*
 * Robolectric tests drive the OTC account screens against a stub exchange server that is started
 * fresh for each test. They cover the advert hall, filing and withdrawing a complaint, the
 * my-orders tabs, setting the funds password and adding a payment method. Each test seeds server
 * state through server.state, logs the user in through TestSupport, taps views, and checks either
 * the intent the screen started next or the records the server now holds. open and started from
 * OTCTestSupport chain screens together by building each activity from the intent the previous one
 * started. Lists are measured and laid out by hand, because a RecyclerView binds no rows until it
 * has a size.
 */
package com.selvolio.chainup.otc

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.TestSupport.waitFor
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.otc.OTCTestSupport.open
import com.selvolio.chainup.otc.OTCTestSupport.orderStatus
import com.selvolio.chainup.otc.OTCTestSupport.started
import com.selvolio.chainup.otc.OTCTestSupport.tapInLatestDialog
import com.selvolio.chainup.otc.activity.BuyActivity
import com.selvolio.chainup.otc.activity.BuyPlaceOrderActivity
import com.selvolio.chainup.otc.activity.OTCComplaintActivity
import com.selvolio.chainup.otc.activity.OTCComplaintSuccessActivity
import com.selvolio.chainup.otc.activity.OTCFundsPwdActivity
import com.selvolio.chainup.otc.activity.OTCOrdersActivity
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.otc.adapter.OTCOrderAdapter
import com.selvolio.chainup.otc.fragment.OTCCommodityInformationFragment
import com.selvolio.chainup.otc.fragment.OTCOrderFragment
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.newi.ComGetCodeView
import com.selvolio.chainup.util.ImageTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The hall, complaints, my orders, the funds password and payment methods. */
@RunWith(RobolectricTestRunner::class)
class OTCAccountTest {
    /**
     * Made in setUp and stopped in tearDown, so no user, order, complaint or payment carries over
     * from one test to the next.
     */
    private lateinit var server: ExchangeServer
    /**
     * The account that setUp creates, so every findUser(user) in these tests returns that user's
     * record.
     */
    private val user = "13900000002"
    /**
     * A getter, so the application is read again on each use rather than captured when the test
     * object is built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        // Every test logs in with this same password.
        server.createUser(user, "pass1234")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Writes the funds password straight into the server's user record instead of going through
     * the set-password screen. Tests that trade call it before logging in, and the funds-password
     * tests leave it unset.
     */
    private fun fundsPwd(pwd: String) = server.state { it.findUser(user)!!.capitalPwd = pwd }

    @Test
    fun hall_listsAdvertsOfTheCoin_andOpensTheBuyScreen() {
        fundsPwd("246810")
        TestSupport.login(user, "pass1234")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The fragment sits in a bare FragmentActivity, so only its own loading runs. The
        // assertion below expects every advert it loads to have the payCoin "CNY" passed here.
        val fragment = OTCCommodityInformationFragment.newInstance("BTC", 0, 0, "", "CNY", "")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.fragment_otc_commdity_list)
        // The adapter is null until the fragment creates it, so the null-safe chain keeps polling
        // rather than throwing.
        waitFor { fragment.adapter?.data?.isNotEmpty() == true }
        assertTrue(fragment.adapter!!.data.all { it.payCoin == "CNY" })
        // The list is given a phone-sized screen so that getChildAt(0) finds a bound row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).findViewById<View>(R.id.btn_advert_trade).performClick()
        val buy = started(host, BuyActivity::class.java)
        // The first row must carry the server's first SELL advert for BTC, so the list keeps the
        // order in which the server returns adverts.
        assertEquals(server.advertIds("BTC", "SELL").first(), buy.getIntExtra(BuyActivity.ADVERTID, -1))
    }

    @Test
    fun complaint_filedWithAPicture_thenWithdrawn() {
        fundsPwd("246810")
        TestSupport.login(user, "pass1234")
        // Granted up front, so tapping the photo option goes straight to the camera intent rather
        // than to a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // otcBuy returns the order's sequence, which is the key into the server's otcOrders map.
        val sequence = server.otcBuy(user, server.advertIds("USDT", "SELL").first(), "20")
        // paid six minutes ago, so the complaint button is open
        server.state { ex -> ex.otcOrders[sequence]!!.let { ex.payOtc(ex.findUser(user)!!, it); it.payTime -= 6 * 60_000 } }
        // Kept so that the same order can be opened a second time after the complaint is filed.
        val orderIntent = Intent(app, BuyPlaceOrderActivity::class.java).putExtra(BuyPlaceOrderActivity.ORDERID, sequence)
        val order = open(BuyPlaceOrderActivity::class.java, orderIntent)
        // the layout's buttons start enabled, so wait for the order itself first
        fun loaded(screen: Activity) = screen.findViewById<TextView>(R.id.tv_sequence).text.toString() == sequence
        waitFor { loaded(order) && order.findViewById<View>(R.id.btn_complain).isEnabled }
        order.findViewById<View>(R.id.btn_complain).performClick()

        // The complaint screen is built from the intent that the order screen started, so it gets
        // whatever extras the order passed.
        val complaint = open(OTCComplaintActivity::class.java, started(order, OTCComplaintActivity::class.java))
        complaint.findViewById<View>(R.id.activity_otc_complaint_type_layout).performClick()
        // The row is matched by its string resource, so the tap works in whatever locale the
        // resources resolve to.
        tapInLatestDialog(app.getString(R.string.otc_not_open_coin))
        complaint.findViewById<EditText>(R.id.activity_otc_complaint_edittext_content).setText("The seller has not released")
        complaint.findViewById<View>(R.id.activity_icon_otc_complaint_add_image_btn).performClick()
        tapInLatestDialog(app.getString(R.string.subtitle_take_photo))
        // The screen may start other activities for a result before the camera, so intents are
        // drained until the image-capture one appears.
        var camera = shadowOf(complaint).nextStartedActivityForResult
        while (camera.intent.action != MediaStore.ACTION_IMAGE_CAPTURE) camera = shadowOf(complaint).nextStartedActivityForResult
        // The bitmap goes under the "data" extra, which is where an ACTION_IMAGE_CAPTURE result
        // without an output URI carries its thumbnail.
        shadowOf(complaint).receiveResult(camera.intent, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
        // firstImgPath stays empty until the screen has handled the picture, so submitting any
        // earlier would file no image.
        waitFor { complaint.firstImgPath.isNotEmpty() }
        complaint.findViewById<View>(R.id.activity_icon_otc_complaint_submit).performClick()
        // The success screen only starts once the submit has gone through.
        started(complaint, OTCComplaintSuccessActivity::class.java)
        // Filing moves the order to status 5 on the server.
        assertEquals(5, orderStatus(server, sequence))
        // The order's complainId links it to the complaint the server stored.
        val filed = server.state { ex -> ex.complaints[ex.otcOrders[sequence]!!.complainId]!! }
        // The complaint type tapped in the dialog is recorded on the filed complaint as "8".
        assertEquals("8", filed.unreleased)
        // The path the screen got for the picture is the one stored with the complaint.
        assertEquals(complaint.firstImgPath, filed.image)

        // This is a new order screen built from the same intent, so it reloads the order and now
        // shows it under complaint.
        val again = open(BuyPlaceOrderActivity::class.java, orderIntent)
        waitFor { loaded(again) && again.findViewById<View>(R.id.btn_cancel_complain).isEnabled }
        again.findViewById<View>(R.id.btn_cancel_complain).performClick()
        // The status is polled on the server, because withdrawing is asynchronous.
        waitFor { orderStatus(server, sequence) == 2 }
    }

    /** Lays [v] out on a phone-sized screen, so lists bind their rows. */
    private fun layOut(v: View) {
        // Both specs are EXACTLY, so the view takes exactly 1080 by 1920 whatever its layout
        // parameters ask for.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
    }

    @Test
    fun myOrders_listedUnderTheirStatus_andOpened() {
        fundsPwd("246810")
        TestSupport.login(user, "pass1234")
        val sequence = server.otcBuy(user, server.advertIds("USDT", "SELL").first(), "20") // unpaid (status 1)
        // No intent is passed, so the screen opens with a plain one.
        val screen = open(OTCOrdersActivity::class.java)
        // Laying out the whole window gives the pager's tab fragments their views, and the lookups
        // below need those views.
        layOut(screen.window.decorView)
        // Returns null until that tab's fragment has a view, which is why the callers chain with
        // ?.
        fun list(tab: Int) = (screen.fragments[tab] as OTCOrderFragment).view?.findViewById<RecyclerView>(R.id.rv_order_otc)
        fun orders(tab: Int) = (list(tab)?.adapter as OTCOrderAdapter?)?.data?.map { it.sequence }
        // Waits for tab 1 and tab 2 to load, because the assertions compare both.
        waitFor { orders(1) != null && orders(2) != null }
        // Only the unpaid order from this test exists, so tab 1 holds exactly that one order.
        assertEquals(listOf(sequence), orders(1))
        assertEquals(emptyList<String>(), orders(2)) // the paid tab
        // The list is laid out again now that it has data, otherwise getChildAt(0) would find no
        // row.
        layOut(list(1)!!)
        list(1)!!.getChildAt(0).performClick()
        assertEquals(sequence, started(screen, BuyPlaceOrderActivity::class.java).getStringExtra(BuyPlaceOrderActivity.ORDERID))

        // an order made meanwhile shows after a pull on the list, which then stops refreshing
        val another = server.otcBuy(user, server.advertIds("USDT", "SELL").first(), "30")
        // The refresh layout of tab 1, the tab that holds unpaid orders.
        val pulled = (screen.fragments[1] as OTCOrderFragment).view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoRefresh returns true only when it actually starts a refresh.
        assertTrue(pulled.autoRefresh())
        // Compared as a set, so the test does not depend on the order of rows.
        waitFor { orders(1)?.toSet() == setOf(sequence, another) }
        // The refresh must have been finished by the load, not left spinning.
        assertFalse(pulled.isRefreshing)
    }

    /** Fills both password fields and submits; returns the verification dialog, or null when none opened. */
    private fun submitFundsPwd(screen: OTCFundsPwdActivity, pwd: String, again: String): Dialog? {
        screen.findViewById<EditText>(R.id.activity_otc_reset_pass).setText(pwd)
        screen.findViewById<EditText>(R.id.activity_otc_reset_pass_again).setText(again)
        screen.findViewById<View>(R.id.activity_otc_submit_btn).performClick()
        // Runs the posted work so that a dialog fragment shown on submit is committed before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The screen shows its verification dialog under the tag "test". A missing fragment, for
        // example after a password mismatch, gives null.
        return (screen.supportFragmentManager.findFragmentByTag("test") as DialogFragment?)?.dialog
    }

    /**
     * The SET flag opens the screen to set a new funds password.
     */
    private fun openFundsPwd() = open(OTCFundsPwdActivity::class.java,
        Intent(app, OTCFundsPwdActivity::class.java).putExtra(OTCFundsPwdActivity.FLAG, OTCFundsPwdActivity.SET))

    @Test
    fun fundsPassword_setWithTheSmsCode() {
        // No fundsPwd call here, so the user starts with no funds password.
        TestSupport.login(user, "pass1234")
        val screen = openFundsPwd()
        // Matching passwords must open the verification dialog, so a null fails the test at the
        // !!.
        val dialog = submitFundsPwd(screen, "fund1357", "fund1357")!!
        val sms = dialog.findViewById<ComGetCodeView>(R.id.v_smsCode)
        sms.findViewById<View>(R.id.tv_send_code).performClick()
        // the login left a code for this phone too: read the new one once the send has succeeded (countdown running)
        waitFor { !sms.btnSendCode!!.isEnabled }
        // This reads the newest code the server issued for the user, which is the one the send
        // just produced.
        sms.findViewById<EditText>(R.id.et_code).setText(server.lastCode(user))
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The screen finishes only after the server accepts the code.
        waitFor { screen.isFinishing }
        assertEquals("fund1357", server.state { it.findUser(user)!!.capitalPwd })
        // The client's cached user info must also show the password as set.
        assertEquals(1, LoginManager.getInstance().userInfoData.capitalPwordSet)
    }

    @Test
    fun fundsPassword_mismatchedOrWrongCode_setsNothing() {
        TestSupport.login(user, "pass1234")
        val screen = openFundsPwd()
        // Mismatched passwords must not open a dialog at all.
        assertNull(submitFundsPwd(screen, "fund1357", "fund1358"))
        // The same screen is reused, so the second submit starts from the state the mismatch left
        // behind.
        val dialog = submitFundsPwd(screen, "fund1357", "fund1357")!!
        // Appending "9" makes the entered code differ from the issued one, whatever its digits
        // are.
        dialog.findViewById<ComGetCodeView>(R.id.v_smsCode).findViewById<EditText>(R.id.et_code).setText(server.lastCode(user) + "9")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        assertFalse(screen.isFinishing)
        // The funds password stays the empty string the user was created with.
        assertEquals("", server.state { it.findUser(user)!!.capitalPwd })
    }

    @Test
    fun paymentMethod_added() {
        fundsPwd("246810")
        TestSupport.login(user, "pass1234")
        val screen = open(PaymentMethodActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_payment_list)
        waitFor { list.adapter!!.itemCount == 2 } // createUser's Alipay and bank account
        // Choosing the WeChat radio button decides which payment type is sent to the server.
        screen.findViewById<RadioButton>(R.id.rb_wxpay).isChecked = true
        screen.findViewById<EditText>(R.id.et_payment_user_name).setText("Test User")
        screen.findViewById<EditText>(R.id.et_payment_account).setText("wx_test_user")
        screen.findViewById<View>(R.id.btn_add_payment).performClick()
        waitFor { list.adapter!!.itemCount == 3 }
        // The new method is appended, so it is the last one in the user's payments.
        val added = server.state { it.findUser(user)!!.payments.last() }
        // The WeChat choice reaches the server as "otc.payment.wxpay".
        assertEquals("otc.payment.wxpay", added.payment)
        assertEquals("wx_test_user", added.account)
        // After a successful add, the account field is cleared for the next entry.
        assertEquals("", screen.findViewById<TextView>(R.id.et_payment_account).text.toString())
    }
}
