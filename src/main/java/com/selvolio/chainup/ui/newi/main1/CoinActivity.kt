/*
 * Builds the list from PublicInfoManager's coins sorted by their sort field, adding the all-coins
 * label first when show_all is set. It returns the tapped row's label and position to the caller,
 * then finishes. The row given as selected_id is drawn bold only when mark_selected is set.
 */
package com.selvolio.chainup.ui.newi.main1

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selvolio.chainup.R
import com.selvolio.chainup.manager.PublicInfoManager
import com.selvolio.chainup.ui.newi.NewBaseActivity

/**
 * Picks one coin (or all coins, shown first when showAll) and answers request 2018 with
 * "selected_coin" and its row "selected_id".
 */
class CoinActivity : NewBaseActivity() {

    companion object {
        /**
         * position is a row index of this list. With showAll, the all-coins entry is row 0 and the
         * first coin is row 1.
         */
        fun enter4Result(activity: Activity, selectedCoin: String, showAll: Boolean, position: Int, markSelected: Boolean) {
            val intent = Intent(activity, CoinActivity::class.java)
            intent.putExtra("selected_coin", selectedCoin)
            intent.putExtra("show_all", showAll)
            intent.putExtra("selected_id", position)
            intent.putExtra("mark_selected", markSelected)
            activity.startActivityForResult(intent, 2018)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin)
        // -1 matches no row, so nothing is bold unless mark_selected is true.
        val selectedId = if (intent.getBooleanExtra("mark_selected", false)) intent.getIntExtra("selected_id", -1) else -1
        val coins = ArrayList<String>()
        if (intent.getBooleanExtra("show_all", false)) coins.add(getString(R.string.select_all_coin))
        coins.addAll(PublicInfoManager.coinList.values.sortedBy { it.sort }.map { it.name })
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener { finish() }
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_coin, coins) {
            override fun convert(helper: BaseViewHolder?, item: String?) {
                helper?.setText(R.id.tv_coin, item)
                // Compares the holder's layout position with the row index; for example,
                // selected_id 2 bolds the third row. The else branch resets the typeface, because
                // recycled rows may have been bold before.
                helper?.getView<TextView>(R.id.tv_coin)?.typeface = if (helper?.layoutPosition == selectedId) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }
        // The returned selected_id counts the all-coins row when it is shown. A caller that passes
        // it back with the same showAll therefore marks the same row.
        adapter.setOnItemClickListener { _, _, position ->
            setResult(Activity.RESULT_OK, Intent().putExtra("selected_coin", coins[position]).putExtra("selected_id", position))
            finish()
        }
        val rv = findViewById<RecyclerView>(R.id.rv_coin)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
    }
}
