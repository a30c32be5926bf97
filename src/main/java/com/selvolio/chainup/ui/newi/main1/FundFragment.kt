/*
 * Shows the user's fund account: each resume fetches the account balance over HTTP, stores it in
 * accountInfo, and initView fills the total-asset labels and a RecyclerView of per-coin rows. A
 * flag stored in SymbolManager decides whether coins with a zero total balance are listed. Tapping
 * the toggle saves the flipped flag and rebuilds the list through hideLittleAssets. Each rebuild
 * creates a fresh AccountBalanceAdapter; typing in the search field runs that adapter's filter,
 * whose results return through a FilterListener into setNewData. A RefreshFundBean posted on
 * EventBus triggers the same fetch as a resume.
 */
package com.selvolio.chainup.ui.newi.main1

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.bean.RefreshFundBean
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.RateManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.AccountBalanceAdapter
import com.selvolio.chainup.ui.newi.CashFlowActivity
import com.selvolio.chainup.ui.newi.OrderManagerActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FundFragment : BaseFragment() {
    val TAG = FundFragment::class.java.simpleName

    /**
     * Backs only the placeholder adapter from onViewCreated; the adapters built later from
     * accountInfo get their own lists.
     */
    var list = arrayListOf<AccountFundCoinMapBean>()

    /**
     * When true, coins with a zero total balance are listed too; when false they are dropped. The
     * value stored in SymbolManager wins, and it is reread on view creation, on resume and on each
     * toggle.
     */
    private var isLittleAssetsShow: Boolean = false//小额资产

    /**
     * Set only by a successful balance response; until then initView and hideLittleAssets check
     * isInitialized and leave the list alone.
     */
    lateinit var accountInfo: AccountInfo

    override fun setLayoutId() = R.layout.fragment_fund
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shows the empty view until the first response replaces this adapter with one built from
        // accountInfo.
        val mAdapter = AccountBalanceAdapter(list)
        requireView().findViewById<RecyclerView>(com.selvolio.chainup.R.id.rv_fund).layoutManager = LinearLayoutManager(context)
        mAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(com.selvolio.chainup.R.id.rv_fund))
        mAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        requireView().findViewById<RecyclerView>(com.selvolio.chainup.R.id.rv_fund).adapter = mAdapter


        // The check stops a recreated view from registering the same fragment twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        initOnClickListener()

        // Read again after initOnClickListener, which has already reloaded it through
        // hideLittleAssets.
        isLittleAssetsShow = SymbolManager.getInstance().assetState
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.e("shengong", ":${isVisibleToUser}");
    }

    companion object {
        @JvmStatic
        fun newInstance() = FundFragment().apply { }


        const val RECHANGE = 0
        const val WITHDRAW = 1
        const val TRADE = 2
    }

    override fun onResume() {
        super.onResume()
        isLittleAssetsShow = SymbolManager.getInstance().assetState
        Log.d(TAG, "============onResume=====")
        // Balances are fetched only when checkLogin returns true, so otherwise the list keeps what
        // it last showed.
        if (LoginManager.checkLogin(this, false)) {
            getAccountBalance()
        }
        Log.d(TAG, "========isLittleAssetsShow()==1=====$isLittleAssetsShow")
        // setOnClickListener replaces the earlier handlers, so they do not stack. The
        // hideLittleAssets call inside still rebuilds the list again.
        initOnClickListener()
    }

    /**
     * Flag passed to Utils.isShowAssets on the next tap of iv_hide_assets; it flips after every
     * tap, so taps alternate.
     */
    private var isPwdShow = false;
    private fun initOnClickListener() {
        //订单管理
        requireView().findViewById<RelativeLayout>(com.selvolio.chainup.R.id.btn_order_manager_layout).setOnClickListener {
            val intent = Intent(activity, OrderManagerActivity::class.java)
            intent.putExtra("symbol", "")
            startActivity(intent)
        }
        //资金流水
        requireView().findViewById<TextView>(R.id.btn_cash_flow).setOnClickListener {
            CashFlowActivity.newIntent(requireActivity())
        }

        //资金流水
        requireView().findViewById<ImageView>(R.id.im_cash_flow).setOnClickListener {
            CashFlowActivity.newIntent(requireActivity())
        }

        requireView().findViewById<ImageView>(R.id.iv_hide_assets).setOnClickListener {
            // Both labels get the same flag before it flips, so the total and its CNY value switch
            // together.
            com.selvolio.chainup.util.Utils.isShowAssets(
                isPwdShow,
                requireView().findViewById(R.id.iv_hide_assets),
                requireView().findViewById(R.id.tv_assets)
            )
            com.selvolio.chainup.util.Utils.isShowAssets(
                isPwdShow,
                requireView().findViewById(R.id.iv_hide_assets),
                requireView().findViewById(R.id.tv_assets_rmb)
            )
            isPwdShow = !isPwdShow
        }
        //隐藏小额资产
        hideLittleAssets()
        // The flipped flag is saved before hideLittleAssets runs, because that method rereads the
        // stored value rather than the field.
        requireView().findViewById<LinearLayout>(R.id.ly_hide_little_assets).setOnClickListener {
            isLittleAssetsShow = !isLittleAssetsShow
            SymbolManager.getInstance().saveAssetState(isLittleAssetsShow)
            hideLittleAssets()
        }

    }

    /**
     * Rebuilds the list for the stored flag. When zero balances are shown it defers to initView,
     * which also refreshes the totals. Otherwise it builds a list of only the non-zero coins here,
     * in the key order of allCoinMap and without sorting.
     */
    private fun hideLittleAssets() {
        isLittleAssetsShow = SymbolManager.getInstance().assetState
        if (isLittleAssetsShow) {
            requireView().findViewById<ImageView>(R.id.iv_hide_little_assets).setImageResource(R.mipmap.ic_show_pwd)
            initView()
        } else {
            requireView().findViewById<ImageView>(R.id.iv_hide_little_assets).setImageResource(R.mipmap.ic_hide_pwd)
            if (this::accountInfo.isInitialized) {
                accountInfo?.let {
                    val coinMap = it.allCoinMap
                    // Because let is inline, this return leaves hideLittleAssets itself, so the
                    // old adapter stays when the map is empty.
                    if (coinMap.isEmpty()) return
                    val keys = coinMap.keys
                    var shownCoins = arrayListOf<AccountFundCoinMapBean>()
                    keys.forEach {
                        val fundMap = AccountFundCoinMapBean(it, coinMap[it]!!)
                        if (fundMap.fundCoinMapBean.totalBalance.toDouble() != 0.0) {
                            shownCoins.add(fundMap)
                        }
                    }
                    var mAdapter = AccountBalanceAdapter(shownCoins)
                    requireView().findViewById<RecyclerView>(com.selvolio.chainup.R.id.rv_fund).layoutManager =
                        LinearLayoutManager(context)
                    mAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(com.selvolio.chainup.R.id.rv_fund))
                    mAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
                    requireView().findViewById<RecyclerView>(com.selvolio.chainup.R.id.rv_fund).adapter = mAdapter
                    // The adapter's filter hands its results to this listener, which swaps them in
                    // as the adapter's data.
                    mAdapter.setListener(object : AccountBalanceAdapter.FilterListener {
                        override fun getFilterData(list: List<AccountFundCoinMapBean>?) {
                            mAdapter.setNewData(list)
                        }
                    })
                }
            }
        }
    }

    /**
     * Refreshes the totals from accountInfo, then rebuilds the coin list with a new adapter and
     * hooks the search field to it.
     */
    public fun initView() {
        if (!this::accountInfo.isInitialized) return
        accountInfo?.let {
            //设置总资产价值
            requireView().findViewById<TextView>(com.selvolio.chainup.R.id.tv_all_assets_title)?.text =
                "${getString(R.string.total_assets_valuation)}(${it.totalBalanceSymbol})"
            //总资产
            requireView().findViewById<TextView>(com.selvolio.chainup.R.id.tv_assets)?.text = it.totalBalance
            //总资产折合人民币
            requireView().findViewById<TextView>(com.selvolio.chainup.R.id.tv_assets_rmb)?.text =
                RateManager.getCNYByCoinName(it.totalBalanceSymbol, it.totalBalance)


            //遍历资产
            val coinMap = it.allCoinMap
            // An empty map returns from initView after the totals are set. The previous adapter
            // stays, and no search watcher is added.
            if (coinMap.isEmpty()) return
            val keys = coinMap.keys
            keys.forEach {
                Log.d(TAG, "===key::======$it")
            }
            var shownCoins = arrayListOf<AccountFundCoinMapBean>()
            keys.forEach {
                // The key comes from the same map, so the !! fails only if the map holds a null
                // value.
                val fundMap = AccountFundCoinMapBean(it, coinMap[it]!!)

                // Same rule as hideLittleAssets: with the flag off, a coin whose totalBalance
                // parses to 0.0 is left out.
                if (isLittleAssetsShow) {
                    shownCoins.add(fundMap)
                } else {
                    //显示隐藏小额资产
                    if (fundMap.fundCoinMapBean.totalBalance.toDouble() != 0.0) {
                        shownCoins.add(fundMap)
                    }
                }
            }
            if (requireView().findViewById<RecyclerView>(com.selvolio.chainup.R.id.rv_fund) == null) return
            // sortedBy is stable and ascending. Coins with sort values 3, 1 and 2 are listed
            // second, third, first, and equal values keep their map order.
            val sortList = shownCoins.sortedBy { it.fundCoinMapBean.sort }
            var mAdapter = AccountBalanceAdapter(sortList)
            requireView().findViewById<RecyclerView>(com.selvolio.chainup.R.id.rv_fund).layoutManager =
                LinearLayoutManager(context)
            mAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(com.selvolio.chainup.R.id.rv_fund))
            mAdapter.setEmptyView(R.layout.ly_empty_withdraw_address)
            requireView().findViewById<RecyclerView>(com.selvolio.chainup.R.id.rv_fund).adapter = mAdapter
            mAdapter.setListener(object : AccountBalanceAdapter.FilterListener {
                override fun getFilterData(list: List<AccountFundCoinMapBean>?) {
                    mAdapter.setNewData(list)
                }
            })

            // Every initView call adds another watcher to the same field; each one filters the
            // adapter the list shows at the time, which hideLittleAssets may have replaced.
            requireView().findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    Log.d(TAG, "=========${mAdapter == null}${mAdapter.filter == null}")
                    // Typing filters through the shown adapter's filter, whose results come back
                    // through the listener set on that adapter.
                    (requireView().findViewById<RecyclerView>(R.id.rv_fund).adapter as? AccountBalanceAdapter)?.filter?.filter(s)
                }
            })
        }
    }

    /**
     * Runs on the main thread for any RefreshFundBean posted, and refetches balances just as
     * onResume does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshFundBean) {
        Log.d(TAG, "=========name:$event")
        getAccountBalance()
    }


    //获取资金账号信息
    private fun getAccountBalance() {
        // The request runs on the IO scheduler and results arrive on the main thread, where the
        // callbacks touch views. bindUntilEvent disposes the subscription when the view is
        // destroyed, so a later response is not delivered to requireView.
        HttpClient.instance.accountBalance()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindUntilEvent(this, FragmentEvent.DESTROY_VIEW)
            .subscribe(object : NetObserver<AccountInfo>() {
                override fun onHandleSuccess(t: AccountInfo?) {
                    // A null body makes t!! throw before anything is saved or accountInfo changes.
                    // Otherwise the coins are saved to SymbolManager before the list is rebuilt.
                    SymbolManager.getInstance().saveFundCoins(t!!)
                    Log.d(TAG, "==" + "===资金账户信息：=====" + t.toString())
                    accountInfo = t!!
                    initView()
                }

                override fun onHandleError(code: Int, msg: String?) {
                    super.onHandleError(code, msg)
                    // On error accountInfo keeps its last value, so the screen still shows the
                    // previous balances.
                    com.selvolio.chainup.util.ToastUtils.showToast(msg)
                    Log.d(TAG, "==" + "=====资金账户信息：=====" + msg)
                }
            })
    }
}
