/*
 * Shows one market's trading pairs as a list of switches so the user can choose which pairs are
 * shown, and writes those choices back to the local database. afterCreateView reads the market
 * name from the intent and loads that market's symbols. loadData then builds a flat mixed list of
 * headers, the market row and the Symbol objects, and the view-type and bind methods tell these
 * apart by runtime type. Switch listeners edit the isShow flag on the shared Symbol objects in
 * place, and nothing is stored until the confirm menu item saves them.
 */
package com.selvolio.chainup.ui.activity

import android.app.Activity
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseListActivity
import com.selvolio.chainup.base.FNAdapter
import com.selvolio.chainup.bean.SymbolData
import com.selvolio.chainup.local.SQLManager
import com.selvolio.chainup.wedegit.DefaultItemDecoration

// 行情设置详情页面
class QuotesSettingDetailActivity : BaseListActivity<Any>() {
    // 当前市场的币对信息
    lateinit var symbols : List<SymbolData.Symbol>
    /**
     * Market name from the "name" extra, used both to query symbols and as the market row's own
     * list item.
     */
    lateinit var name : String

    /**
     * Set by any switch toggle, market-wide or per pair; decides whether confirming reports
     * RESULT_OK to the caller.
     */
    var isChange : Boolean = false
    override fun afterCreateView() {
        super.afterCreateView()
        // 设置分割线
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DefaultItemDecoration(this))
        name = intent.getStringExtra("name")
        // These Symbol objects are the same ones later added to mList, so edits made through
        // either reference change the list that confirm saves.
        symbols = SQLManager.INSTANCE().searchSymbolsByMarket(name)
    }

    /**
     * List order is Header, market name, Header, then every symbol; e.g. with 3 symbols mList
     * holds 6 entries and the market row sits at position 1.
     */
    override fun loadData() {
        // 设置header
        mList.add(AssetSettingActivity.Header(getString(R.string.market)))
        // 添加市场名称
        mList.add(name)
        // 设置header
        mList.add(AssetSettingActivity.Header(getString(R.string.symbol)))
        // 设置数据
        mList.addAll(symbols)
        // 设置adapter
        setListAdapter()
    }

    override fun getItemViewType(position: Int): Int {
        // Only Header entries get type 1 and the header layout; the market String and Symbol rows
        // share type 0 and the switch layout.
        return if (mList[position] is AssetSettingActivity.Header) 1 else 0
    }

    override fun getView(parent: ViewGroup?, viewType: Int): View {
        if (viewType == 0) {
            return layoutInflater.inflate(R.layout.item_list_assets_setting, parent, false)
        }
        return layoutInflater.inflate(R.layout.item_list_common_header, parent, false)
    }

    override fun bindDataToView(holder: FNAdapter.MyViewHolder?, position: Int) {

        if (holder != null && holder.itemViewType == 1) {
            holder.itemView.findViewById<TextView>(R.id.tv_header).text = (mList[position] as AssetSettingActivity.Header).header
        }

        // 设置市场行，开关控制该市场全部币对
        if (mList[position] is String) {
            holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text = (mList[position] as String).toUpperCase()
            // The market switch starts on only when every symbol of this market is shown. The
            // listener a recycled row holds is dropped first, so setting the state fires nothing.
            holder?.itemView?.findViewById<Switch>(R.id.sth)?.setOnCheckedChangeListener(null)
            holder?.itemView?.findViewById<Switch>(R.id.sth)?.isChecked = isAllShow()
            holder?.itemView?.findViewById<Switch>(R.id.sth)?.setOnCheckedChangeListener { _, isChecked ->
                for (symbol in symbols) {
                    // Turns every pair of the market on or off at once.
                    symbol.isShow = if (isChecked) 1 else 0
                }
                isChange = true
                // The refresh is posted through the handler, so the symbol rows rebind with their
                // new flags after this callback returns rather than inside it.
                mHandler.sendEmptyMessage(0)
            }
        }
        // 设置币对列表
        if (mList[position] is SymbolData.Symbol) {
            holder?.itemView?.findViewById<TextView>(R.id.tv_name)?.text = (mList[position] as SymbolData.Symbol).name
            holder?.itemView?.findViewById<Switch>(R.id.sth)?.setOnCheckedChangeListener(null)
            holder?.itemView?.findViewById<Switch>(R.id.sth)?.isChecked = (mList[position] as SymbolData.Symbol).isShow == 1
            holder?.itemView?.findViewById<Switch>(R.id.sth)?.setOnCheckedChangeListener { _, isChecked ->
                (mList[position] as SymbolData.Symbol).isShow = if (isChecked) 1 else 0
                isChange = true
            }
        }
    }

    override fun onItemClick(holder: FNAdapter.MyViewHolder?, position: Int) {

    }

    /*************************************** function *****************************************/
    private fun isAllShow() : Boolean{
        // Any symbol with isShow 0 makes the result false; an empty symbol list returns true.
        var isAllShow = true
        for (symbol in symbols) {
            if (symbol.isShow == 0) {
                isAllShow = false
            }
        }
        return isAllShow
    }
    /*************************************** function *****************************************/

    /*************************************** init menu *****************************************/
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_determine, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            if (item.itemId == R.id.menu_determine) {
                // Saves all symbols each time confirm is pressed, whether or not anything changed;
                // RESULT_OK is set only after a toggle, otherwise the caller gets the default
                // result.
                SQLManager.INSTANCE().updateSymbolData(symbols as ArrayList<SymbolData.Symbol>)
                if (isChange) {
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        }

        return super.onOptionsItemSelected(item)
    }
    /*************************************** init menu *****************************************/


    /*************************************** set contentView *****************************************/
    override fun setContentView(layoutResID: Int) {
        // Ignores the id passed in and always uses this screen's layout.
        super.setContentView(R.layout.activity_quotes_setting_detail)
    }
    /*************************************** set contentView *****************************************/


    /*************************************** refresh *****************************************/
    val mHandler = Handler(Handler.Callback { notifyDataSetChanged(); return@Callback true })
    /*************************************** refresh *****************************************/
}
