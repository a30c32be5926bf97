/*
 * Loads the home page data and shows its news list through BaseListActivity's hooks. loadData
 * fills mList, getView inflates a row, bindDataToView fills it and onItemClick opens the article.
 * imgPath comes from the same response and prefixes each row's image address.
 */
package com.selvolio.chainup.ui.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.HomePageData
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The whole news list of the old home page; a tap opens the article in the in-app browser.
 */
class NewsListActivity : BaseListActivity<HomePageData.News>() {

    /**
     * Base path for news images; it stays empty until the first response and then ends with "/".
     */
    private var imgPath = ""

    override fun afterCreateView() {
        super.afterCreateView()
        title = getString(R.string.title_information)
    }

    override fun loadData() {
        enableRefresh(true)
        // The request is tied to the activity's lifecycle, runs on the io scheduler and delivers
        // its result on the main thread.
        HttpClient.instance.getHomePageData()
                .bindToLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<HomePageData>() {
                    override fun onHandleSuccess(t: HomePageData?) {
                        t?.let {
                            // For example, imgPath "img" and indexImgUrl "a.png" load "img/a.png".
                            imgPath = it.imgPath + "/"
                            // Each load replaces the list rather than adding to it; a null
                            // response leaves the rows as they were.
                            mList.clear()
                            mList.addAll(it.newsList)
                            setListAdapter()
                        }
                    }
                })
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        // The row is inflated without attaching it; the list attaches it itself.
        return layoutInflater.inflate(R.layout.item_list_home_news, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        val news = mList[position]
        Glide.with(this).load(imgPath + news.indexImgUrl).into(holder!!.itemView.findViewById<ImageView>(R.id.iv_news))
        holder.itemView.findViewById<TextView>(R.id.tv_news).text = news.title
        holder.itemView.findViewById<TextView>(R.id.tv_author).text = news.author
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        val intent = Intent(this, InnerBrowserActivity::class.java)
        // The browser gets the article's httpUrl and the information title.
        intent.putExtra("url", mList[position].httpUrl)
        intent.putExtra("title", getString(R.string.title_information))
        jumpToActivity(intent)
    }
}
