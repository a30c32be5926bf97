/*
 * Shows one account's coin balances in a list, with a toggle that hides zero balances and a search
 * box, for the account kind chosen by accountKey ("fabi", "bibi" or "bibao"). newInstance puts the
 * arguments in a Bundle, onCreate reads them, and onActivityCreated wires the toggle, order link
 * and search box. onResume restores the saved hide state, empties every list and fetches the
 * account on an RxJava IO thread; on success the matching initView overload fills that account's
 * lists and builds an adapter bound to rv_fund_otc. Each kind keeps a full list, a non-zero list
 * and a visible list that its adapter is built with; every change clears and refills the visible
 * list, then calls notifyDataSetChanged.
 */
package com.selvolio.chainup.otc.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositAssetBean
import com.selvolio.chainup.bean.OTCAssetBean
import com.selvolio.chainup.bean.TradingBean
import com.selvolio.chainup.bean.fund.AccountFundCoinMapBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.otc.activity.MyAssetActivity
import com.selvolio.chainup.otc.activity.OTCOrdersActivity
import com.selvolio.chainup.otc.activity.OTCTransferActivity
import com.selvolio.chainup.otc.adapter.OTCAssetAdapter
import com.selvolio.chainup.otc.adapter.OTCFundAdapter
import com.selvolio.chainup.ui.adapter.AssetBibaoAdapter
import com.selvolio.chainup.ui.newi.OrderManagerActivity
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus

/**
 * @Title: My Asset Funds
 * @Package com.selvolio.chainup.otc.fragment
 */
class OTCAssetfragment : Fragment() {

    /**
     * Read from the "param_index" argument. The strings "fabi", "bibi" and "bibao" are matched in
     * onResume, the order link and the search box; null or any other value matches none of them.
     */
    private var accountKey: String? = null

    /**
     * Read from the "param1" argument.
     */
    private var title: String? = null

    /**
     * Read from the "param2" argument; defaults to 0 when arguments are absent.
     */
    private var position: Int = 0

    /**
     * Created on the first showProgressDialog call and reused after that; closed by
     * cancelProgressDialog.
     */
    private var mProgressDialog: ProgressDialog? = null

    /**
     * List adapter for "bibi". It stays null until initView(AccountInfo) runs, and each successful
     * load replaces it.
     */
    var adapter4Fund: OTCFundAdapter? = null

    /**
     * List adapter for "fabi". A new instance is built on every successful OTC load.
     */
    var adapter4Asset: OTCAssetAdapter? = null

    /**
     * Last OTC account response, stored before initView runs.
     */
    var accountInfo4OTC: OTCAssetBean? = null

    /**
     * List adapter for "bibao". It stays null until initView(DepositAssetBean) runs.
     */
    var adapter4Bibao: AssetBibaoAdapter? = null

    /**
     * Last spot account response, stored on each successful getAccountBalance.
     */
    var accountInfo: AccountInfo? = null

    /**币宝账户数 */
    var accountInfo4Deposit: DepositAssetBean? = null

    var fragments: ArrayList<Fragment> = ArrayList(2)

    var tabTitles: ArrayList<String> = arrayListOf()

    /**
     * OTC coins whose balance is not exactly 0.0, in the same order as balanceList4OTC; they are
     * shown while zero balances are hidden.
     */
    var nolittleBalanceList4OTC: ArrayList<OTCAssetBean.CoinMap> = arrayListOf()
    /**
     * Every OTC coin from the last load, including zero balances.
     */
    var balanceList4OTC: ArrayList<OTCAssetBean.CoinMap> = arrayListOf()
    /**
     * Spot coins with a non-zero total balance, taken from balancelist in the same order.
     */
    var nolittleBalanceList: ArrayList<AccountFundCoinMapBean> = arrayListOf()
    /**
     * Every spot coin from the last load, one entry per key of allCoinMap.
     */
    var balancelist: ArrayList<AccountFundCoinMapBean> = arrayListOf()

    /**
     * Deposit coins whose totalBalance is not 0.0.
     */
    var nolittleBalanceList4Deposit: ArrayList<DepositAssetBean.DepositCoinMap> = arrayListOf()
    /**
     * Every deposit coin from the last load. It is also passed to the transfer screen on a row
     * click.
     */
    var balanceList4Deposit: ArrayList<DepositAssetBean.DepositCoinMap> = arrayListOf()

