/*
 * A filter screen for a cash-flow list. Callers open it for a result, it loads the available flow
 * types from the server, and the user picks a type, a coin and a begin and end date before
 * submitting. onCreate reads the launch extras, wires the listeners, starts the type request and
 * fills both dates with Utils' past and today dates. The type response fills options1Items, which
 * the label layout draws and which the show-more and reset buttons draw again. Submit packs the
 * chosen coin, both date strings and the selected label key into the result intent and finishes.
 */
package com.selvolio.chainup.ui.newi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.CashFlowTypeBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.main1.CoinActivity
import com.selvolio.chainup.util.DateUtil
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.util.Utils
import com.selvolio.chainup.wedegit.DataPickView.DatePickDialog
import com.selvolio.chainup.wedegit.DataPickView.OnChangeLisener
import com.selvolio.chainup.wedegit.DataPickView.bean.DateType
import com.selvolio.chainup.wedegit.LineAdaptiveLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class NewCashFlowActivity : NewBaseActivity() {

    /**
     * selectKey and selectCoin come from the launch extras. typeChecked is true when the user may
     * choose any type and coin, and false when the caller fixed them.
     */
    var selectKey = ""
    var selectCoin = ""
    var typeChecked = true
    companion object {
        const val CASHFLOW_SELECT_COIN = "cashflow_select_coin"
        const val CASHFLOWKEY = "cashflowkey"
        const val CASHFLOWKEYISCLICKED = "cash_flow_key_is_click"
        /**
         * Launches with an empty key and coin and the free-choice flag set to true, so every type
         * is offered. The context is cast to Activity, so it must be one.
         */
        fun newIntent(context: Context) {
            val intent = Intent(context, NewCashFlowActivity::class.java)
            intent.putExtra(CASHFLOWKEY, "")
            intent.putExtra(CASHFLOW_SELECT_COIN, "")
            intent.putExtra(CASHFLOWKEYISCLICKED, true)
            (context as Activity).startActivityForResult(intent, 9577)
        }
        /**
         * Launches with a fixed type key and coin and the flag set to false. getData then hides
         * show-more and locks the coin row. Both overloads use the same request code.
         */
        fun newIntent(context: Context, key: String, coin: String) {
            val intent = Intent(context, NewCashFlowActivity::class.java)
            intent.putExtra(CASHFLOWKEY, key)
            intent.putExtra(CASHFLOW_SELECT_COIN, coin)
            intent.putExtra(CASHFLOWKEYISCLICKED, false)
            (context as Activity).startActivityForResult(intent, 9577)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_cash_flow)
        // getData must run before getChooseTitle, because initView filters on typeChecked and
        // selectKey when the response arrives.
        getData()
        setClickListener()
        getChooseTitle()
        findViewById<TextView>(R.id.tv_begin_time)?.text = Utils.getPastDate()
        findViewById<TextView>(R.id.tv_end_time)?.text = Utils.getTodayDate()
        // These fields match the displayed text, so submitting without touching the pickers still
        // returns the default range.
        beginTime = Utils.getPastDate()
        endTime = Utils.getTodayDate()

    }

    fun getData() {
        selectKey = intent.getStringExtra(CASHFLOWKEY)
        selectCoin = intent.getStringExtra(CASHFLOW_SELECT_COIN)
        typeChecked = intent.getBooleanExtra(CASHFLOWKEYISCLICKED, true)
        // In fixed mode the show-more toggle is hidden and the coin label shows the caller's coin.
        // The coin row is disabled, so its click listener won't open CoinActivity.
        if(typeChecked == false) {
            val tvShowMore = findViewById<TextView>(R.id.tv_show_more)
            tvShowMore.visibility = View.GONE
            val ivShowMore = findViewById<ImageView>(R.id.iv_show_more)
            ivShowMore.visibility = View.GONE
            val tvChangeSymbol = findViewById<TextView>(R.id.tv_change_symbol)
            tvChangeSymbol.text = selectCoin
            val tvSelect = findViewById<RelativeLayout>(R.id.activity_new_cash_flow_choose_symbol_layout)
            tvSelect.isEnabled = false
        }

    }

    /**
     * Holds the types shown in the label layout. Each initView call appends to it without clearing
     * it first.
     */
    var options1Items = java.util.ArrayList<CashFlowTypeBean.CenceList>()
    fun initView(data: ArrayList<CashFlowTypeBean.CenceList>) {
        // The response can arrive after the screen has closed, so the view updates are skipped in
        // that case.
        if (isFinishing || isDestroyed) return
        // Free mode keeps every type. Fixed mode keeps only entries whose key equals selectKey:
        // key "a" against three distinct keys keeps one entry, or none if no key matches.
        if(typeChecked) {
            for(item in data) {
                options1Items.add(item)
            }
        }else{
            for(item in data) {
                if(item.key.equals(selectKey)) {
                    options1Items.add(item)
                }
            }
        }

        findViewById<LineAdaptiveLayout>(R.id.ll_total_title).setLables(options1Items, false, true, true, typeChecked)
    }

    /**
     * selectedCoin and selectionPosition go to CoinActivity and come back from it, so the picker
     * reopens at the last choice. beginTimeStatus and endTimeStatus record whether each date
     * picker has been opened once.
     */
    var selectedCoin = ""
    var selectionPosition = 0
    var beginTimeStatus = false
    var endTimeStatus = false
    fun setClickListener() {

        findViewById<LinearLayout>(R.id.ll_begin_time_layout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // After the first opening, the picker starts at the date currently shown. The
                // first time, it starts seven days before now by subtracting from the day of year.
                // The lenient Calendar carries this into the previous year, so January 3 becomes
                // December 27.
                if(beginTimeStatus) {
                    showDatePickDialog(type = 0, startDate = Utils.parseServerTime(findViewById<TextView>(R.id.tv_begin_time).text.toString()))
                }else{
                    val ca: Calendar = Calendar.getInstance()
                    ca.set(Calendar.DAY_OF_YEAR, ca.get(Calendar.DAY_OF_YEAR) - 7)
                    val date: Date = ca.getTime()
                    showDatePickDialog(type = 0, date)
                    beginTimeStatus = true
                }
            }
        })

        findViewById<LinearLayout>(R.id.ll_end_time_layout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                // The end picker starts at today on its first opening and at the shown end date
                // after that.
                if(endTimeStatus) {
                    showDatePickDialog(type = 1, startDate = Utils.parseServerTime(findViewById<TextView>(R.id.tv_end_time).text.toString()))
                }else{
                    val ca: Calendar = Calendar.getInstance()
                    val date2: Date = ca.getTime()
                    showDatePickDialog(type = 1, date2)
                    endTimeStatus = true
                }
            }
        })

        findViewById<TextView>(R.id.tv_show_more).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Switches between the expanded and collapsed label views. The third setLables
                // argument flips with the state, and the arrow icon and text follow it.
                isShowType = !isShowType
                if (isShowType) {
                    findViewById<ImageView>(R.id.iv_show_more).setImageDrawable(getDrawable(R.mipmap.ic_arrow_take_up))
                    findViewById<TextView>(R.id.tv_show_more).text = getString(R.string.new_cash_flow_pack_up)
                    findViewById<LineAdaptiveLayout>(R.id.ll_total_title).setLables(options1Items, false, false, false, typeChecked)
                }else{
                    findViewById<ImageView>(R.id.iv_show_more).setImageDrawable(getDrawable(R.mipmap.ic_arrow_open))
                    findViewById<TextView>(R.id.tv_show_more).text = getString(R.string.new_cash_flow_show_more)
                    findViewById<LineAdaptiveLayout>(R.id.ll_total_title).setLables(options1Items, false, true, false, typeChecked)
                }
            }
        })
        findViewById<RelativeLayout>(R.id.activity_new_cash_flow_choose_symbol_layout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Opens the coin picker at the last selection. Its answer comes back in
                // onActivityResult.
                CoinActivity.enter4Result(this@NewCashFlowActivity, selectedCoin, true, selectionPosition, true)

            }
        })

        findViewById<Button>(R.id.btn_reset).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Reset clears and redraws the labels, restores the default date range in both the
                // views and the fields, and forgets the chosen coin. In fixed mode the coin label
                // keeps the caller's coin.
                findViewById<LineAdaptiveLayout>(R.id.ll_total_title).clearLables()
                findViewById<LineAdaptiveLayout>(R.id.ll_total_title).setLables(options1Items, false, true, true, typeChecked)
                if(typeChecked) {
                    findViewById<TextView>(R.id.tv_change_symbol).text = getString(R.string.otc_choose_coin)
                }
                findViewById<TextView>(R.id.tv_begin_time).text = Utils.getPastDate()
                findViewById<TextView>(R.id.tv_end_time).text = Utils.getTodayDate()
                beginTime = Utils.getPastDate()
                endTime = Utils.getTodayDate()
                findViewById<ImageView>(R.id.iv_show_more).setImageDrawable(getDrawable(R.mipmap.ic_arrow_open))
                findViewById<TextView>(R.id.tv_show_more).text = getString(R.string.new_cash_flow_show_more)
                selectedCoin = ""
                selectionPosition = 0
            }
        })
        findViewById<Button>(R.id.btn_submit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The result carries the chosen coin (in fixed mode the caller's coin; empty if
                // none), the two date strings and the key of the label that the layout reports as
                // selected.
                val intent = Intent()
                intent.putExtra("selected_coin", if (typeChecked) selectedCoin else selectCoin)
                intent.putExtra("cash_flow_begin_time", beginTime)
                intent.putExtra("cash_flow_end_time", endTime)
                intent.putExtra("cash_flow_choose_type", findViewById<LineAdaptiveLayout>(R.id.ll_total_title).getLables().key)

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    var beginTime = ""
    var endTime = ""


    /**
     * Type 0 writes the begin date and type 1 the end date. The picked date is formatted with
     * DateUtil's default format and cut down to year-month-day. It is then stored both on screen
     * and in the field that the submit button reads.
     */
    private fun showDatePickDialog(type: Int,  startDate: Date? = null) {
        val pickDialog = DatePickDialog(this)
        //设置上下年分限制
        pickDialog.setYearLimt(10)
        // Without a start date, the dialog keeps its own default.
        if (startDate != null) {
            pickDialog.setStartDate(startDate)
        }

        //设置类型
        pickDialog.setType(DateType.TYPE_YMD)
        //设置消息体的显示格式，日期格式
        pickDialog.setMessageFormat("yyyy-MM-dd")
        //设置选择回调
        pickDialog.setOnChangeLisener(object : OnChangeLisener {
            override fun onChanged(date: Date?) {
                // Every change is applied at once, which is why no confirm callback is set.
                when(type) {
                    0 -> {
                        findViewById<TextView>(R.id.tv_begin_time).text = Utils.yyyymmddhhmm2yyyyMMdd(Utils.dateFormat(date, DateUtil.DEFAULT_DATE_FORMAT))
                        beginTime = Utils.yyyymmddhhmm2yyyyMMdd(Utils.dateFormat(date, DateUtil.DEFAULT_DATE_FORMAT))

                    }
                    1 -> {
                        findViewById<TextView>(R.id.tv_end_time).text = Utils.yyyymmddhhmm2yyyyMMdd(Utils.dateFormat(date, DateUtil.DEFAULT_DATE_FORMAT))
                        endTime = Utils.yyyymmddhhmm2yyyyMMdd(Utils.dateFormat(date, DateUtil.DEFAULT_DATE_FORMAT))
                    }
                }

            }
        })
        //设置点击确定按钮回调
        pickDialog.setOnSureLisener(null)
        pickDialog.show()
    }

    var isShowType = false



    /**
     * Any returned intent updates the coin. A missing selected_coin falls back to the choose-coin
     * text. Without data the label still refreshes, and it shows the all-coins text when
     * selectedCoin is empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(data != null) {
            selectedCoin = data.getStringExtra("selected_coin") ?: getString(R.string.otc_choose_coin)
            selectionPosition = data.getIntExtra("selected_id", 0)
            if(selectedCoin == getString(R.string.select_all_coin)) {
                selectedCoin = ""
            }
        }
        findViewById<TextView>(R.id.tv_change_symbol).text = if (!TextUtils.isEmpty(selectedCoin)) selectedCoin else getString(R.string.select_all_coin)

    }


    /**
     * Shows a progress dialog and fetches the transfer scene list on the io scheduler. The result
     * is handled on the main thread, and both the success and error paths close the dialog.
     */
    fun getChooseTitle() {
        showProgressDialog()
        HttpClient.instance.otherTransferScene
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :NetObserver<CashFlowTypeBean>(){
                    override fun onHandleSuccess(t: CashFlowTypeBean?) {
                        cancelProgressDialog()
                        // A null response or a null list returns without calling initView, so the
                        // labels stay empty.
                        t?.cenceList?:return
                        initView(t.cenceList)
                    }

                    // Errors are shown as a toast with the server's message.
                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        cancelProgressDialog()
                        ToastUtils.showToast(msg)
                    }
                })
    }
}
