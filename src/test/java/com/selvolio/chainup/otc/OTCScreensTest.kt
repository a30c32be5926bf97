/*
 * Robolectric tests cover the OTC screens reached from the hall, the account menu, an order and
 * the security settings. Each runs against a stub exchange server, with the user created and
 * logged in before every test. Tests seed adverts, blacklists or payment QR images through
 * server.state, then open screens directly or from the intent the previous screen started. They
 * check the views, the results handed back, or the server's records. Hall tests first fetch public
 * info as the app's start does, because the hall's markets and pay coins come from
 * PublicInfoManager and OTCSymbolManager. rows and tapRow lay lists out at a fixed size so that
 * their rows exist before they are searched.
 */
package com.selvolio.chainup.otc

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.TestSupport.waitFor
import com.selvolio.chainup.manager.OTCSymbolManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.otc.OTCTestSupport.findText
import com.selvolio.chainup.otc.OTCTestSupport.open
import com.selvolio.chainup.otc.OTCTestSupport.started
import com.selvolio.chainup.otc.activity.BlackListActivity
import com.selvolio.chainup.otc.activity.BuyPlaceOrderActivity
import com.selvolio.chainup.otc.activity.DealerInfoActivity
import com.selvolio.chainup.otc.activity.OTCChangePaymentActivity
import com.selvolio.chainup.otc.activity.OTCChooseLanguageActivity
import com.selvolio.chainup.otc.activity.OTCIMActivity
import com.selvolio.chainup.otc.activity.OTCScreeningActivity
import com.selvolio.chainup.otc.activity.OTCSettingActivity
import com.selvolio.chainup.otc.activity.ShowImageActivity
import com.selvolio.chainup.otc.fragment.OTCAccountFragment
import com.selvolio.chainup.otc.fragment.OTCCommodityInformationFragment
import com.selvolio.chainup.otc.fragment.OTCHomePageFragment
import com.selvolio.chainup.otc.fragment.OTCOrdersFragment
import com.selvolio.chainup.stubserver.Advert
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.SPUtil
import kotlinx.android.synthetic.main.activity_new_main.*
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

