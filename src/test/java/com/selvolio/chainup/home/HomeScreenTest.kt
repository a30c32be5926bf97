/*
 * Robolectric tests drive the new main screen, its home tab and the older tabbed shell against a
 * fresh ExchangeServer started for each test. The expected values are read from the server's own
 * state through server.state and compared with what the views show. setUp fetches the public info
 * and blocks until the sorted markets exist, so every screen built afterwards starts with markets.
 * Lists are measured and laid out by hand before their rows are read, so that view holders exist
 * to inspect. Activities that a screen starts are caught through its shadow and, where the test
 * goes on, built from the caught intent.
 */
package com.selvolio.chainup.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.TestSupport
import com.selvolio.chainup.TestSupport.waitFor
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.net.api.ApiConstants
import com.selvolio.chainup.stubserver.ExchangeServer
import com.selvolio.chainup.ui.activity.ChooseNetAddressActivity
import com.selvolio.chainup.ui.activity.MainActivity
import com.selvolio.chainup.ui.fragment.MarketFragment
import com.selvolio.chainup.ui.fragment.NewHomeDetailFragment
import com.selvolio.chainup.ui.newi.SafetySettingActivity
import com.selvolio.chainup.ui.newi.main1.NewHomePageFragment
import com.selvolio.chainup.ui.newi.main1.NewMainActivity
import com.selvolio.chainup.util.UpdateHelper
import com.timmy.tdialog.TDialog
import kotlinx.android.synthetic.main.activity_new_main.*
import kotlinx.android.synthetic.main.fragment_new_home_page.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The home tab's lists, notices, banners and services, the main screen's back / update rules, and the old shell. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * Assigned in setUp before each test and stopped in tearDown after it, so no state carries
     * from one test to the next.
     */
    private lateinit var server: ExchangeServer

    @Before
    fun setUp() {
        server = TestSupport.startServer()
        // The public info is fetched only after the server is up, and the wait below keeps any
        // screen from being built while the sorted market list is still empty.
        PublicInfoManager.getPublicInfo()
        waitFor { PublicInfoManager.getSortedMarkets().isNotEmpty() }
    }

    @After
    fun tearDown() = server.stop()

    private fun main() = Robolectric.buildActivity(NewMainActivity::class.java).setup().get()

    /**
     * The home page is the first entry of fragmentList; it counts as ready once its service list
     * has at least one item, with a missing list or adapter counted as zero.
     */
    private fun home(main: NewMainActivity) = (main.fragmentList[0] as NewHomePageFragment).also { h ->
        waitFor { (h.fragment_new_home_page_service_list?.adapter?.itemCount ?: 0) > 0 }
    }

    /** The rows a list shows (laid out for real), as the text of [id] in each row. */
    private fun shown(rv: RecyclerView, vararg ids: Int): List<String> {
        // A fixed 480 by 4000 exact measure and layout makes the list bind its visible rows; a row
        // past that height has no holder, and the !! below then throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        // For each adapter position, the texts of the given ids are joined with no separator, so
        // two ids whose texts are "A" and "B" give "AB".
        return (0 until rv.adapter!!.itemCount).map { i ->
            ids.joinToString("") { rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(it).text.toString() }
        }
    }

    @Test
    fun rankingTabsListThePairsInTheOrderTheServersTickersGive() {
        val h = home(main())
        // Three expected name lists are built: rising by rose descending, falling by rose
        // ascending, and deal by traded amount converted to USDT, descending. sortedBy is stable,
        // so ties keep the order of ex.markets.
        val expected = server.state { ex ->
            val rows = ex.markets.values.map { it to ex.ticker(it) }
            listOf(rows.sortedByDescending { it.second.rose }, rows.sortedBy { it.second.rose },
                rows.sortedByDescending { it.second.amount * ex.rate(it.first.quote, "USDT") }).map { l -> l.map { it.first.name } }
        }
        // The pages are ordered by their cur_index argument so that each one lines up with the
        // matching expected list and tab.
        val pages = h.childFragmentManager.fragments.filterIsInstance<NewHomeDetailFragment>().sortedBy { it.arguments!!.getInt("cur_index") }
        assertEquals(listOf("rasing", "falling", "deal"), pages.map { it.tradeType })
        val tl = h.fragment_new_home_market_tablayout
        assertEquals(listOf(R.string.new_home_page_performer, R.string.fragment_new_home_drop_list, R.string.deal_quantity).map { h.getString(it) },
            (0 until tl.tabCount).map { tl.getTabAt(it)!!.text.toString() })
        // zip pairs each page with its expected names; the wait comes first because a page's
        // adapter can fill after the page is shown.
        for ((page, names) in pages.zip(expected)) {
            val rv = page.view!!.findViewById<RecyclerView>(R.id.rv_market_detail)
            waitFor { (rv.adapter?.itemCount ?: 0) == names.size }
            assertEquals(names, shown(rv, R.id.tv_coin_name, R.id.tv_market_name))
        }
    }

    @Test
    fun noticesAndBannersComeFromTheServer_aBannerOpensItsTab() {
        val main = main()
        val h = home(main)
        // The newest notice is the one with the largest time; the !! fails the test if the server
        // holds no notices.
        val newest = server.state { ex -> ex.notices.maxByOrNull { it.time }!!.title }
        assertEquals(View.VISIBLE, h.fragment_new_home_page_advertising_layout.visibility)
        assertEquals(newest, (h.fragment_new_home_page_verticaltext.currentView as TextView).text.toString())
        assertEquals(2, h.viewPager.adapter!!.count)   // the server's two banners, not the three fallbacks
        // Item 0 is selected first so that the first banner is the one on screen when its image is
        // clicked.
        h.viewPager.currentItem = 0
        h.viewPager.getChildAt(0).findViewById<View>(R.id.activity_image_view).performClick()   // "coinmap_market"
        // The switch to the quotes tab can land after the click, so the test waits for it, and
        // bottom bar index 1 must then be selected.
        waitFor { main.marketFragment.isVisible }
        assertEquals(1, main.bottom_navigation_bar_container.currentItem)
    }

    @Test
    fun theBannerTurnsAgainAfterTheHomePageIsLeftAndBack() {
        // The controller is kept so that the activity can be paused and resumed later in the same
        // test.
        val controller = Robolectric.buildActivity(NewMainActivity::class.java).setup()
        val h = home(controller.get())
        waitFor { h.viewPager.adapter?.count == 2 }
        waitFor(8000) { h.viewPager.currentItem == 1 }   // a turn every 3 s
        // Pausing and resuming stands for leaving the home page and coming back; the wait then
        // passes only if the pager moves from item 1 to item 0 within 8 s.
        controller.pause().resume()
        waitFor(8000) { h.viewPager.currentItem == 0 }
    }

    @Test
    fun aServiceShortcutOpensItsScreenForALoggedInUser() {
        // The user is created and logged in before the main screen is built, so the home page
        // starts in the logged-in state.
        server.createUser("home@stub.local", "home12345")
        TestSupport.login("home@stub.local", "home12345")
        val main = main()
        val list = home(main).fragment_new_home_page_service_list
        val titles = shown(list, R.id.tv_service_title)
        assertEquals(listOf("Assets", "Buy", "Orders", "Security"), titles)
        // The Security row is found by its title's index, not by a fixed position, and then
        // clicked.
        list.findViewHolderForAdapterPosition(titles.indexOf("Security"))!!.itemView.performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(SafetySettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun backOnceWarns_backTwiceExitsAndDropsTheSession() {
        server.createUser("back@stub.local", "back12345")
        TestSupport.login("back@stub.local", "back12345")
        val main = main()
        // The first back press only shows the exit_remind toast; the activity keeps running and
        // the session stays.
        main.onBackPressed()
        waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.exit_remind) }
        assertFalse(main.isFinishing)
        assertTrue(LoginManager.getInstance().isLogined)
        // A second press straight after the first finishes the activity and ends the login.
        main.onBackPressed()
        assertTrue(main.isFinishing)
        assertFalse(LoginManager.getInstance().isLogined)
    }

    @Test
    fun aNewerBuildOnTheServerIsOffered_confirmOpensItsDownload() {
        // The server's build is set to three above the installed build, so it is always newer than
        // the app's own.
        val build = UpdateHelper.getLocalVersion(org.robolectric.RuntimeEnvironment.getApplication()) + 3
        // The build and its content are written to the server before the main screen is built, so
        // the check made at start sees them.
        server.state { ex -> ex.appBuild = build; ex.appContent = "Faster charts" }
        val main = main()
        // The view of the first TDialog in the support fragment manager, or null while no dialog
        // is shown.
        fun dialog() = main.supportFragmentManager.fragments.filterIsInstance<TDialog>().firstOrNull()?.view
        waitFor { dialog() != null }
        assertEquals("Faster charts", dialog()!!.findViewById<TextView>(R.id.tv_content).text.toString())
        dialog()!!.findViewById<View>(R.id.btn_confirm).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // baseUrl already ends in "/", so the expected download address is that string followed
        // directly by the path.
        assertEquals("${server.baseUrl}download/app.apk", open.dataString)
    }

    @Test
    fun chooseNetAddressPointsTheAppAtTheServer_andOpensTheOldTabs() {
        // Both addresses are first set to other values, so the assertions below can pass only if
        // confirm writes the server's values.
        ApiConstants.BASE_URL = "http://127.0.0.1:8080/"
        ApiConstants.SOCKET_ADDRESS = "ws://127.0.0.1:8081"
        val choose = Robolectric.buildActivity(ChooseNetAddressActivity::class.java).setup().get()
        // The API field is given the base URL without its trailing slash, yet BASE_URL is expected
        // with one, so confirm must add it back.
        choose.findViewById<EditText>(R.id.et_net_api).setText(server.baseUrl.removeSuffix("/"))
        choose.findViewById<EditText>(R.id.et_net_socket).setText(server.socketUrl)
        choose.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(server.baseUrl, ApiConstants.BASE_URL)
        assertEquals(server.socketUrl, ApiConstants.SOCKET_ADDRESS)
        assertTrue(choose.isFinishing)
        val next = shadowOf(choose).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // The old shell is built from the very intent the chooser started.
        val shell = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = shell.findViewById<android.view.ViewGroup>(R.id.ll_tab)
        assertEquals(4, tabs.childCount)
        for (i in 0 until 4) {
            tabs.getChildAt(i).performClick()
            // Each tab click must make its fragment both visible and the shell's currentFragment,
            // checked by identity.
            waitFor { shell.fragments[i].isVisible && shell.currentFragment === shell.fragments[i] }
        }
        val markets = shell.fragments[0] as MarketFragment
        val tl = markets.view!!.findViewById<android.support.design.widget.TabLayout>(R.id.tl_market)
        // The market page's tab labels must equal the server's marketSort, in the same order.
        assertEquals(server.state { it.marketSort.toList() }, (0 until tl.tabCount).map { tl.getTabAt(it)!!.text.toString() })
    }
}
