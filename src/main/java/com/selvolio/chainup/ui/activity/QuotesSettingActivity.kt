/*
 * Lists each market name from SymbolManager with a label saying whether any of its symbols is
 * shown; the flags are read from SQLManager each time a row binds. Tapping a market row opens
 * QuotesSettingDetailActivity with request code 100. When that screen returns RESULT_OK, the list
 * redraws and this screen sets RESULT_OK for its own caller. Rows that are
 * AssetSettingActivity.Header get the header layout as view type 0; every other row is cast to a
 * market name String as type 1.
 */
package com.selvolio.chainup.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.local.SQLManager
import com.selvolio.chainup.manager.SymbolManager
import com.selvolio.chainup.wedegit.DefaultItemDecoration
import org.json.JSONObject

class QuotesSettingActivity : BaseListActivity<Any>() {


    var json: JSONObject? = null
    var data: String? = null

    /**
     * Set once any detail screen returns RESULT_OK; nothing here resets it.
     */
    var isChange = false

    override fun setContentView(layoutResID: Int) {
        // Always inflates the quotes setting layout, whatever resource ID is passed in.
        super.setContentView(R.layout.activity_quotes_setting)
    }

    override fun afterCreateView() {
        super.afterCreateView()
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DefaultItemDecoration(this))
    }

    override fun loadData() {
        loadMarkets()

    }

    private fun loadMarkets() {
        val markets = SymbolManager.getInstance().marketNames
        mList.addAll(markets)
        setListAdapter()


    }

    override fun getItemViewType(position: Int): Int {
        return if (mList[position] is AssetSettingActivity.Header) {
            0
        } else {
            1
        }
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        return if (viewType == 0) {
            layoutInflater.inflate(R.layout.item_list_common_header, parent, false)
        } else {
            layoutInflater.inflate(R.layout.item_list_quotes_setting, parent, false)
        }
    }

    /**
     * Returns true when no symbol in the market has isShow equal to 1, and also when the market
     * has no symbols. For example, flags 0,0 give true and 0,1 give false.
     */
    private fun isAllHide(name: String): Boolean {
        val symbols = SQLManager.INSTANCE().searchSymbolsByMarket(name)
        var isHide = true
        symbols.forEach {
            if (it.isShow == 1) {
                isHide = false
            }
        }
        return isHide
    }


    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {
        if (holder?.itemViewType == 0) {
            holder.itemView.findViewById<TextView>(R.id.tv_header).text =
                when (position) {
                    0 -> (mList[position] as AssetSettingActivity.Header).header
                    else -> (mList[position] as AssetSettingActivity.Header).header
                }
        }
        if (holder?.itemViewType == 1) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).text =
                (mList[position] as String).toUpperCase()
            if (isAllHide(mList[position] as String)) {
                holder.itemView.findViewById<TextView>(R.id.tv_status).text =
                    getString(R.string.not_show)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_status).text =
                    getString(R.string.show)
            }
        }
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {

        if (holder?.itemViewType == 1) {
            val intent = Intent(this, QuotesSettingDetailActivity::class.java)
            intent.putExtra("name", mList[position] as String)
            startActivityForResult(intent, 100)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinding runs isAllHide again, so the status labels pick up visibility saved on other
        // screens.
        if (mList.isNotEmpty()) {
            notifyDataSetChanged()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            isChange = true
            notifyDataSetChanged()
            if (isChange) {
                // Reports RESULT_OK to whatever started this screen, so it can react to the
                // changed visibility.
                setResult(Activity.RESULT_OK, Intent(this, MainActivity::class.java))
            }
        }
    }

}
