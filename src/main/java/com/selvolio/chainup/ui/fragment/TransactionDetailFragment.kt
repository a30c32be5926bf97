/*
 * Drives the buy/sell order form of a trading screen by switching views between states.
 * onViewCreated calls initView, which sets buy mode, the first depth tab and the limit price mode.
 * It then adds six order-book rows and attaches the click listeners. selectPriceType and
 * selectDeepType share one pattern: reset every tab in the group to the unselected look, then
 * style only the chosen one. Every method reads views through view!!, so none may run before
 * onViewCreated or after the view is destroyed.
 */
package com.selvolio.chainup.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selvolio.chainup.R
import com.selvolio.chainup.base.BaseFragment
import com.selvolio.chainup.ui.activity.QuotesDetailActivity

class TransactionDetailFragment : BaseFragment() {
    /**
     * Holds the last mode passed to chooseType; it starts as buy.
     */
    private var type = TYPE_BUY

    override fun setLayoutId(): Int {
        return R.layout.fragment_transaction_detail
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * The initial selections run before initListener, so the screen shows its default state before
     * any click can change it.
     */
    private fun initView() {
        chooseType(TYPE_BUY)
        selectDeepType(0)
        selectPriceType(0)
        // The range 0..5 is inclusive, so six copies of the row layout are appended to
        // ll_sell_price.
        for (i in 0..5) {
            val vi = layoutInflater.inflate(R.layout.item_transaction_detail, null)
            view!!.findViewById<LinearLayout>(R.id.ll_sell_price).addView(vi)
        }
        initListener()
    }

    /**
     * Each depth tab maps to a fixed index (one to 0, two to 1, three to 2), and the limit and
     * market tabs map to 0 and 1.
     */
    private fun initListener() {
        view!!.findViewById<TextView>(R.id.tv_deep_one).setOnClickListener {
            selectDeepType(0)
        }
        view!!.findViewById<TextView>(R.id.tv_deep_two).setOnClickListener {
            selectDeepType(1)
        }
        view!!.findViewById<TextView>(R.id.tv_deep_three).setOnClickListener {
            selectDeepType(2)
        }
        view!!.findViewById<TextView>(R.id.tv_limit).setOnClickListener {
            selectPriceType(0)
        }
        view!!.findViewById<TextView>(R.id.tv_market).setOnClickListener {
            selectPriceType(1)
        }
        view!!.findViewById<ImageView>(R.id.iv_quotes).setOnClickListener {
            jumpToActivity(QuotesDetailActivity::class.java)
        }
    }


    /**
     * Both tabs are cleared first, so only one is ever highlighted. For 0 (limit), the
     * market-price text is hidden and ll_sell stays visible; for 1 (market), ll_sell is hidden and
     * the market-price text stays visible. Any other value leaves both tabs plain and both views
     * shown.
     */
    private fun selectPriceType(position: Int) {
        view!!.findViewById<TextView>(R.id.tv_limit).background = null
        view!!.findViewById<TextView>(R.id.tv_limit).setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.colorTextLogin
            )
        )
        view!!.findViewById<TextView>(R.id.tv_market).background = null
        view!!.findViewById<TextView>(R.id.tv_market).setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.colorTextLogin
            )
        )
        // Both views are made visible again before the branch, so a value hidden by the previous
        // selection comes back when the user switches.
        view!!.findViewById<LinearLayout>(R.id.ll_sell).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_market_price).visibility = View.VISIBLE
        when (position) {
            0 -> {
                view!!.findViewById<TextView>(R.id.tv_market_price).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_limit).background =
                    activity?.getDrawable(R.drawable.bg_btn_gradient)
                view!!.findViewById<TextView>(R.id.tv_limit).setTextColor(
                    Color.WHITE
                )
            }
            1 -> {
                view!!.findViewById<LinearLayout>(R.id.ll_sell).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_market).background =
                    activity?.getDrawable(R.drawable.bg_btn_gradient)
                view!!.findViewById<TextView>(R.id.tv_market).setTextColor(
                    Color.WHITE
                )
            }
        }
    }

    /**
     * It works like selectPriceType for three tabs: all lose their background and return to
     * colorTextLogin, then the tab at position 0, 1 or 2 gets bg_tab_top and white text. A value
     * outside 0..2 leaves all three unselected.
     */
    private fun selectDeepType(position: Int) {
        view!!.findViewById<TextView>(R.id.tv_deep_one).background = null
        view!!.findViewById<TextView>(R.id.tv_deep_one).setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.colorTextLogin
            )
        )
        view!!.findViewById<TextView>(R.id.tv_deep_two).background = null
        view!!.findViewById<TextView>(R.id.tv_deep_two).setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.colorTextLogin
            )
        )
        view!!.findViewById<TextView>(R.id.tv_deep_three).background = null
        view!!.findViewById<TextView>(R.id.tv_deep_three).setTextColor(
            ContextCompat.getColor(
                context!!,
                R.color.colorTextLogin
            )
        )
        when (position) {
            0 -> {
                view!!.findViewById<TextView>(R.id.tv_deep_one).background =
                    activity?.getDrawable(R.drawable.bg_tab_top)
                view!!.findViewById<TextView>(R.id.tv_deep_one).setTextColor(
                    Color.WHITE
                )
            }
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_deep_two).background =
                    activity?.getDrawable(R.drawable.bg_tab_top)
                view!!.findViewById<TextView>(R.id.tv_deep_two).setTextColor(
                    Color.WHITE
                )
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.tv_deep_three).background =
                    activity?.getDrawable(R.drawable.bg_tab_top)
                view!!.findViewById<TextView>(R.id.tv_deep_three).setTextColor(
                    Color.WHITE
                )
            }
        }
    }

    /**
     * Public entry for switching between buy and sell. It swaps the confirm button label and the
     * price and quantity hints to the matching strings. A value other than TYPE_BUY or TYPE_SELL
     * is stored, but the texts stay unchanged. It needs the fragment's view to exist.
     */
    fun chooseType(type: Int) {
        this.type = type
        if (type == TYPE_BUY) {
            view!!.findViewById<Button>(R.id.btn_confirm).text = getString(R.string.buy)
            view!!.findViewById<EditText>(R.id.et_price).hint = getString(R.string.buy_price)
            view!!.findViewById<EditText>(R.id.et_quantity).hint =
                getString(R.string.buy_quantity)
        } else if (type == TYPE_SELL) {
            view!!.findViewById<Button>(R.id.btn_confirm).text = getString(R.string.sell)
            view!!.findViewById<EditText>(R.id.et_price).hint = getString(R.string.sell_price)
            view!!.findViewById<EditText>(R.id.et_quantity).hint =
                getString(R.string.sell_quantity)
        }
    }


    companion object {
        val TYPE_BUY = 0
        val TYPE_SELL = 1
    }
}