/** The hall's filter screen, blacklist, order chat / QR picture / dealer profile, OTC settings. */
@RunWith(RobolectricTestRunner::class)
class OTCScreensTest {
    /**
     * Made in setUp and stopped in tearDown, so each test sees only the state it seeds itself.
     */
    private lateinit var server: ExchangeServer
    private val user = "13900000003"
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        server.createUser(user, "pass1234")
        // Logging in here means every test begins with a logged-in user.
        TestSupport.login(user, "pass1234")
    }

    @After
    fun tearDown() = server.stop()

    /** The rows of [list], laid out. */
    private fun rows(list: RecyclerView): List<View> {
        // The list is measured and laid out again on every call, so rows for data that arrived
        // since the last call get bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Only bound children are returned, that is, the rows that fit into the 1920-pixel height.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Taps the row of [list] showing [text] (once it is there). */
    private fun tapRow(list: RecyclerView, text: String) {
        var row: View? = null
        // row is assigned inside the wait, so each retry lays the list out again and searches it
        // afresh until the text shows up.
        waitFor { row = rows(list).firstOrNull { findText(it, text) != null }; row != null }
        row!!.performClick()
    }

    /**
     * Reads a TextView's current text as a String, which the assertions compare.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun screening_currencyAndPaymentChosen_reachTheHallsQuery() {
        PublicInfoManager.getPublicInfo() // as the app's start does
        // OTCSymbolManager supplies the pay coins. The wait includes "USD" because the currency
        // picker must offer it.
        OTCSymbolManager.getInstance().getPublicInfo()
        waitFor { PublicInfoManager.isOTCOpen() && OTCSymbolManager.getInstance().getpaycoin().any { it.key == "USD" } }
        // The first OTC market, uppercased to match the coin field of the server's adverts.
        val coin = PublicInfoManager.getOTCMarkets()[0].uppercase()
        // Adds two SELL adverts that copy an existing one but are priced in USD, one paid by
        // WeChat and one by Alipay. Only the WeChat advert's id is kept, since it is the single
        // row the filter should leave.
        val (wx, _) = server.state { ex ->
            val a = ex.adverts.values.first { it.coin == coin && it.side == "SELL" }
            listOf("otc.payment.wxpay", "otc.payment.alipay").map { pay ->
                Advert(ex.newId().toInt(), a.uid, "SELL", coin, "USD", a.price, a.volume, a.minTrade, a.maxTrade, listOf(pay), "")
                    .also { ex.adverts[it.id] = it }.id
            }
        }
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        // Item 3 is the OTC tab, which shows the hall.
        main.bottom_navigation_bar_container.setCurrentItem(3, true)
        val hall = main.otcHomePageFragment
        waitFor(10000) { hall.isVisible }
        // the pages' first (unfiltered) loads land before the filter, or one may overwrite the filtered page
        waitFor(10000) { hall.childFragmentManager.fragments.filterIsInstance<OTCCommodityInformationFragment>().let { p -> p.isNotEmpty() && p.all { it.adapter != null } } }
        // Tapping this starts the screening screen for a result.
        hall.view!!.findViewById<View>(R.id.iv_collect).performClick()
        val toScreen = shadowOf(main).nextStartedActivityForResult
        // The hall is later handed this same request code directly, so the test pins it here.
        assertEquals(9527, toScreen.requestCode)
        // The controller is kept so that the screen can be paused and resumed after each pick.
        val screenCtl = Robolectric.buildActivity(OTCScreeningActivity::class.java, toScreen.intent).setup()
        val screen = screenCtl.get()
        // Both rows open the same picker activity. The label is the row to tap in the picker.
        for ((row, label) in listOf(R.id.activity_otc_screening_currency_type_layout to "USD", R.id.activity_otc_screening_pay_type_layout to "WeChat Pay")) {
            screen.findViewById<View>(row).performClick()
            val toPicker = shadowOf(screen).nextStartedActivityForResult
            val picker = open(OTCChangePaymentActivity::class.java, toPicker.intent)
            tapRow(picker.findViewById(R.id.rv_choose), label)
            // The picker's result code and intent are delivered back to the screening screen as
            // its activity result.
            shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            // The screen is paused and resumed, as it would be on returning from the picker,
            // before its text is read.
            screenCtl.pause().resume()
        }
        assertEquals("USD", text(screen, R.id.activity_otc_screening_currency_type))
        assertEquals("WeChat Pay", text(screen, R.id.activity_otc_screening_pay_type))
        screen.findViewById<View>(R.id.activity_otc_screening_done_btn).performClick()
        // NewMainActivity hands every result to its fragments after posting an OTC event whose unfiltered refresh
        // would race the filtered one; the hall's own handling of the result is the part under test
        hall.onActivityResult(toScreen.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // The pages are collected once. The wait below then reads their adapters as the filtered
        // loads arrive.
        val pages = hall.childFragmentManager.fragments.filterIsInstance<OTCCommodityInformationFragment>()
        // Across all pages, only the WeChat USD advert may remain.
        waitFor(10000) { pages.flatMap { it.adapter?.data ?: emptyList() }.map { it.advertId } == listOf(wx) }
    }

    /** The hall in the main screen's OTC tab, its pages' first loads landed. */
    private fun hall(main: NewMainActivity): OTCHomePageFragment {
        main.bottom_navigation_bar_container.setCurrentItem(3, true)
        val hall = main.otcHomePageFragment
        waitFor(10000) { hall.isVisible }
        // A page with a null adapter has not finished setting up its first load, so the wait
        // covers every page.
        waitFor(10000) { pages(hall).let { p -> p.isNotEmpty() && p.all { it.adapter != null } } }
        return hall
    }

    private fun pages(hall: OTCHomePageFragment) = hall.childFragmentManager.fragments.filterIsInstance<OTCCommodityInformationFragment>()

    @Test
    fun hall_aScrollAddsTheNextPage_andASideChosenElsewhereOrHereStartsAgainAtPageOne() {
        PublicInfoManager.getPublicInfo() // as the app's start does
        waitFor { PublicInfoManager.isOTCOpen() }
        // Kept in the case PublicInfoManager gives it. It is uppercased only where server adverts
        // are compared.
        val coin = PublicInfoManager.getOTCMarkets()[0]
        val selling = server.state { ex ->                                 // 26 adverts selling the coin: a full page and 6 more
            val a = ex.adverts.values.first { it.coin == coin.uppercase() && it.side == "SELL" }
            // Twenty-five copies plus the one found make 26. The next assertion checks that there
            // was exactly one before.
            repeat(25) { Advert(ex.newId().toInt(), a.uid, "SELL", a.coin, "CNY", a.price, a.volume, a.minTrade, a.maxTrade, a.payments, "").also { ex.adverts[it.id] = it } }
            ex.adverts.values.count { it.coin == a.coin && it.side == "SELL" }
        }
        assertEquals(26, selling)
        val main = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()
        val hall = hall(main)
        // The hall page for this coin, found by its "market_name" argument.
        val page = pages(hall).first { it.arguments!!.getString("market_name") == coin }
        val list = page.view!!.findViewById<RecyclerView>(R.id.fragment_otc_commdity_list)
        fun shown() = page.adapter!!.data.map { it.advertId }
        // Waits for a first page of 20 rows, scrolls to its last row, then lets one second of
        // main-looper time pass on each retry until the size changes. With 26 adverts, it goes
        // from 20 to 26.
        fun scrollToTheEnd() {
            waitFor { shown().size == 20 }
            list.smoothScrollToPosition(19)
            waitFor(10000) { OTCTestSupport.pass(1); shown().size != 20 }
        }
        scrollToTheEnd()
        // Twenty-six distinct ids show that the second page added the other 6 rather than
        // repeating rows.
        assertEquals(26, shown().distinct().size)

        main.changeItem(3, false)                                          // "sell" from the home page's services
        // The sell side shows the server's BUY adverts in the server's order, replacing the
        // earlier 26 rows.
        waitFor(10000) { shown() == server.advertIds(coin, "BUY") }
        // Going back to buy must start again from page one, so the same scroll again ends with 26
        // distinct adverts.
        hall.view!!.findViewById<View>(R.id.btn_buy).performClick()
        scrollToTheEnd()
        assertEquals(26, shown().distinct().size)
    }

    @Test
    fun hallAndOrderTabs_keepTheirPages_whenTheirViewsAreMadeAgain() {
        PublicInfoManager.getPublicInfo()
        // The hall builds one page per OTC market, so the markets must be known before it is
        // added.
        waitFor { PublicInfoManager.isOTCOpen() && PublicInfoManager.getOTCMarkets().isNotEmpty() }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val hall = OTCHomePageFragment()
        val orders = OTCOrdersFragment()
        // Adding, detaching and attaching a fragment destroys and rebuilds its view while keeping
        // the same fragment instance.
        for (f in listOf(hall, orders)) {
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
            host.supportFragmentManager.beginTransaction().detach(f).commitNow()
            host.supportFragmentManager.beginTransaction().attach(f).commitNow()
        }
        // The rebuilt hall pager still has one page per OTC market.
        assertEquals(PublicInfoManager.getOTCMarkets().size, hall.view!!.findViewById<ViewPager>(R.id.vp_otchomepage).adapter!!.count)
        // The rebuilt orders pager still has its 6 tabs.
        assertEquals(6, orders.view!!.findViewById<ViewPager>(R.id.vp_orders).adapter!!.count)
    }

    @Test
    fun blacklist_fromTheAccountMenu_listsTheServersUsers_andOpensOnesProfile() {
        // The maker of the first advert is put on the user's blacklist, and their uid and nickname
        // are kept for the checks.
        val (uid, nick) = server.state { ex ->
            val maker = ex.user(ex.adverts.values.first().uid)
            ex.findUser(user)!!.blacklist += maker.uid
            maker.uid to maker.nickName
        }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The account fragment is hosted alone, and its blocked-list item starts
        // BlackListActivity.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, OTCAccountFragment()).commitNow()
        host.findViewById<View>(R.id.fragment_otc_account_blocked_list).performClick()
        val list = open(BlackListActivity::class.java, started(host, BlackListActivity::class.java))
        // The row is found by the maker's nickname.
        tapRow(list.findViewById(R.id.rv_black_list), nick)
        // The profile is opened for the tapped user's uid, carried in "Dealer_UserId", which falls
        // back to 0 when the extra is missing.
        assertEquals(uid, started(list, DealerInfoActivity::class.java).getIntExtra("Dealer_UserId", 0))
    }

    @Test
    fun buyersOrder_opensTheSellersQrPicture_theChat_andTheProfile_followedAndUnfollowed() {
        val advert = server.advertIds("USDT", "SELL").first()
        val (maker, nick) = server.state { ex ->
            val m = ex.user(ex.adverts[advert]!!.uid)
            // The Alipay method's QR image points at a picture served by the stub server.
            m.payments.first { it.payment == "otc.payment.alipay" }.qrcodeImg = server.baseUrl + "img/qr.png"
            m.uid to m.nickName
        }
        server.otcCounterpartyStep(server.otcBuy(user, advert, "20"))   // an earlier order, released: one done, no complaint
        val sequence = server.otcBuy(user, advert, "20")
        val order = open(BuyPlaceOrderActivity::class.java,
            Intent(app, BuyPlaceOrderActivity::class.java).putExtra(BuyPlaceOrderActivity.ORDERID, sequence))
        // The seller's nickname appears only after the order has loaded.
        waitFor { text(order, R.id.tv_seller) == nick }

        order.findViewById<View>(R.id.btn_see_qrcode).performClick()
        val picture = open(ShowImageActivity::class.java, started(order, ShowImageActivity::class.java))
        // The drawable is set only once the picture has been fetched from the server, hence the
        // longer wait.
        waitFor(10000) { picture.findViewById<ImageView>(R.id.iv_image).drawable != null }

        order.findViewById<View>(R.id.iv_chat).performClick()
        val chat = open(OTCIMActivity::class.java, started(order, OTCIMActivity::class.java))
        // The chat's title shows the counterparty's nickname and the order's sequence.
        assertEquals(nick, text(chat, R.id.tv_im_title))
        assertEquals(sequence, text(chat, R.id.tv_im_sequence))

        // This row opens the profile of the other party, the advert's maker.
        order.findViewById<View>(R.id.ly_buyer).performClick()
        val dealer = open(DealerInfoActivity::class.java, started(order, DealerInfoActivity::class.java))
        waitFor { text(dealer, R.id.tv_otc_nickname) == nick }
        // The earlier released order counts as the maker's one done order.
        assertEquals("1", text(dealer, R.id.tv_done_order))
        val follow = dealer.findViewById<View>(R.id.activity_dealer_focus)
        // The first tap follows the maker and the second unfollows them, each checked in the
        // server's contacts.
        follow.performClick()
        waitFor { server.state { maker in it.findUser(user)!!.contacts } }
        follow.performClick()
        waitFor { server.state { maker !in it.findUser(user)!!.contacts } }
    }

    @Test
    fun settings_languageChosen_isSavedAndTickedNextTime() {
        val security = open(SafetySettingActivity::class.java)
        // On the security screen, v_logout is the view that starts OTCSettingActivity.
        security.findViewById<View>(R.id.v_logout).performClick()
        val settings = open(OTCSettingActivity::class.java, started(security, OTCSettingActivity::class.java))
        settings.findViewById<View>(R.id.activity_otc_setting_change_launch).performClick()
        // Kept so that the language screen can be opened a second time from the same intent.
        val toLanguage = started(settings, OTCChooseLanguageActivity::class.java)
        val languages = open(OTCChooseLanguageActivity::class.java, toLanguage)
        // Choosing a row finishes the screen and saves the language.
        tapRow(languages.findViewById(R.id.rv_language), "中文")
        assertTrue(languages.isFinishing)
        // The "中文" row is saved as "zh".
        assertEquals("zh", SPUtil.getInstance().selectLanguage)
        // A new screen built from the same intent must read the saved choice.
        val again = open(OTCChooseLanguageActivity::class.java, toLanguage).findViewById<RecyclerView>(R.id.rv_language)
        // A row counts as ticked when its selection icon is visible.
        val ticked = rows(again).filter { it.findViewById<View>(R.id.iv_language_selected).visibility == View.VISIBLE }
        // Exactly one row is ticked, and it is the one chosen before.
        assertEquals(listOf("中文"), ticked.map { it.findViewById<TextView>(R.id.tv_language).text.toString() })
    }
}
