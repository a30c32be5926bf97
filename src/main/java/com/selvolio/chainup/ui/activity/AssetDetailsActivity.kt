/*
 * Lists the user's assets fetched from the server, shows only coins whose stored status is 1, and
 * lets one row at a time expand to show its detail. loadData subscribes to the asset request. On
 * success, handleData sorts the list, saves it through SQLManager and copies the enabled coins
 * into mList, and setListAdapter then shows them. Tapping a row toggles selectPosition and rebinds
 * every row. The settings menu opens AssetSettingActivity with request code 1, and a RESULT_OK
 * reply triggers onRefresh.
 */
package com.selvolio.chainup.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.AssetsData
import com.selvolio.chainup.local.SQLManager
import com.selvolio.chainup.net.HttpClient
import com.selvolio.chainup.net.retrofit.NetObserver
import com.selvolio.chainup.wedegit.DefaultItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_list_assets.view.*

class AssetDetailsActivity : BaseListActivity<AssetsData.Assets>() {

    override fun afterCreateView() {
        super.afterCreateView()
        setTitle(getString(R.string.title_asset_details))
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DefaultItemDecoration(this))
    }

    override fun loadData() {
        getMyAssets()
    }

    fun getMyAssets() {
        // The request runs on the io scheduler and its result arrives on the main thread, where
        // handleData and setListAdapter touch mList and the views. bindToLifecycle ties the
        // subscription to this activity's lifecycle.
        HttpClient
            .instance
            .getAssets()
            .bindToLifecycle(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetObserver<AssetsData>() {
                override fun onHandleSuccess(t: AssetsData?) {
                    t?.let {
                        handleData(it)
                    }
                    // Called even when the body is null, in which case the adapter shows whatever
                    // mList already holds.
                    setListAdapter()
                }
            })
    }

    fun handleData(data: AssetsData) {
        if (data.list.size > 1) {
            // Sorts by totalMoney descending, compared as Float, so values 2.5, 10, 0 become 10,
            // 2.5, 0.
            data.list.sortByDescending { it.totalMoney.toFloat() }
        }
        // All fetched coins are saved before filtering, so searchAssets below reads the status
        // stored for each coin after this save.
        SQLManager.INSTANCE().saveAssetsData(data.list)
        data.list.forEach {
            //加入到账户列表中
            if (SQLManager.INSTANCE().searchAssets(it.coin).status == 1) {
                mList.add(it)
            }
        }
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return layoutInflater.inflate(R.layout.item_list_assets, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        holder ?: return
        val assets = mList[position]
        holder.itemView.tv_name.text = assets.coin.toUpperCase()
        holder.itemView.tv_unlock.text = assets.normal.amount
        holder.itemView.tv_lock.text = assets.locked.amount
        holder.itemView.tv_money.text = assets.totalMoney.toPlainString()
        holder.itemView.tv_normal_title.text = assets.normal.title
        holder.itemView.tv_lock_title.text = assets.locked.title
        // Only the row equal to selectPosition is expanded with an up arrow; -1 matches no row, so
        // every row is collapsed.
        if (position == selectPosition) {
            holder.itemView.iv_arrow.setImageResource(R.drawable.ic_arrow_up)
            holder.itemView.ll_detail.visibility = View.VISIBLE
        } else {
            holder.itemView.iv_arrow.setImageResource(R.drawable.ic_arrow_down)
            holder.itemView.ll_detail.visibility = View.GONE
        }
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {
        // Tapping row 3 when selectPosition is -1 sets it to 3, and tapping row 3 again resets it
        // to -1. Tapping row 5 while row 3 is open moves the expansion to 5, and
        // notifyDataSetChanged rebinds every row so row 3 collapses.
        if (selectPosition != position) {
            selectPosition = position
        } else {
            selectPosition = -1
        }
        notifyDataSetChanged()
    }

    override fun setContentView(layoutResID: Int) {
        // The layoutResID argument is ignored; this activity always uses activity_asset_details.
        super.setContentView(R.layout.activity_asset_details)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_setting, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.menu_setting -> {
                    startActivityForResult(Intent(this, AssetSettingActivity::class.java), 1)
                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the one used when opening AssetSettingActivity from the menu,
        // which sets RESULT_OK only after saving.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                onRefresh()
            }
        }
    }
}
