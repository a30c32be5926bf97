/*
 * Lists the deposit-wallet records of one coin. newIntent starts the screen with the coin in the
 * "coinSymbol" extra; onCreate shows that name, binds an adapter over the list field and fetches
 * the records once. The response is appended to the list and the adapter redrawn, with an
 * empty-state view when nothing comes back. Failures with a non-zero code are toasted.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.DepositDetailBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.DepositDetailAdapter
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The deposit-wallet records of one coin (amount, released amount, period, status).
 */
class DepositActivity : NewBaseActivity() {

    companion object {
        /**
         * This starts the screen itself rather than returning an Intent, and callers pass only the
         * coin symbol.
         */
        fun newIntent(context: Context, coinSymbol: String) {
            context.startActivity(Intent(context, DepositActivity::class.java).putExtra("coinSymbol", coinSymbol))
        }
    }

    val list = ArrayList<DepositDetailBean.DepositBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit)
        // A missing extra becomes "", which is both shown and sent to getDepositDetail.
        val coinSymbol = intent.getStringExtra("coinSymbol") ?: ""
        findViewById<TextView>(R.id.tv_coin_name).text = coinSymbol
        findViewById<View>(R.id.ib_back).setOnClickListener { finish() }
        val adapter = DepositDetailAdapter(list)
        val rv = findViewById<RecyclerView>(R.id.rv_deposit)
        rv.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rv)
        // The empty view is set after binding and shows whenever the list is empty, both while
        // loading and after an empty response.
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        HttpClient.instance.getDepositDetail(coinSymbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<ArrayList<DepositDetailBean.DepositBean>>() {
                    override fun onHandleSuccess(t: ArrayList<DepositDetailBean.DepositBean>?) {
                        // The response is appended to the list the adapter already holds, so
                        // notifyDataSetChanged is enough; a null body leaves it empty.
                        t?.let { list.addAll(it) }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        // Code 0 errors are not toasted here.
                        if (code != 0) ToastUtils.showToast(msg)
                    }
                })
    }
}
