/*
 * Shows one market's trade list on the new home page, refreshing it from the server while the page
 * is in the foreground. The factory stores the market name, trade type and pager index in the
 * arguments, which onCreate reads back. The first request is sent in onActivityCreated. Each
 * successful response goes to initView, which rebuilds the list adapter. onResume starts a
 * one-minute timer that repeats the same request, and onPause disposes that timer through the
 * shared disposable field.
 */
package com.selvolio.chainup.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.bean.QuotesData
import com.selvolio.chainup.bean.coin.CoinMapBean
import com.selvolio.chainup.bean.newhomepage.HomepageTradeBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.activity.QuotesDetailActivity
import com.selvolio.chainup.ui.adapter.NewHomepageMarketAdapter
import com.selvolio.chainup.util.NewHomePageUtils
import com.selvolio.chainup.util.ToastUtils
import com.selvolio.chainup.wedegit.WrapContentViewPager

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_new_home_detail.*

/**
 * 新版首页
 */
class NewHomeDetailFragment : Fragment() {
    // Replaced with a new adapter on every successful fetch, so the list is rebuilt each time
    // rather than updated.
    private var bottomMarketAdapter // 市场列表
            : NewHomepageMarketAdapter? = null
    // Set only by newInstance, so an instance created any other way never registers its view with
    // the pager.
    private var viewPager: WrapContentViewPager? = null
    // Request parameter for getTradeList4NewHome, filled from the "cur_type" argument.
    var tradeType: String = ""
    var symbols: ArrayList<CoinMapBean> = ArrayList()
    var tickList: ArrayList<QuotesData.Tick> = ArrayList()

    private var marketName // 页面标题
            : String? = null

    // This page's position in the pager, used as the key in setObjectForPosition.
    private var curIndex =0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            marketName = getString("market_name")
            // The non-null assertion throws if the "cur_type" argument is absent.
            tradeType = getString("cur_type")!!
            curIndex = getInt("cur_index")
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_new_home_detail, container, false)
        // Hands the freshly inflated view to the pager under curIndex before it is returned, so
        // the pager has this page's view for its position.
        if(viewPager != null){
            viewPager?.setObjectForPosition(view,curIndex)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Immediate first load; the minute timer's first tick comes only one minute after
        // onResume.
        getdata(tradeType)

    }

    override fun onResume() {
        super.onResume()
        //刷新价格
        startMinuteRefresh()
    }

    override fun onPause() {
        super.onPause()
        // Stops the periodic refresh while paused; the next onResume subscribes a new timer.
        if (disposable != null && disposable!!.isDisposed != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    // 初始化市场列表
    fun initView(data :ArrayList<HomepageTradeBean>) {
        // The network callback can arrive after the activity is finishing or destroyed, or after
        // the fragment is detached, or before the synthetic view exists; each guard returns
        // without touching views, and a null activity also fails the next two checks.
        if (activity==null) return
        if (activity?.isFinishing != false) return
        if (activity?.isDestroyed != false) return
        if (!isAdded) return
        if (rv_market_detail==null) return
        //转换
        val contractLists = NewHomePageUtils.getSymbols(data)
        //初始化合约市场列表
        bottomMarketAdapter = NewHomepageMarketAdapter(contractLists)
        rv_market_detail.adapter = bottomMarketAdapter
        rv_market_detail.layoutManager = LinearLayoutManager(context)
        rv_market_detail.isNestedScrollingEnabled=false
        // The adapter is bound to the RecyclerView before the empty layout is set.
        bottomMarketAdapter?.bindToRecyclerView(rv_market_detail)
        bottomMarketAdapter?.setEmptyView(R.layout.ly_empty_withdraw_address)
        // A row with a symbol opens QuotesDetailActivity from the host activity with request code
        // 0; a row without a symbol is removed from the list in place.
        bottomMarketAdapter?.setOnItemClickListener { adapter, view, position ->
            val tradeBean=adapter.data.get(position) as HomepageTradeBean
            if (tradeBean != null && !TextUtils.isEmpty(tradeBean.symbol)){
                val intent = Intent(context, QuotesDetailActivity::class.java)
                intent.putExtra("symbol", tradeBean.symbol)
                intent.putExtra("name",tradeBean.name)
                activity!!.startActivityForResult(intent,0)
            }else{
                adapter.remove(position)//删除无效的一行数据
                adapter.notifyItemRemoved(position)//刷新被删除的地方后面的item的位置
            }

        }
    }


    /**
     * 数据刷新问题
     */
    var disposable: Disposable? = null

    fun startMinuteRefresh() {
        // interval emits 0, 1, 2… one per minute, the first a minute after subscribing; for
        // example, resumed at 0:00, the list reloads at 1:00, 2:00 and so on until onPause.
        // observeOn moves each tick to the main thread so getdata and initView run on the UI
        // thread.
        Observable.interval(1, TimeUnit.MINUTES)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        Log.d("=========", "====onSubscribe====");
                        // Kept so onPause can dispose it; each onResume overwrites it with the new
                        // timer's handle.
                        disposable = d;
                    }

                    override fun onNext(aLong: Long) {
                        Log.d("====onNext=====", "=====count:===along:$aLong");
                        getdata(tradeType)
                    }

                    override fun onError(e: Throwable) {
                        Log.d("========", "===onError");
                    }

                    override fun onComplete() {
                        Log.d("========", "===onComplete");
                    }

                });
    }

    override fun onDestroy() {
        super.onDestroy()

    }


    fun getdata(type:String ) {
        // The request runs on the io scheduler and its result is delivered on the main thread. A
        // null list is ignored, and an error shows the returned message as a toast.
        HttpClient.instance
                .getTradeList4NewHome(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<ArrayList<HomepageTradeBean>>() {
                    override fun onHandleSuccess(t: ArrayList<HomepageTradeBean>?) {
                        if (null!=t){
                            initView(t)
                        }
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)
                    }

                })
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param marketName market name.
         * @param curIndex index of the current page.
         * @return A new instance of fragment NewHomeDetailFragment.
         */
        @JvmStatic
        fun newInstance(marketName: String, curIndex: Int, chooseType: String,viewPager: WrapContentViewPager) =
                NewHomeDetailFragment().apply {
                    // The pager is kept only in this field, not in the Bundle, so it is not
                    // restored when the system recreates the fragment.
                    this.viewPager = viewPager
                    arguments = Bundle().apply {
                        putString("market_name", marketName)
                        putString("cur_type", chooseType)
                        putInt("cur_index", curIndex)
                    }
                }
    }
}
