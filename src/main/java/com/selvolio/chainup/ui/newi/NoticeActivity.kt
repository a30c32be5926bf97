/*
 * Fetches the home page data and lists the titles of its notices. It reuses the help center row
 * layout and the notice screen layout. Tapping a row passes the notice's id, as a string, and its
 * title to ItemDetailActivity, with the flag set for notices.
 */
package com.selvolio.chainup.ui.newi

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.bean.newhomepage.HomepageIndexBean
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_notice.*

/** The notices of the home page as a list; a tap opens the notice in ItemDetailActivity. */
class NoticeActivity : NewBaseActivity() {

    // Starts with an empty list, so rows appear only after the request below succeeds. A null
    // title is shown as empty text.
    private val adapter = object : BaseQuickAdapter<HomepageIndexBean.NoticeInfo, BaseViewHolder>(R.layout.item_help_center, ArrayList()) {
        override fun convert(helper: BaseViewHolder?, item: HomepageIndexBean.NoticeInfo?) {
            helper?.setText(R.id.tv_title, item?.title ?: "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        v_title.setTitle(getString(R.string.title_notice))
        rv_list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rv_list)
        adapter.setOnItemClickListener { _, _, position ->
            val notice = adapter.data[position]
            // The row is read from adapter.data, so the position refers to the list last passed to
            // setNewData.
            ItemDetailActivity.enter2(this, notice.id.toString(), notice.title, true)
        }
        HttpClient.instance.homepageData
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<HomepageIndexBean>() {
                override fun onHandleSuccess(data: HomepageIndexBean?) {
                    // A response without a notice list clears the rows rather than keeping the old
                    // ones.
                    adapter.setNewData(data?.noticeInfoList ?: ArrayList())
                }
            })
    }
}
