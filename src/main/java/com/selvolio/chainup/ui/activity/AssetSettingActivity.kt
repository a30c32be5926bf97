/*
 * Lets the user choose which coins appear in the asset list by switching each coin's status on or
 * off. loadData reads the stored statuses from SQLManager, sorts them by money and shows them with
 * refresh disabled. A switch changes only the status field of its item in mList. Nothing is saved
 * until the determine menu item writes every AssetsStatus back through updateAssetsData and
 * finishes with RESULT_OK.
 */
package com.selvolio.chainup.ui.activity

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.AssetsData.AssetsStatus
import com.selvolio.chainup.local.SQLManager
import com.selvolio.chainup.wedegit.DefaultItemDecoration

import kotlinx.android.synthetic.main.item_list_assets_setting.view.*

class AssetSettingActivity : BaseListActivity<Any>() {

    override fun afterCreateView() {
        super.afterCreateView()
        setTitle(getString(R.string.title_asset_setting))
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DefaultItemDecoration(this))
    }

    override fun loadData() {
        // Pull-to-refresh is turned off, so the list is filled once from SQLManager.
        enableRefresh(false)
        val status = SQLManager.INSTANCE().assetsStatuses
        if (status.size > 1) {
            // Sorted by money descending, compared as Float, so 3, 12.5, 0 become 12.5, 3, 0.
            status.sortByDescending { it.money.toFloat() }
        }
        mList.addAll(status)
        setListAdapter()
    }

    override fun getItemViewType(position: Int): Int {
        // Header items get view type 0 and all others type 1; getView inflates a different layout
        // for each type.
        return if (mList[position] is Header) 0 else 1
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return if (viewType == 0) layoutInflater.inflate(R.layout.item_list_common_header, parent, false)
        else layoutInflater.inflate(R.layout.item_list_assets_setting, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        // Rows that are not AssetsStatus, such as a Header, keep their layout's default contents.
        if (mList[position] is AssetsStatus) {
            holder!!.itemView.tv_name.text = (mList[position] as AssetsStatus).name.toUpperCase()
            holder.itemView.tv_money.text = (mList[position] as AssetsStatus).money
            // 复用的条目上仍挂着旧位置的监听，先移除再设置选中状态
            holder.itemView.sth.setOnCheckedChangeListener(null)
            holder.itemView.sth.isChecked = (mList[position] as AssetsStatus).status == 1
            holder.itemView.sth.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked == ((mList[position] as AssetsStatus).status == 1)) {
                    return@setOnCheckedChangeListener
                }
                // Only the in-memory item changes; the database is written when the determine menu
                // item is chosen.
                if (isChecked) {
                    (mList[position] as AssetsStatus).status = 1
                } else {
                    (mList[position] as AssetsStatus).status = 0
                }
            }
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_asset_setting)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_determine, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.menu_determine -> {
                    // Header items are skipped, so only AssetsStatus items reach updateAssetsData.
                    val listData = ArrayList<AssetsStatus>()
                    mList.forEach {
                        if (it is AssetsStatus)
                            listData.add(it)
                    }
                    SQLManager.INSTANCE().updateAssetsData(listData)
                    // A caller that opened this screen for a result, such as AssetDetailsActivity
                    // with request code 1, refreshes on RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Left empty; rows change state only through their switch.
    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {

    }

    // A list item type that getItemViewType maps to the common header layout.
    class Header(val header: String)
}
