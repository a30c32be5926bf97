/*
 * Loads the blacklist each time the screen resumes, if the user is logged in, and shows the
 * nicknames in a list. `users` is the one list shared by the adapter, the network callback and the
 * click handler. The callback refills it in place and notifies the adapter, and a click reads the
 * uid at the same index. onCreate must run before onResume because it creates the adapter that the
 * callback notifies.
 */
package com.selvolio.chainup.otc.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.LoginManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.ui.newi.NewBaseActivity
import com.selvolio.chainup.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_black_list.*

/**
 * The OTC users the user has blacklisted (`uid`, `otcNickName` each); a row opens that user's profile.
 */
class BlackListActivity : NewBaseActivity() {

    companion object {
        fun enter2(context: Context) {
            context.startActivity(Intent(context, BlackListActivity::class.java))
        }
    }

    // This is the adapter's backing list, so it is changed in place and never reassigned; a new
    // list would leave the adapter showing the old one.
    private val users = ArrayList<JsonObject>()
    private lateinit var adapter: BaseQuickAdapter<JsonObject, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)
        adapter = object : BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.item_otc_black_list, users) {
            override fun convert(helper: BaseViewHolder?, item: JsonObject?) {
                helper?.setText(R.id.tv_black_nickname, item?.get("otcNickName")?.asString)
            }
        }
        rv_black_list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rv_black_list)
        adapter.setEmptyView(R.layout.ly_empty_withdraw_address)
        // The clicked position indexes `users` directly, which holds because the adapter has no
        // header rows.
        adapter.setOnItemClickListener { _, _, position ->
            DealerInfoActivity.enter2(this, users[position].get("uid").asInt)
        }
    }

    override fun onResume() {
        super.onResume()
        // When logged out, nothing is requested and the list keeps whatever it last held.
        if (LoginManager.getInstance().isLogined) {
            HttpClient.instance.getBlackList4OTC()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetObserver<JsonArray>() {
                    override fun onHandleSuccess(t: JsonArray?) {
                        // Clearing before adding replaces the rows instead of appending, so
                        // resuming again does not duplicate them; a null array leaves the list
                        // empty.
                        users.clear()
                        t?.forEach { users.add(it.asJsonObject) }
                        adapter.notifyDataSetChanged()
                    }

                    override fun onHandleError(code: Int, msg: String?) {
                        super.onHandleError(code, msg)
                        ToastUtils.showToast(msg)
                    }
                })
        }
    }
}
