/*
 * Lists the coins that support deposit and opens the deposit address screen for the chosen one.
 * loadData turns on pull-to-refresh and starts a network request whose result fills mList, which
 * is a plain list of coin symbol strings. Each row shows its string as text, and a row tap passes
 * that same string on as the "symbol" extra.
 */
package com.selvolio.chainup.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.RechargeWithoutCoinData
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.wedegit.DefaultItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RechargeActivity : BaseListActivity<String>() {

    override fun afterCreateView() {
        super.afterCreateView()
        setTitle(getString(R.string.title_recharge))
        // 设置分割线
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DefaultItemDecoration(this))
    }

    override fun loadData() {
        enableRefresh(true)
        getCoin()
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_recharge, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        // Each entry is a coin symbol string, shown as-is.
        holder!!.itemView.findViewById<TextView>(R.id.tv_name).text = mList[position]
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        val intent = Intent(this, RechargeAddressActivity::class.java)
        // The tapped row's string is passed as the "symbol" extra for the address screen.
        intent.putExtra("symbol", mList[position])
        jumpToActivity(intent)
    }

    override fun setContentView(layoutResID: Int) {
        // Always uses this screen's layout, regardless of the id passed in.
        super.setContentView(R.layout.activity_recharge)
    }

    private fun getCoin() {
        // The request runs on the io scheduler and delivers on the main thread. It is bound to
        // this activity's lifecycle, so its result is dropped once the activity ends.
        HttpClient.getInstance().depositWithDrawCoin
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<RechargeWithoutCoinData>() {
                    override fun onHandleSuccess(t: RechargeWithoutCoinData?) {
                        // A null response leaves the list untouched; otherwise deposit_coin is
                        // appended to mList and the adapter is set.
                        t?.let {
                            mList.addAll(it.deposit_coin)
                            setListAdapter()
                        }
                    }
                })
    }
}
