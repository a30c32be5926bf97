/*
 * Runs the app's main tabbed screen: BaseTabActivity hosts the four fragments listed here, and
 * this class supplies their labels, icons, starting tab and toolbar set-up. On creation it
 * attaches the toolbar button listeners, starts the update check and requests the support phone
 * number in the background. The buttons' look is set per tab in onTabSelected, while a click is
 * handled by the type of the current fragment. The fetched servicePhone is passed to the settings
 * screen. Leaving the app takes two back presses within two seconds.
 */
package com.selvolio.chainup.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.google.gson.JsonObject
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.base.BaseTabActivity
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.fragment.AccountFragment
import com.selvolio.chainup.ui.fragment.MarketFragment
import com.selvolio.chainup.ui.fragment.QuotesFragment
import com.selvolio.chainup.ui.fragment.TransactionDetailFragment
import com.selvolio.chainup.ui.fragment.TransactionFragment
import com.selvolio.chainup.ui.newi.main1.FundFragment
import com.selvolio.chainup.ui.newi.main1.NewAccountFragment
import com.selvolio.chainup.util.UIUtils
import com.selvolio.chainup.util.UpdateHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseTabActivity() {
    override fun setContentView(layoutResID: Int) {
        // Whatever id is passed in, activity_main is always inflated.
        super.setContentView(R.layout.activity_main)
    }

    // Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
    // the first press always show it.
    var exitTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        initListener()
        checkVersion()
        getUserInfo()
        getServicePhone()
        // The returned instance is discarded; the call only makes sure the singleton exists.
        SymbolManager.getInstance()
    }

    // Stays empty until the request succeeds, so the settings screen gets whatever value is held
    // at click time.
    private var servicePhone: String = ""
    private fun getServicePhone() {
        // The request runs on the io scheduler and its result comes back on the main thread. The
        // subscription is bound to this activity's lifecycle, so it is disposed instead of
        // delivering to a destroyed screen.
        HttpClient.getInstance().servicePhone
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonObject>() {
                    override fun onHandleSuccess(data: JsonObject?) {
                        data?.let {
                            // A JSON null leaves the earlier value in place.
                            if (data.get("contact_number").isJsonNull)
                                return
                            servicePhone = data.get("contact_number").asString
                        }
                    }

                })
    }

    private fun checkVersion() {
        UpdateHelper(this)
    }

    private fun initListener() {
        iv_start.setOnClickListener {
            // The action depends on the type of the current fragment, not on the tab position.
            when (currentFragment) {
                is QuotesFragment -> {
                    val intent = Intent(this, QuotesSettingActivity::class.java)
                    // Request code 100 matches the branch in onActivityResult that calls
                    // subMessage on the quotes fragment.
                    startActivityForResult(intent, 100)
                }
                else -> {
                    // For every other fragment only the login check runs; nothing follows when it
                    // passes.
                    if (!LoginManager.checkLogin(this, true))
                        return@setOnClickListener
                }
            }
        }

        iv_end.setOnClickListener {
            when (currentFragment) {
                is AccountFragment -> {
                    // Settings opens only after the login check passes, and it receives the
                    // support number as the "servicePhone" extra.
                    if (!LoginManager.checkLogin(this, true))
                        return@setOnClickListener
                    val intent = Intent(this, SettingActivity::class.java)
                    intent.putExtra("servicePhone", servicePhone)
                    jumpToActivity(intent)
                }
                else -> {

                }
            }
        }
    }

    private fun getUserInfo() {
    }

    override fun getFragmentClasses(): Array<out Class<out BaseFragment>> {
        // This order fixes the tab positions 0 to 3. onTabSelected, startTransaction (index 2) and
        // onActivityResult (index 1) depend on it, so getTabTitles and getIcons must follow the same
        // order.
        return arrayOf<Class<out BaseFragment>>(
                MarketFragment::class.java,
                FundFragment::class.java,
                TransactionFragment::class.java,
                NewAccountFragment::class.java)
    }

    override fun getTabTitles(): Array<String> {
        return arrayOf(
                getString(R.string.tab_home),
                getString(R.string.tab_quotes),
                getString(R.string.tab_transaction),
                getString(R.string.tab_account))
    }

    override fun getIcons(): IntArray {
        return intArrayOf(
                R.drawable.bg_tab_home,
                R.drawable.bg_tab_quotes,
                R.drawable.bg_tab_transaction,
                R.drawable.bg_tab_account)
    }

    override fun onTabSelected(position: Int) {
        super.onTabSelected(position)
        // Every button is hidden and the toolbar shown first, so each case turns on only what its
        // tab needs. For example, position 3 shows both buttons, while position 0 hides the whole
        // toolbar.
        iv_start.visibility = View.GONE
        iv_end.visibility = View.GONE
        tv_end.visibility = View.GONE
        toolbar.visibility = View.VISIBLE
        when (position) {
            0 -> {
                title = getString(R.string.tab_home)
                toolbar.visibility = View.GONE
            }
            1 -> {
                title = getString(R.string.tab_quotes)
                iv_start.visibility = View.GONE
                iv_start.setImageResource(R.drawable.ic_setting)
                iv_end.setImageResource(R.drawable.ic_time)
            }
            2 -> {
                title = getString(R.string.tab_transaction)
            }
            3 -> {
                title = getString(R.string.tab_account)
                iv_start.visibility = View.VISIBLE
                iv_end.visibility = View.VISIBLE
                iv_start.setImageResource(R.drawable.ic_persional_center)
                iv_end.setImageResource(R.drawable.ic_account_setting)
            }
            else -> {

            }
        }

    }

    override fun getTextColor(): Int {
        return R.color.color_tab_text
    }

    fun startTransaction(type: Int, symbol: String) {
        // The tab is switched first, then the fragment is cast at index 2. TYPE_BUY selects
        // sub-tab 0 and TYPE_SELL sub-tab 1. Any other type leaves the sub-tab as it is, but the
        // symbol is still set.
        onTabClick(2)
        val transactionFragment = fragments[2] as TransactionFragment
        when (type) {
            TransactionDetailFragment.TYPE_BUY -> transactionFragment.selectTab(0)
            TransactionDetailFragment.TYPE_SELL -> transactionFragment.selectTab(1)
            else -> {
            }
        }

        transactionFragment.setSymbol(symbol)
    }

    override fun firstPosition(): Int {
        // The screen opens on position 2, the transaction tab.
        return 2
    }

    override fun isTabCanClick(position: Int): Boolean {
        // Every tab accepts clicks.
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 11 with RESULT_OK reloads the user info.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            //刷新用户信息
            getUserInfo()
        }
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Request code 0 (a quote detail's Buy or Sell) opens the trade tab on that side and
            // pair.
            val type = data!!.getIntExtra("type", -1)
            val symbol = data.getStringExtra("key")
            Log.d(TAG, "==========type:$type,symbol:$symbol")
            startTransaction(type, symbol)
        }
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val quotesFragment = fragments[1] as QuotesFragment
            // The quotes fragment's own symbols are passed back to its subMessage after the
            // settings screen returns OK.
            quotesFragment.subMessage(quotesFragment.symbols)
        }
    }

    override fun onBackPressed() {
        // Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000. A press
        // at 11500 (1500 ms later) goes on to exit, while one at 12500 (2500 ms later) would show
        // the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            UIUtils.showToast(getString(R.string.exit_remind))
            exitTime = System.currentTimeMillis()
            return
        }
        val instance = LoginManager.getInstance()
        // The login token is cleared before the activity handles the back press.
        instance.token=""
        super.onBackPressed()
    }

}
