package com.selvolio.chainup.otc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.TestSupport.waitFor
import com.selvolio.chainup.otc.OTCTestSupport.open
import com.selvolio.chainup.otc.OTCTestSupport.orderStatus
import com.selvolio.chainup.otc.OTCTestSupport.started
import com.selvolio.chainup.otc.OTCTestSupport.tapInLatestDialog
import com.selvolio.chainup.otc.activity.PaymentMethodActivity
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.util.ImageTools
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

/** Payment methods. */
@RunWith(RobolectricTestRunner::class)
class OTCAccountJobsTest {
    private lateinit var server: ExchangeServer
    private val user = "13900000002"
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        server.createUser(user, "pass1234")
    }

    @After
    fun tearDown() = server.stop()

    private fun fundsPwd(pwd: String) = server.state { it.findUser(user)!!.capitalPwd = pwd }

    @Test
    fun paymentMethod_added() {
        fundsPwd("246810")
        TestSupport.login(user, "pass1234")
        val screen = open(PaymentMethodActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rv_payment_list)
        waitFor { list.adapter!!.itemCount == 2 } // createUser's Alipay and bank account
        screen.findViewById<RadioButton>(R.id.rb_wxpay).isChecked = true
        screen.findViewById<EditText>(R.id.et_payment_user_name).setText("Test User")
        screen.findViewById<EditText>(R.id.et_payment_account).setText("wx_test_user")
        screen.findViewById<View>(R.id.btn_add_payment).performClick()
        waitFor { list.adapter!!.itemCount == 3 }
        val added = server.state { it.findUser(user)!!.payments.last() }
        assertEquals("otc.payment.wxpay", added.payment)
        assertEquals("wx_test_user", added.account)
        assertEquals("", screen.findViewById<TextView>(R.id.et_payment_account).text.toString())
    }
}
