/*
 * Shows the notification list on top of BaseListActivity. loadData turns on pull-to-refresh and
 * then calls getMessage. Each row is inflated from item_list_message and filled from mList at the
 * given position with the message content, its date and an icon picked by type_id.
 */
package com.selvolio.chainup.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.Message
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import com.selvolio.chainup.wedegit.NarrowItemDecoration
import kotlinx.android.synthetic.main.activity_message.*
import kotlinx.android.synthetic.main.item_list_message.view.*
import java.util.ArrayList

class MessageActivity : BaseListActivity<Message.MessageBean.Detail>() {
    private val typeList = ArrayList<Message.Type>()
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.title_notification)
    }

    override fun afterCreateView() {
        super.afterCreateView()
        // Adds NarrowItemDecoration to the list's recycler view, which controls the spacing and
        // dividers between rows.
        recycler_view.addItemDecoration(NarrowItemDecoration(this))
    }

    override fun loadData() {
        // Refresh is enabled before the messages are requested.
        enableRefresh(true)
        getMessage()
    }

    private fun getMessage() {
        HttpClient.instance.messageList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<ArrayList<Message.MessageBean.Detail>>() {
                    override fun onHandleSuccess(t: ArrayList<Message.MessageBean.Detail>?) {
                        mList.clear()
                        t?.let { mList.addAll(it) }
                        setListAdapter()
                    }
                })
    }
    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_message, parent, false)
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {

    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        // The holder must not be null; the !! throws otherwise.
        holder!!.itemView.apply {
            tv_msg.text = mList[position].content
            tv_date.text = mList[position].date
            // Type ids 1, 2, 4 and 5 each map to an icon; any other id sets no image.
            when (mList[position].type_id) {
                1 -> iv_type.setImageResource(R.drawable.ic_system_msg)
                2 -> iv_type.setImageResource(R.drawable.ic_recharge_msg)
                4 -> iv_type.setImageResource(R.drawable.ic_safe_msg)
                5 -> iv_type.setImageResource(R.drawable.ic_withdraw_msg)
                else -> {
                }
            }
        }
    }
}
