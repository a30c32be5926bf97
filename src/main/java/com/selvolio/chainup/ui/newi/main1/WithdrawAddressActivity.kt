/*
 * Lists one coin's saved withdraw addresses, and lets the user return one to the caller, delete
 * one or add a new one. The caller starts it through enter4Result, which passes the coin symbol
 * and request code 2088. onCreate wires the list's click handlers. onResume reloads the addresses
 * from the account balance each time the screen shows, so an address added in AddAddressActivity
 * appears on return. The adapter and the network callbacks share one list: getAddressList clears
 * and refills it in place, and deleteAddress starts that reload once the server confirms the
 * deletion.
 */
package com.selvolio.chainup.ui.newi.main1

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.address.AddressBean
import com.selvolio.chainup.bean.fund.AccountInfo
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.WithdrawAddressAdapter
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ViewUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The saved withdraw addresses of one coin: a tap answers request 2088 with the "address", the
 * delete entry removes one, and the add button opens AddAddressActivity.
 */
class WithdrawAddressActivity : NewBaseActivity() {

    companion object {
        /**
         * The caller must handle request code 2088 in its onActivityResult. The chosen address
         * comes back under the "address" extra.
         */
        fun enter4Result(activity: Activity, symbol: String) {
            val intent = Intent(activity, WithdrawAddressActivity::class.java)
            intent.putExtra("symbol", symbol)
            activity.startActivityForResult(intent, 2088)
        }
    }

    var symbol = ""
    /**
     * The adapter holds this same list, so it is changed in place and never reassigned. The click
     * handlers index into it by adapter position.
     */
    val list = ArrayList<AddressBean.Address>()
    lateinit var adapter: WithdrawAddressAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_address)
        symbol = intent.getStringExtra("symbol") ?: ""
        findViewById<View>(R.id.ib_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_add_address).setOnClickListener {
            startActivity(Intent(this, AddAddressActivity::class.java).putExtra("symbol", symbol))
        }
        adapter = WithdrawAddressAdapter(list)
        val rv = findViewById<RecyclerView>(R.id.rv_address)
        rv.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rv)
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        // The position comes from the adapter over this same list, so list[position] is the tapped
        // row.
        adapter.setOnItemClickListener { _, _, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra("address", list[position]))
            finish()
        }
        // The child click deletes at once with no confirmation. The row goes away only after the
        // server confirms and the list is reloaded.
        adapter.setOnItemChildClickListener { _, _, position -> deleteAddress(list[position]) }
    }

    /**
     * Loading here rather than in onCreate also refreshes the list after returning from
     * AddAddressActivity.
     */
    override fun onResume() {
        super.onResume()
        getAddressList()
    }

    /** The saved addresses come with the account balance (allCoinMap[symbol].withdrawAddressMap). */
    private fun getAddressList() {
        HttpClient.instance.accountBalance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<AccountInfo>() {
                    override fun onHandleSuccess(t: AccountInfo?) {
                        // Clearing first means a balance without this coin or without addresses
                        // shows the empty view instead of stale rows.
                        list.clear()
                        t?.allCoinMap?.get(symbol)?.withdrawAddressMap?.forEach { list.add(AddressBean.Address(it.id, it.address, it.label)) }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        // Errors with code 0 get no snackbar here, only the base observer's
                        // handling.
                        if (code != 0) ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), msg, false)
                    }
                })
    }

    private fun deleteAddress(address: AddressBean.Address) {
        HttpClient.instance.deleteWithdrawAddress(address.id.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<Any>() {
                    override fun onHandleSuccess(t: Any?) {
                        // Success reloads the whole list from the balance rather than dropping the
                        // row locally, so the screen matches the server.
                        getAddressList()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        if (code != 0) ViewUtils.showSnackBar(findViewById<CoordinatorLayout>(R.id.v_container), msg, false)
                    }
                })
    }
}
