/*
 * Shows a list of cash-flow records. It reads a coin and transaction-scene filter from the
 * launching intent and fetches records from the server on create. It fetches again whenever a
 * result intent brings back dates, coin and scene. The title bar's right icon opens
 * NewCashFlowActivity, passing the current scene and coin only in alone mode. Each successful
 * fetch is delivered on the main thread and rebuilds the RecyclerView adapter. The companion
 * launchers write the same intent keys that getData reads.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.fund.CashFlowBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.adapter.CashFlowAdapter
import com.selvolio.chainup.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

//资金流水

class CashFlowActivity: NewBaseActivity()
{

    val TAG: String = CashFlowActivity::class.java.simpleName

    lateinit var context : Context
    var fragments = ArrayList<Fragment>(3)
    var tabTitles: ArrayList<String> = ArrayList()

    /**
     * Filter values all start empty; startTime and endTime are only filled from onActivityResult,
     * so the first fetch always sends empty times.
     */
    public var selectedCoin = ""
    public var transactionScene = ""
    public var startTime = ""
    public var endTime = ""
    /**
     * True only when started through the three-argument newIntent; it decides whether the title
     * icon forwards the current filters.
     */
    var isAlone = false


    var curPosition = 0
    var selectionPosition: Int = 0

    /**
     * Overwritten by every onActivityResult call, including with null.
     */
    private var resultData: Intent? = null

    fun getResultData(): Intent? {
        return resultData
    }

    fun setResultData(data: Intent?) {
        this.resultData = data
    }

    public var beanList = ArrayList<CashFlowBean.Finance>()

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_cash_flow)


        initView()
        // Must run before the first getOtherRecord call so that fetch uses the coin and scene from
        // the intent instead of the empty defaults.
        getData()
        getOtherRecord(selectedCoin,transactionScene,startTime,endTime)


        findViewById<ComTitleView>(R.id.v_title).findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            if(isAlone){
                NewCashFlowActivity.newIntent(this,transactionScene,selectedCoin)
            }else {
                NewCashFlowActivity.newIntent(this)
            }
        }

    }

    public fun getData(){
        if(intent != null){
            // Both companion launchers always put these three keys, so they are present when the
            // activity is started through them.
            selectedCoin = intent.getStringExtra("select_coin")
            transactionScene = intent.getStringExtra("select_key")
            isAlone = intent.getBooleanExtra("is_alone_type",false)
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        this.resultData = data
        if (data != null) {
            startTime = data.getStringExtra("cash_flow_begin_time")
            endTime = data.getStringExtra("cash_flow_end_time")
            selectedCoin = data.getStringExtra("selected_coin")
            // The localized "all coins" label is turned into an empty string, the same value the
            // plain launcher sends for no chosen coin.
            if(selectedCoin == this@CashFlowActivity.getString(R.string.select_all_coin)){
                selectedCoin = ""
            }
            transactionScene = data.getStringExtra("cash_flow_choose_type")

            // Re-fetches with all four values from the result; a null result leaves the filters
            // and list as they were.
            getOtherRecord(selectedCoin, transactionScene, startTime, endTime)

        }
    }



    fun getOtherRecord(symbol:String,transactionScene:String,startTime:String,endTime:String){
        showProgressDialog()
        HttpClient.getInstance().otherTransList4V2(symbol,transactionScene,startTime,endTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<CashFlowBean>() {
                override fun onHandleSuccess(t: CashFlowBean?) {
                    cancelProgressDialog()
                    // The column heading depends only on the scene passed in: "otc_transfer" shows
                    // the transfer-type label, any other scene the other-state label.
                    if ("otc_transfer".equals(transactionScene)) {
                        findViewById<TextView>(R.id.tv_state).text = getString(R.string.transfer_type)
                    } else {
                        findViewById<TextView>(R.id.tv_state).text = getString(R.string.other_state)
                    }
                    Log.d(TAG, "=====获取其它记录：=====$t")
                    // A null list keeps the previously shown adapter and beanList unchanged.
                    if (t?.financeList != null) {
                        beanList = t?.financeList as ArrayList<CashFlowBean.Finance>
                        if (findViewById<RecyclerView>(R.id.rv_records) != null) {
                            // A fresh layout manager and adapter are built on every successful
                            // load; an empty list shows the empty-view layout instead of rows.
                            findViewById<RecyclerView>(R.id.rv_records).layoutManager = LinearLayoutManager(context)
                            val adapter = CashFlowAdapter(beanList)
                            adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rv_records))
                            adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
                            adapter.setIndex(2)
                            findViewById<RecyclerView>(R.id.rv_records).adapter = adapter
                        }
                    }
                }

                // Failures only dismiss the progress dialog and toast the message; the current
                // list stays on screen.
                override fun onHandleError(msg: String?) {
                    super.onHandleError(msg)
                    cancelProgressDialog()
                    ToastUtils.showToast(msg)
                    Log.d(TAG, "=======获取其它记录：=====$msg")

                }
            })
    }

    private fun initView() {

    }

    companion object {

        fun newIntent(context : Context){
            val intent = Intent(context, CashFlowActivity::class.java)
            intent.putExtra("select_coin","")
            intent.putExtra("select_key","")
            intent.putExtra("is_alone_type",false)
            context.startActivity(intent)
        }

        /**
         * Arguments come in key-then-coin order, matching how the title icon passes scene and coin
         * on to NewCashFlowActivity.
         */
        fun newIntent(context : Context,key:String,coin:String){
            val intent = Intent(context, CashFlowActivity::class.java)
            intent.putExtra("select_coin",coin)
            intent.putExtra("select_key",key)
            intent.putExtra("is_alone_type",true)
            context.startActivity(intent)
        }

        /**
         * These hold the same literal keys used by getData and the launchers above.
         */
        const val SELECTKEY = "select_key"
        const val SELECTCOIN = "select_coin"

        const val IS_ALONE_TYPE = "is_alone_type"
    }
}
