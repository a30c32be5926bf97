/*
 * Shows the trade screen's three title buttons and highlights whichever one was tapped last.
 * newInstance stores two arguments, which onCreate reads back. Once the layout exists,
 * onActivityCreated wires each button's click to changeTitleBg with its own constant.
 * changeTitleBg then gives the tapped button its selected background and the other two their
 * unselected ones. Until a button is tapped, no background is set here.
 */
package com.selvolio.chainup.treaty

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.selvolio.chainup.R

/**
 * 交易fragment，切换币币/OTC/合约标题
 */
class TradeFragment : Fragment() {


    /**
     * Filled from the arguments Bundle in onCreate; null when the fragment was built without
     * arguments or without that key.
     */
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment came from the plain constructor rather than
        // newInstance, and both fields then stay null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trade, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView, so view is already the inflated layout and the view!! lookups
        // find their buttons.
        setViewClick()
    }

    fun setViewClick() {
        // Each listener passes a different constant, and each value must match a branch in
        // changeTitleBg.
        view!!.findViewById<Button>(R.id.btn_bb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                changeTitleBg(BBCONTENT)
            }
        })
        view!!.findViewById<Button>(R.id.btn_otc).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                changeTitleBg(OTCCONTENT)
            }
        })
        view!!.findViewById<Button>(R.id.btn_contract).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                changeTitleBg(CONTRACTCONTENT)
            }
        })
    }

    /**
     * Every branch sets all three buttons, so exactly one looks selected afterwards; for example,
     * index 2 selects btn_otc and resets btn_bb and btn_contract. An index other than 1, 2 or 3
     * matches no branch and leaves the backgrounds unchanged.
     */
    fun changeTitleBg(index: Int) {
        when (index) {
            BBCONTENT -> {
                view!!.findViewById<Button>(R.id.btn_bb).setBackgroundResource(R.drawable.bg_trade_select_bb_title)
                view!!.findViewById<Button>(R.id.btn_otc)
                    .setBackgroundResource(R.drawable.bg_trade_unselect_otc_title)
                view!!.findViewById<Button>(R.id.btn_contract)
                    .setBackgroundResource(R.drawable.bg_trade_unselect_contract_title)
            }
            OTCCONTENT -> {
                view!!.findViewById<Button>(R.id.btn_bb)
                    .setBackgroundResource(R.drawable.bg_trade_unselect_bb_title)
                view!!.findViewById<Button>(R.id.btn_otc).setBackgroundResource(R.drawable.bg_trade_select_otc_title)
                view!!.findViewById<Button>(R.id.btn_contract)
                    .setBackgroundResource(R.drawable.bg_trade_unselect_contract_title)
            }
            CONTRACTCONTENT -> {
                view!!.findViewById<Button>(R.id.btn_bb)
                    .setBackgroundResource(R.drawable.bg_trade_unselect_bb_title)
                view!!.findViewById<Button>(R.id.btn_otc)
                    .setBackgroundResource(R.drawable.bg_trade_unselect_otc_title)
                view!!.findViewById<Button>(R.id.btn_contract)
                    .setBackgroundResource(R.drawable.bg_trade_select_contract_title)
            }
        }
    }

    companion object {
        const val BBCONTENT = 1
        const val OTCCONTENT = 2
        const val CONTRACTCONTENT = 3

        /**
         * 创建Fragment实例
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            TradeFragment().apply {
                // The keys must be the same strings that onCreate reads back.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