    /**
     * The list adapter4Asset is built with. It holds either a source list or the latest filter
     * result, and is refilled in place rather than replaced.
     */
    var list4OTC: ArrayList<OTCAssetBean.CoinMap> = arrayListOf()
    /**
     * The list adapter4Bibao is built with, refilled in place like list4OTC.
     */
    var list4Deposit: ArrayList<DepositAssetBean.DepositCoinMap> = arrayListOf()
    /**
     * The list adapter4Fund is built with, refilled in place like list4OTC.
     */
    var listFund: ArrayList<AccountFundCoinMapBean> = arrayListOf()
    /**
     * Set from SymbolManager in onResume and flipped by the checkbox. Here "little" means exactly
     * 0.0; any other balance stays visible.
     */
    private var isLittleAssetsHidden = false //是否隐藏小额资产

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments are null, every field keeps its default. accountKey then stays null and
        // onResume loads nothing.
        arguments?.let {
            title = it.getString("param1")
            accountKey = it.getString("param_index")
            position = it.getInt("param2")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_asset, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so view is non-null here and the view!! lookups in
        // setSelectClick can succeed.
        setSelectClick()
    }

    fun setSelectClick() {
        // The "bibao" order branch below does nothing, so the link and its divider are hidden.
        // INVISIBLE keeps their layout space.
        if ("bibao" == accountKey) {
            view!!.findViewById<View>(R.id.fragment_my_asset_order_manager_line).visibility =
                    View.INVISIBLE
            view!!.findViewById<TextView>(R.id.fragment_my_asset_order_manager).visibility =
                    View.INVISIBLE
        }

        view!!.findViewById<CheckBox>(R.id.fragment_my_asset_order_hide)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The flag is flipped on its own rather than read from the CheckBox. The two
                    // stay in step because onResume sets isChecked from the same saved value.
                    isLittleAssetsHidden = !isLittleAssetsHidden
                    // Persisting the state lets the next onResume, and any other screen that reads
                    // it, restore the same choice.
                    SymbolManager.getInstance().saveAssetState(isLittleAssetsHidden)
                    hideLittleAssets()
                }
            })

        view!!.findViewById<TextView>(R.id.fragment_my_asset_order_manager)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // "fabi" opens the OTC order list. "bibi" opens the order manager with an
                    // empty "symbol" extra.
                    when (accountKey) {
                        "fabi" -> {
                            OTCOrdersActivity.enter2(activity!!)
                        }
                        "bibi" -> {
                            val intent = Intent(activity, OrderManagerActivity::class.java)
                            intent.putExtra("symbol", "")
                            startActivity(intent);
                        }
                        "bibao" -> {
                        }
                    }
                }

            })

        view!!.findViewById<EditText>(R.id.et_search)
            .addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int,
                                               count: Int, after: Int
                ) {
                }

                // Empty text, whether null or "", restores the visible list from the full or
                // non-zero source for the current hide state. Any other text goes to the adapter's
                // filter, whose result comes back through the FilterListener.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (TextUtils.isEmpty(s)) {
                        when (accountKey) {
                            "bibi" -> {
                                if (isLittleAssetsHidden) {
                                    listFund.clear()
                                    listFund.addAll(nolittleBalanceList)
                                    adapter4Fund?.notifyDataSetChanged()
                                } else {
                                    listFund.clear()
                                    listFund.addAll(balancelist)
                                    adapter4Fund?.notifyDataSetChanged()
                                }
                            }
                            "fabi" -> {
                                if (isLittleAssetsHidden) {
                                    list4OTC.clear()
                                    list4OTC.addAll(nolittleBalanceList4OTC)
                                    adapter4Asset?.notifyDataSetChanged()
                                } else {
                                    list4OTC.clear()
                                    list4OTC.addAll(balanceList4OTC)
                                    adapter4Asset?.notifyDataSetChanged()

                                }
                            }
                            "bibao" -> {
                                if (isLittleAssetsHidden) {
                                    list4Deposit.clear()
                                    list4Deposit.addAll(nolittleBalanceList4Deposit)
                                    adapter4Bibao?.notifyDataSetChanged()
                                } else {
                                    list4Deposit.clear()
                                    list4Deposit.addAll(balanceList4Deposit)
                                    adapter4Bibao?.notifyDataSetChanged()

                                }
                            }

                        }
                    } else {
                        // When the adapter is still null because no load has succeeded, typing
                        // does nothing.
                        when (accountKey) {
                            "bibi" -> {
                                adapter4Fund?.filter?.filter(s)
                            }
                            "fabi" -> {
                                adapter4Asset?.filter?.filter(s)
                            }
                            "bibao" -> {
                                adapter4Bibao?.filter?.filter(s)
                            }
                        }
                    }

                }

            })
    }

    /**
     * Refills every account kind's visible list from its full or non-zero source and reattaches
     * the filter listeners, so that each next search copies the refilled list. Adapters that are
     * still null are skipped through `?.`.
     */
    fun hideLittleAssets() {
        // All three account kinds are refilled whatever accountKey is, even though only one
        // adapter is normally set. The search text is not applied again, so the list shows the
        // whole source even if et_search still holds text.
        if (isLittleAssetsHidden) {
            listFund.clear()
            listFund.addAll(nolittleBalanceList)
            adapter4Fund?.notifyDataSetChanged()

            list4OTC.clear()
            list4OTC.addAll(nolittleBalanceList4OTC)
            adapter4Asset?.notifyDataSetChanged()

            list4Deposit.clear()
            list4Deposit.addAll(nolittleBalanceList4Deposit)
            adapter4Bibao?.notifyDataSetChanged()


        } else {
            listFund.clear()
            listFund.addAll(balancelist)
            adapter4Fund?.notifyDataSetChanged()

            list4OTC.clear()
            list4OTC.addAll(balanceList4OTC)
            adapter4Asset?.notifyDataSetChanged()

            list4Deposit.clear()
            list4Deposit.addAll(balanceList4Deposit)
            adapter4Bibao?.notifyDataSetChanged()

        }

        // Each listener does the same work as the one set in initView: the filter result replaces
        // the visible list in place.
        adapter4Fund?.let {
            it.setListener(object : OTCFundAdapter.FilterListener {
                override fun getFilterData(list: List<AccountFundCoinMapBean>) {
                    listFund.clear()
                    listFund.addAll(list)
                    adapter4Fund?.notifyDataSetChanged()
                }
            })
        }

        adapter4Asset?.let {
            it.setListener(object : OTCAssetAdapter.FilterListener {
                override fun getFilterData(list: ArrayList<OTCAssetBean.CoinMap>) {
                    list4OTC.clear()
                    list4OTC.addAll(list)
                    adapter4Asset?.notifyDataSetChanged()
                }
            })
        }

        adapter4Bibao?.let {
            it.setListener(object : AssetBibaoAdapter.FilterListener {
                override fun getFilterData(list: ArrayList<DepositAssetBean.DepositCoinMap>) {
                    list4Deposit.clear()
                    list4Deposit.addAll(list)
                    adapter4Bibao?.notifyDataSetChanged()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Read before any list is filled, because initView uses this flag to choose which source
        // fills the visible list.
        isLittleAssetsHidden =
                SymbolManager.getInstance().getAssetState()
        var hideCheckBox = view!!.findViewById<CheckBox>(R.id.fragment_my_asset_order_hide)
        // Setting isChecked from code does not fire the OnClickListener, so this does not flip
        // isLittleAssetsHidden again.
        hideCheckBox.isChecked = isLittleAssetsHidden
        // All lists are emptied before refetching because initView only appends. Skipping this
        // would duplicate every coin on each resume. The bound adapters are told at once, so the
        // list never shows rows its adapter no longer holds.
        nolittleBalanceList4OTC.clear()
        balanceList4OTC.clear()
        nolittleBalanceList.clear()
        balancelist.clear()
        list4OTC.clear()
        listFund.clear()
        nolittleBalanceList4Deposit.clear()
        balanceList4Deposit.clear()
        list4Deposit.clear()
        adapter4Asset?.notifyDataSetChanged()
        adapter4Fund?.notifyDataSetChanged()
        adapter4Bibao?.notifyDataSetChanged()

        // When logged out, the lists stay empty and any bound adapter shows its empty view.
        if (LoginManager.getInstance().isLogined) {
            // accountKey selects which account is loaded. Values other than "fabi", "bibi" and
            // "bibao" load nothing.
            when (accountKey) {
                "fabi" -> {
                    getAccountBalance4OTC()
                }
                "bibi" -> {
                    getAccountBalance()
                }
                "bibao" -> {
                    getDepositAccount()
                }
            }
        }
    }

    fun initView(accountInfo4OTC: OTCAssetBean) {
        // activity?.isFinishing != false is true when activity is null (null != false) or
        // finishing. The later !! runs only after that check is false, so activity is non-null
        // there.
        if (activity?.isFinishing != false || activity?.isDestroyed!! || !isAdded) {
            return
        }
        // A null allCoinMap leaves the lists empty and the adapter unchanged.
        if (accountInfo4OTC.allCoinMap != null) {
            accountInfo4OTC.allCoinMap!!.forEach {
                balanceList4OTC.add(it)
                // Only a balance of exactly 0.0 keeps a coin out of the non-zero list; any other
                // value, however small, puts it in.
                val balance = it.total_balance.toDouble()
                if (balance != 0.0) {
                    nolittleBalanceList4OTC.add(it)
                }
            }
            if (isLittleAssetsHidden) {
                list4OTC.addAll(nolittleBalanceList4OTC)
            } else {
                list4OTC.addAll(balanceList4OTC)
            }

            // A new adapter is built on each load, so listeners set on the previous one are
            // dropped. They are set again below.
            adapter4Asset = OTCAssetAdapter(list4OTC)

            if (view!!.findViewById<RecyclerView>(R.id.rv_fund_otc) != null) {
                view!!.findViewById<RecyclerView?>(R.id.rv_fund_otc)?.layoutManager =
                        LinearLayoutManager(context)
                // Binding first gives setEmptyView(int) a RecyclerView to inflate
                // ly_empty_withdraw_address into.
                adapter4Asset?.bindToRecyclerView(view!!.findViewById<RecyclerView?>(R.id.rv_fund_otc))
                adapter4Asset?.setEmptyView(R.layout.ly_empty_withdraw_address)
                view!!.findViewById<RecyclerView>(R.id.rv_fund_otc)?.adapter = adapter4Asset
                adapter4Asset?.setOnItemChildClickListener(object :
                        BaseQuickAdapter.OnItemChildClickListener {
                    override fun onItemChildClick(
                            adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?,
                            position: Int
                    ) {
                        // The visible list can shrink through hiding or search after a row is
                        // drawn, so a stale position is ignored.
                        if (list4OTC.size <= position) {
                            return
                        }
                        // Only coins that PublicInfoManager reports with otcOpen == 1 are
                        // accepted. The symbol goes back to the calling activity as
                        // "MYASSETACTIVITY_COIN" with RESULT_OK, and that activity finishes.
                        val otcCoin = PublicInfoManager.getCoinByName(list4OTC.get(position)!!.coinSymbol)
                        if (otcCoin != null && otcCoin.otcOpen == 1) {
                            var intent = Intent()
                            val map: OTCAssetBean.CoinMap? = list4OTC.get(position)
                            intent.putExtra("MYASSETACTIVITY_COIN", map?.coinSymbol)
                            activity?.setResult(Activity.RESULT_OK, intent)
                            activity?.finish()
                        } else {
                            // A coin that is not open for OTC, or that PublicInfoManager does not
                            // know, only gets a toast saying OTC is not open.
                            ToastUtils.showToast("未开放场外")
                        }
                    }
                })
                // Search results replace list4OTC in place, so position-based clicks keep indexing
                // the rows on screen.
                adapter4Asset?.setListener(object : OTCAssetAdapter.FilterListener {
                    override fun getFilterData(list: ArrayList<OTCAssetBean.CoinMap>) {
                        list4OTC.clear()
                        list4OTC.addAll(list)
                        adapter4Asset?.notifyDataSetChanged()

                    }
                })
            }


        }
    }

    fun initView(accountInfo: DepositAssetBean) {
        // The same null, finishing and destroyed check as the other overloads, without the isAdded
        // test.
        if (activity?.isFinishing != false || activity?.isDestroyed!!) {
            return
        }
        if (accountInfo.allCoinMap != null) {
            accountInfo.allCoinMap!!.forEach {
                balanceList4Deposit.add(it)
                // totalBalance is compared as a Double directly, with no parsing.
                val balance = it.totalBalance
                if (balance != 0.0) {
                    nolittleBalanceList4Deposit.add(it)
                }
            }
            if (isLittleAssetsHidden) {
                list4Deposit.addAll(nolittleBalanceList4Deposit)
            } else {
                list4Deposit.addAll(balanceList4Deposit)
            }
            // A new adapter is built on each deposit load; its click and filter listeners are set
            // below.
            adapter4Bibao = AssetBibaoAdapter(list4Deposit)
            // This lookup has no null check, unlike the OTC overload; the layout must contain
            // rv_fund_otc.
            view!!.findViewById<RecyclerView>(R.id.rv_fund_otc).layoutManager =
                    LinearLayoutManager(context)
            adapter4Bibao?.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv_fund_otc))
            adapter4Bibao?.setEmptyView(R.layout.ly_empty_withdraw_address)
            view!!.findViewById<RecyclerView?>(R.id.rv_fund_otc)?.adapter = adapter4Bibao
            adapter4Bibao?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                        adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?,
                        position: Int
                ) {
                    // Ignores clicks on positions past the end of the current visible list.
                    if (list4Deposit.size <= position) {
                        return
                    }
                    // The full deposit list, in the server's coin order that the tabs follow, is
                    // passed along with the chosen coin symbol, whatever the hide or search shows.
                    OTCTransferActivity.newIntent(context!!, list4Deposit.get(position)!!.coinSymbol!!, balanceList4Deposit)
                }
            })
            adapter4Bibao?.setListener(object : AssetBibaoAdapter.FilterListener {
                override fun getFilterData(list: ArrayList<DepositAssetBean.DepositCoinMap>) {
                    list4Deposit.clear()
                    list4Deposit.addAll(list)
                    adapter4Bibao?.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * allCoinMap is a map keyed by coin. Each key becomes one AccountFundCoinMapBean, in the map's
     * iteration order.
     */
    fun initView(accountInfo: AccountInfo) {
        if (activity?.isFinishing != false || activity?.isDestroyed!! || !isAdded) {
            return
        }
        if (accountInfo.allCoinMap != null) {
            // An empty map returns before any list or adapter is touched. What onResume cleared
            // stays empty.
            if (accountInfo.allCoinMap!!.isNullOrEmpty()) {
                return
            }
            accountInfo.allCoinMap!!.keys.forEach {
                val coinBean = AccountFundCoinMapBean(it, accountInfo.allCoinMap!![it]!!)
                balancelist.add(coinBean)
                // For example, a coin with totalBalance "0" goes only into balancelist, while
                // "0.0001" goes into both lists.
                if (coinBean.fundCoinMapBean.totalBalance.toDouble() != 0.0) {
                    nolittleBalanceList.add(coinBean)
                }
            }
            if (isLittleAssetsHidden) {
                listFund.addAll(nolittleBalanceList)
            } else {
                listFund.addAll(balancelist)
            }

            adapter4Fund = OTCFundAdapter(listFund)
            view!!.findViewById<RecyclerView>(R.id.rv_fund_otc)?.layoutManager =
                    LinearLayoutManager(context)
            adapter4Fund?.bindToRecyclerView(view!!.findViewById<RecyclerView>(R.id.rv_fund_otc))
            adapter4Fund?.setEmptyView(R.layout.ly_empty_withdraw_address)
            view!!.findViewById<RecyclerView?>(R.id.rv_fund_otc)?.adapter = adapter4Fund
            adapter4Fund?.setOnItemChildClickListener(object :
                    BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                        adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?,
                        position: Int
                ) {
                    if (listFund.size <= position) {
                        return
                    }
                    // The coin name is mapped to a market symbol. An empty result means no market
                    // trades it, and only a warning is shown.
                    val symbol = PublicInfoManager.getInstance()
                            .findMarketSymbol(listFund.get(position).fundCoinMapBean.coinName)
                    if (TextUtils.isEmpty(symbol)) {
                        ToastUtils.showToast(getString(R.string.warn_no_support_trade))
                    } else {
                        // On a match, a TradingBean is posted on the default EventBus and the
                        // symbol is saved through SymbolManager. The host activity then finishes.
                        EventBus.getDefault().post(TradingBean(1001, "TradingBean"))
                        SymbolManager.getInstance().saveTradeSymbol(symbol, 0)
                        activity?.finish()

                    }
                }
            })
            // Filter results replace listFund in place, like the other two account kinds.
            adapter4Fund?.setListener(object : OTCFundAdapter.FilterListener {
                override fun getFilterData(list: List<AccountFundCoinMapBean>) {
                    listFund.clear()
                    listFund.addAll(list)
                    adapter4Fund?.notifyDataSetChanged()
                }

            })
        }
    }

    fun showProgressDialog(msg: String = "") {
        // After the fragment detaches or its activity finishes, no dialog is created or shown.
        if (activity?.isFinishing != false || activity?.isDestroyed!! || !isAdded) {
            return
        }
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(context)
            mProgressDialog!!.setCancelable(true)
        }
        // The default "" is swapped for R.string.loading, so showProgressDialog() with no argument
        // shows the standard loading text.
        var msg = msg
        if (TextUtils.isEmpty(msg)) msg = getString(R.string.loading)
        mProgressDialog!!.setMessage(msg)
        mProgressDialog!!.show()
    }

    /**
     * Closes the dialog only while it is showing. After the fragment detaches nothing is closed,
     * which matches showProgressDialog's guard.
     */
    fun cancelProgressDialog() {
        if (activity?.isFinishing != false || activity?.isDestroyed!! || !isAdded) {
            return
        }
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing()) {
                mProgressDialog?.cancel()
                mProgressDialog?.dismiss()
            }
        }
    }

    /**
     * The request runs on Schedulers.io() and results arrive on the main thread, so the callbacks
     * can touch views. Every outcome closes the dialog; a null result only closes it.
     */
    private fun getAccountBalance() {
        showProgressDialog()
        HttpClient.instance.accountBalance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<AccountInfo>() {
                    override fun onHandleSuccess(t: AccountInfo?) {
                        cancelProgressDialog()
                        t?.let {
                            // The coin map is saved through SymbolManager before the view is
                            // built, so other screens can read it even when initView returns
                            // early.
                            SymbolManager.getInstance().saveFundCoins(it)
                            accountInfo = it
                            initView(it)
                        }
                    }

                    // The base handler runs first, then the dialog is closed and the server
                    // message is shown as a toast.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })
    }

    /**
     * 获取OTC账户
     */
    private fun getAccountBalance4OTC() {
        // Like getAccountBalance, but for the OTC account. After the list is built, it asks the
        // host to load further data.
        showProgressDialog()
        HttpClient.instance.accountBalance4OTC()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<OTCAssetBean>() {
                    override fun onHandleSuccess(t: OTCAssetBean?) {
                        cancelProgressDialog()
                        t?.let {
                            accountInfo4OTC = it
                            initView(it)
                            // The host must be a MyAssetActivity, or the cast throws. The check
                            // above skips the call once the activity is finishing or destroyed.
                            if (activity != null && !activity!!.isFinishing && !activity!!.isDestroyed) {
                                (activity as MyAssetActivity).getDataForService()
                            }

                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })
    }

    /**
     * Loads the deposit account on an IO thread and builds its list on the main thread. Errors
     * close the dialog and show the server message.
     */
    private fun getDepositAccount() {
        showProgressDialog()
        HttpClient.instance.getAccount4Deposit()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<DepositAssetBean>() {
                    override fun onHandleSuccess(t: DepositAssetBean?) {
                        cancelProgressDialog()
                        t?.let {
                            accountInfo4Deposit = it
                            initView(it)
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })
    }

    /**
     * Creates the fragment with its three arguments stored under the same keys that onCreate
     * reads.
     */
    companion object {
        @JvmStatic
        fun newInstance(title: String, position: Int, accountKey: String) =
                OTCAssetfragment().apply {
                    // accountKey drives everything tab-specific in this fragment: which account
                    // is fetched, which adapter is used, and what the click actions do.
                    arguments = Bundle().apply {
                        putString("param1", title)
                        putString("param_index", accountKey)
                        putInt("param2", position)


                    }
                }
    }

}
